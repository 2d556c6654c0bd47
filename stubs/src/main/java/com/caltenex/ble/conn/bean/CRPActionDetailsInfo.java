/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn.bean;

public class CRPActionDetailsInfo {
}
