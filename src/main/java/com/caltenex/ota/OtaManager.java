/*
 * Runs a firmware update for a connected device and routes its events to one CRPOtaListener. The
 * two public start methods store the listener and platform, then beginUpdate passes a non-Goodix
 * file straight to OtaUpdater. For Goodix it registers GattHelper callbacks and sends a DFU query
 * and a start-bootloader command. The DFU answer reports a bank, and the image for the other bank
 * is unzipped from the archive and sent. A connected bootloader answer sends the archive's app
 * image, while a not-connected one sends a resume command and sets the flag that resumeBootloader
 * checks. Listener, platform, file and flag live in this singleton and are shared by every call.
 */
package com.caltenex.ota;

import android.text.TextUtils;

import com.caltenex.ble.conn.callback.CRPBootLoaderCallback;
import com.caltenex.ble.conn.callback.CRPOtaStateCallback;
import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.ble.conn.type.CRPOtaMcu;
import com.caltenex.ble.conn.type.CRPOtaState;
import com.caltenex.ble.conn.type.CRPOtaType;
import com.caltenex.ble.util.BleLog;
import com.caltenex.command.CommandBuilder;
import com.caltenex.gatt.GattHelper;
import com.caltenex.picker.FilePathPicker;
import com.caltenex.sender.PacketSender;
import com.caltenex.util.ZipExtractor;

import java.io.File;

public class OtaManager {
    /**
     * The two bank fragments are matched as substrings of extracted file names; findBackupFile
     * looks for the one opposite the bank the device reports.
     */
    private static final String GR_A_NAME = "gr-A";
    private static final String GR_B_NAME = "gr-B";
    private static final String APP_NAME_KEYWORD = "gr5331_app";
    private static final String ZIP_EXTENSION = "zip";

    /**
     * Set when the device answers the start-bootloader command as not connected, and cleared after
     * a connected answer; resumeBootloader reads it to decide whether to send the start command
     * again.
     */
    private boolean waitingBootloader = false;
    private CRPOtaListener listener;
    private CRPOtaMcu mcu;
    /**
     * Holds the image or archive of the current update. beginUpdate and updateFromFile set it, and
     * both finders read it later from the device callbacks, so a new start call changes the file
     * those callbacks will use.
     */
    private File firmwareFile;

    private OtaManager() {
    }

