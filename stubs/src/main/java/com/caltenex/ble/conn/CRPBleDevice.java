/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn;

/** A ring the client found by its address; connecting links it to the simulated ring. */
public class CRPBleDevice {

    public CRPBleConnection connect() {
        return new CRPBleConnection();
    }
}
