/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn.type;

/** The DFU states a ring reports: READY, or BUSY while it still receives an image. */
public enum CRPOtaState {
    READY,
    BUSY
}
