/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.transfer;

import java.io.File;

public abstract class FileTransferBase {

    protected FirmwareFile firmwareFile;

    public abstract int getTransferType();

    protected abstract void onFileError();

    protected abstract void onProgress(int progress);

    protected abstract void onTransferCompleted();

    protected abstract void onTransferFailed();

    protected abstract void onTimeout();

    protected abstract void onCheckFailed();

    protected abstract void onTransferStarting();

    protected void openFile(File file, int offset) { }

    protected void setPacketLength(int packetLength) { }

    protected void prepareTransfer() { }

    protected void startTransfer() { }

    protected void setRunning(boolean running) { }

    protected void release() { }
}
