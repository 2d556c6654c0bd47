/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn.type;

public enum CRPOtaMcu {
    /** Goodix rings: bank query and bootloader first, then the application image. */
    PLATFORM_GOODIX,
    /** Rings that take the image directly. */
    PLATFORM_DIRECT
}
