/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.gatt;

import com.caltenex.ble.conn.callback.CRPBootLoaderCallback;
import com.caltenex.ble.conn.callback.CRPOtaStateCallback;

public class GattHelper {

    private static final GattHelper INSTANCE = new GattHelper();

    public static GattHelper getInstance() {
        return INSTANCE;
    }

    public void setBootLoaderCallback(CRPBootLoaderCallback callback) { }

    public void setDfuStateCallback(CRPOtaStateCallback callback) { }
}
