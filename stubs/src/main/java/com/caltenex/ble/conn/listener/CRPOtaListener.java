/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn.listener;

public interface CRPOtaListener {

    void onProgressStarting();

    void onProgressChanged(int percent, float speed);

    void onCompleted();

    void onError(int errorType, String errorMsg);

    void onBootloadStarting();

    void onBootloadComplete();
}
