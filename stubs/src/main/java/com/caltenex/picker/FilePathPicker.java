/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.picker;

import com.caltenex.ble.conn.listener.CRPOtaListener;

public class FilePathPicker {

    public interface OnFilePickedListener {
        void onPicked(String path);
    }

    private static final FilePathPicker INSTANCE = new FilePathPicker();

    public static FilePathPicker getInstance() {
        return INSTANCE;
    }

    public void pickFile(CRPOtaListener listener, OnFilePickedListener onPicked) { }
}
