/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble;

import android.content.Context;

import com.caltenex.ble.conn.CRPBleDevice;
import com.caltenex.ble.scan.callback.CRPScanCallback;
import com.caltenex.util.AppContext;

public class CRPBleClient {

    public static CRPBleClient create(Context context) {
        AppContext.init(context);
        return new CRPBleClient(); // TODO
    }

    public void scanDevice(CRPScanCallback callback, long timeoutMillis) {
        // TODO
    }

    public void cancelScan() {
        // TODO
    }

    public CRPBleDevice getBleDevice(String mac) {
        return null; // TODO
    }
}
