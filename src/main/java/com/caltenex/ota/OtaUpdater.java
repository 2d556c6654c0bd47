/*
 * Adapts the FileTransferBase transfer to CRPOtaListener as a shared singleton. The caller sets a
 * listener and file, then start opens the file at offset zero, applies the configured packet
 * length and hands control to the base class. The base class's event hooks are translated here
 * into progress, completion and error calls. Every failure reports error 23 with a string resource
 * and then releases the transfer.
 */
package com.caltenex.ota;

import com.caltenex.ble.R;
import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.transfer.FileTransferBase;
import com.caltenex.transfer.PacketConfig;
import com.caltenex.util.AppContext;

import java.io.File;

/**
 * 升级器
 * <p>定义了升级的流程，并通过回调传出去</p>
 */
public class OtaUpdater extends FileTransferBase {

    private CRPOtaListener listener;
    private File file;

    private OtaUpdater() {
        super();
    }

    public static OtaUpdater getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * hasPause is true for failures raised while a transfer runs, which clears the running state
     * before release; file errors and a failed start pass false.
     */
    private void handleError(boolean hasPause) {
        if (listener != null) {
            listener.onError(23, AppContext.getContext().getString(R.string.dfu_status_error_msg));
        }

        if (hasPause) {
            setRunning(false);
        }

        release();
    }

    @Override
    public int getTransferType() {
        return 0x01;
    }

    @Override
    protected void onFileError() {
        handleError(false);
    }

    @Override
    protected void onProgress(int progress) {
        if (listener != null) {
            listener.onProgressChanged(progress, 1.0F);
        }
    }

    @Override
    protected void onTransferCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    protected void onTransferFailed() {
        handleError(true);
    }

    @Override
    protected void onTimeout() {
        handleError(true);
    }

    @Override
    protected void onCheckFailed() {
        handleError(true);
    }

    @Override
    protected void onTransferStarting() {
        if (listener != null) {
            listener.onProgressStarting();
        }
    }

    /**
     * Does the same cleanup as a failure, without any listener call.
     */
    public void cancel() {
        setRunning(false);
        release();
    }

    public void setListener(CRPOtaListener listener) {
        this.listener = listener;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void start() {
        // The packet length is read from PacketConfig on each start, so a changed setting applies
        // to the next update.
        openFile(file, 0);
        setPacketLength(PacketConfig.getPacketLength());

        // firmwareFile is inherited; when it is still null after openFile, error 23 is reported
        // and nothing is transferred.
        if (firmwareFile != null) {
            prepareTransfer();
            startTransfer();
        } else {
            handleError(false);
        }
    }

    private static class InstanceHolder {
        private static OtaUpdater INSTANCE = new OtaUpdater();
    }

}
