/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.scan.callback;

import com.caltenex.ble.scan.bean.CRPScanDevice;

import java.util.List;

public interface CRPScanCallback {

    void onScanning(CRPScanDevice device);

    void onScanComplete(List<CRPScanDevice> results);
}