    /**
     * Unzips the archive again and returns the first entry whose name contains the other bank's
     * fragment; for example, type GR_A selects a file containing "gr-B". Returns null when
     * unzipping throws, the directory can't be listed, it holds fewer than two entries, or no name
     * matches; runUpdate then reports error 17.
     */
    private File findBackupFile(CRPOtaType type) {
        String otherBank = type == CRPOtaType.GR_A ? GR_B_NAME : GR_A_NAME;
        File unzipDirectory = null;
        try {
            unzipDirectory = ZipExtractor.unzip(firmwareFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (unzipDirectory == null || unzipDirectory.listFiles() == null || 1 >= unzipDirectory.listFiles().length) {
            return null;
        }
        for (File candidate : unzipDirectory.listFiles()) {
            if (candidate.getName().contains(otherBank)) {
                return candidate;
            }
        }
        return null;
    }

    public static OtaManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Goodix devices first get the DFU and bootloader commands and receive their image later from
     * the callbacks; any other platform gets the chosen file as is.
     */
    private void beginUpdate(File firmware) {
        BleLog.i("start ota path：" + firmware.getPath());
        firmwareFile = firmware;
        if (mcu == CRPOtaMcu.PLATFORM_GOODIX) {
            startDfu();
            startBootloader();
        } else {
            runUpdate(firmware);
        }
    }

    private File findAppFirmware() {
        if (firmwareFile == null || !firmwareFile.exists()) {
            return null;
        }
        String fileName = firmwareFile.getName();
        boolean hasExtension = fileName.contains(".");
        // The extension is the text after the last dot. "fw.bin" gives "bin" and the file itself
        // is returned, while "fw.zip" or a name with no dot is unzipped. The comparison is
        // case-sensitive, so "fw.ZIP" is returned as a raw image.
        String extension = hasExtension ? fileName.substring(fileName.lastIndexOf(".") + 1) : null;
        if (!hasExtension || TextUtils.equals(extension, ZIP_EXTENSION)) {
            File unzipDirectory = null;
            try {
                unzipDirectory = ZipExtractor.unzip(firmwareFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (unzipDirectory == null || unzipDirectory.listFiles() == null || 1 >= unzipDirectory.listFiles().length) {
                return null;
            }
            for (File candidate : unzipDirectory.listFiles()) {
                if (candidate.getName().contains(APP_NAME_KEYWORD)) {
                    return candidate;
                }
            }
        } else {
            return firmwareFile;
        }
        return null;
    }

    private void runUpdate(File file) {
        if (file == null) {
            BleLog.e("file is error!");
            // Code 17 means no firmware image was found; updateFromFile before any start method
            // leaves no listener to tell.
            if (listener != null) {
                listener.onError(17, "Firmware is null!");
            }
            return;
        }
        // OtaUpdater is a shared singleton, so each call overwrites its listener and file before
        // starting; progress, completion and errors then reach the caller's listener directly from
        // it.
        OtaUpdater updater = OtaUpdater.getInstance();
        updater.setListener(listener);
        updater.setFile(file);
        updater.start();
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onBootloadComplete();
        }
    }

    private void notifyStarting() {
        if (listener != null) {
            listener.onBootloadStarting();
        }
    }

    private void startBootloader() {
        // The callback is registered before the start command is sent, so it is in place when the
        // answer to that command comes back.
        GattHelper.getInstance().setBootLoaderCallback(new CRPBootLoaderCallback() {
            @Override
            public void onBootLoaderState(boolean isConnected) {
                BleLog.d("onBootLoaderState: " + isConnected);
                if (isConnected) {
                    notifyComplete();
                    // 启动成功之后，执行升级APP
                    runUpdate(findAppFirmware());
                    // 恢复到未启动BootLoader状态
                    waitingBootloader = false;
                } else {
                    byte[] data = CommandBuilder.buildResumeCommand();
                    PacketSender.getInstance().sendBootloaderCommand(data);
                    // The flag lets resumeBootloader rerun this sequence later; notifyStarting
                    // tells the listener the bootloader is being brought up.
                    waitingBootloader = true;
                    notifyStarting();
                }
            }
        });
        // 启动Bootloader
        byte[] data = CommandBuilder.buildStartBootloader();
        PacketSender.getInstance().sendBootloaderCommand(data);
    }

    private void startDfu() {
        // The state is only logged. Whatever state arrives, the image is chosen from the reported
        // bank alone and the update starts, or fails with error 17 if no file for the other bank
        // is found.
        GattHelper.getInstance().setDfuStateCallback(new CRPOtaStateCallback() {
            @Override
            public void onDfuState(CRPOtaState state, CRPOtaType type) {
                BleLog.d("onDfuState: " + state + ", " + type);
                File firmware = findBackupFile(type);
                runUpdate(firmware);
            }
        });
        // 查询当前固件处于A还是B
        byte[] data = CommandBuilder.buildStartDfu();
        PacketSender.getInstance().sendCommand(data);
    }

    /**
     * Stops only the transfer in OtaUpdater; the GattHelper callbacks and the waitingBootloader
     * flag are left as they are.
     */
    public void cancel() {
        OtaUpdater.getInstance().cancel();
    }

    /**
     * A null listener makes the call do nothing. Otherwise the listener and platform are stored
     * first, because beginUpdate and every later callback read the fields rather than these
     * parameters; the path the picker returns then starts the update.
     */
    public void startOtaWithPicker(final CRPOtaMcu mcu, CRPOtaListener listener) {
        if (listener == null) {
            return;
        }
        this.listener = listener;
        this.mcu = mcu;
        FilePathPicker.getInstance().pickFile(listener, path -> {
            beginUpdate(new File(path));
        });
    }

    /**
     * 使用文件升级目标设备
     */
    public void startOtaWithFile(final CRPOtaMcu mcu, File file, CRPOtaListener listener) {
        if (listener == null) {
            return;
        }
        this.listener = listener;
        this.mcu = mcu;
        // The file must not be null, because beginUpdate reads its path before anything checks it.
        beginUpdate(file);
    }

    /**
     * 使用指定的文件启动升级
     */
    public void updateFromFile(File file) {
        // Skips the platform check and the DFU query and goes straight to the bootloader with this
        // file; listener and mcu keep whatever an earlier start call stored.
        firmwareFile = file;
        startBootloader();
    }

    /**
     * 恢复从Bootloader开始的升级
     */
    public void resumeBootloader() {
        // True only between a not-connected bootloader answer and the next connected one, so calls
        // at other times send nothing.
        if (waitingBootloader) {
            startBootloader();
        }
    }

    /**
     * The instance is created when getInstance first touches this holder, and JVM class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        private static final OtaManager INSTANCE = new OtaManager();
    }
}
