/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.gatt;

import com.caltenex.ble.conn.callback.CRPBootLoaderCallback;
import com.caltenex.ble.conn.callback.CRPOtaStateCallback;
import com.caltenex.ble.conn.type.CRPOtaState;
import com.caltenex.ble.conn.type.CRPOtaType;

/** Hands the ring's firmware answers to whoever waits for them. */
public class GattHelper {

    public interface TransferCallback {
        void onAnswer(byte[] data);
    }

    private static final GattHelper INSTANCE = new GattHelper();

    private volatile CRPBootLoaderCallback bootLoaderCallback;
    private volatile CRPOtaStateCallback dfuStateCallback;
    private volatile TransferCallback transferCallback;

    public static GattHelper getInstance() {
        return INSTANCE;
    }

    public void setBootLoaderCallback(CRPBootLoaderCallback callback) {
        bootLoaderCallback = callback;
    }

    public void setDfuStateCallback(CRPOtaStateCallback callback) {
        dfuStateCallback = callback;
    }

    public void setTransferCallback(TransferCallback callback) {
        transferCallback = callback;
    }

    public void onBootLoaderState(boolean ready) {
        CRPBootLoaderCallback callback = bootLoaderCallback;
        if (callback != null) {
            callback.onBootLoaderState(ready);
        }
    }

    public void onDfuState(CRPOtaState state, CRPOtaType type) {
        CRPOtaStateCallback callback = dfuStateCallback;
        if (callback != null) {
            callback.onDfuState(state, type);
        }
    }

    public void onTransferAnswer(byte[] data) {
        TransferCallback callback = transferCallback;
        if (callback != null) {
            callback.onAnswer(data);
        }
    }
}
