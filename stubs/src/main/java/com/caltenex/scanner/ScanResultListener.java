/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.scanner;

import com.caltenex.ble.scan.bean.CRPScanDevice;

public interface ScanResultListener {

    void onScanResult(CRPScanDevice device);

    /** task is the ScanTask or LeScanTask that finished. */
    void onScanFinished(Object task);

    void onScanStopped();

    void onScanTimeout();
}
