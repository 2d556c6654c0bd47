/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.transfer;

import android.os.Handler;
import android.os.Looper;

import com.caltenex.command.CommandBuilder;
import com.caltenex.gatt.GattHelper;
import com.caltenex.ota.OtaPacket;
import com.caltenex.sender.PacketSender;
import com.caltenex.util.ByteUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Sends a file to the ring block by block: each block of PacketConfig.BLOCK_SIZE bytes goes out in
 * packets of the packet length; the ring answers every block with the offset (in blocks) of the
 * next one, or OtaPacket.LAST_FLAG, and its check value over what it received.
 */
public abstract class FileTransferBase {

    private static final long ANSWER_TIMEOUT_MS = 5000;

    protected FirmwareFile firmwareFile;

    private volatile boolean running;
    private final Runnable timeout = () -> {
        if (running) {
            onTimeout();
        }
    };
    private Handler handler;
    private int packetLength;
    private int pageCount;
    private byte[] block;

    public abstract int getTransferType();

    protected abstract void onFileError();

    protected abstract void onProgress(int progress);

    protected abstract void onTransferCompleted();

    protected abstract void onTransferFailed();

    protected abstract void onTimeout();

    protected abstract void onCheckFailed();

    protected abstract void onTransferStarting();

    /** Leaves firmwareFile null when the file is missing or cannot be opened. */
    protected void openFile(File file, int offset) {
        firmwareFile = FirmwareFile.open(file, offset);
    }

    protected void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    protected void prepareTransfer() {
        firmwareFile.setPageSize(PacketConfig.BLOCK_SIZE);
        pageCount = firmwareFile.getPageCount();
    }

    protected void startTransfer() {
        handler = new Handler(Looper.getMainLooper());
        running = true;
        GattHelper.getInstance().setTransferCallback(this::onAnswer);
        onTransferStarting();
        PacketSender.getInstance().sendCommand(
                CommandBuilder.buildTransferStart(getTransferType(), firmwareFile.getLength()));
        sendBlock(0);
    }

    protected void setRunning(boolean running) {
        this.running = running;
        if (!running && handler != null) {
            handler.removeCallbacks(timeout);
        }
    }

    protected void release() {
        setRunning(false);
        GattHelper.getInstance().setTransferCallback(null);
        if (firmwareFile != null) {
            firmwareFile.close();
            firmwareFile = null;
        }
    }

    private void sendBlock(int index) {
        block = firmwareFile.readPage(index);
        if (block == null) {
            onFileError();
            return;
        }
        // The timer runs before the packets go out, so an answer can never precede it.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, ANSWER_TIMEOUT_MS);
        for (int from = 0; from < block.length; from += packetLength) {
            PacketSender.getInstance().sendData(
                    Arrays.copyOfRange(block, from, Math.min(block.length, from + packetLength)));
        }
    }

    private void onAnswer(byte[] data) {
        if (!running) {
            return;
        }
        handler.removeCallbacks(timeout);
        OtaPacket packet = new OtaPacket(data);
        int next = packet.getOffset();
        if (next < 0) {
            onTransferFailed();
            return;
        }
        byte[] crc = Crc16.calculate(block, Crc16.CRC_INIT);
        if (packet.getCheckValue() != ByteUtils.toUint16(crc[0], crc[1])) {
            onCheckFailed();
            return;
        }
        if (packet.isLastFlag()) {
            onProgress(100);
            // Released before the hook, which may start the next transfer on this same object.
            release();
            onTransferCompleted();
            return;
        }
        onProgress(next * 100 / pageCount);
        sendBlock(next);
    }
}
