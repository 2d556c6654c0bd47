/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn;

public class CRPBleDevice {

    public CRPBleConnection connect() {
        return new CRPBleConnection(); // TODO
    }
}
