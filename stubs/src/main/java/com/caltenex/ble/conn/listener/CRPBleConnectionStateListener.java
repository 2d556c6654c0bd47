/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn.listener;

public interface CRPBleConnectionStateListener {

    /** state is one of BluetoothProfile.STATE_CONNECTED / STATE_DISCONNECTED. */
    void onConnectionStateChange(int state);
}
