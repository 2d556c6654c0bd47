/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.picker;

import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.util.AppContext;

import java.io.File;

/** Picks the newest file in the folder ota/ of the app's files dir. */
public class FilePathPicker {

    public interface OnFilePickedListener {
        void onPicked(String path);
    }

    private static final FilePathPicker INSTANCE = new FilePathPicker();

    public static FilePathPicker getInstance() {
        return INSTANCE;
    }

    public void pickFile(CRPOtaListener listener, OnFilePickedListener onPicked) {
        File[] files = new File(AppContext.getContext().getFilesDir(), "ota").listFiles(File::isFile);
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (newest == null || file.lastModified() > newest.lastModified()) {
                    newest = file;
                }
            }
        }
        if (newest == null) {
            // 17, as OtaManager reports a missing firmware image.
            listener.onError(17, "No firmware file in ota/");
            return;
        }
        onPicked.onPicked(newest.getPath());
    }
}
