/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ring;

import com.caltenex.ble.conn.CRPBleConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * The simulated ring behind CRPBleConnection. Whoever plays the ring (the start example, a test)
 * sets what it measures and whether it is in range; the connection answers with these values.
 */
public final class SimulatedRing {

    /**
     * Current readings. After reset(): 0 for SpO2, heart rate, HRV and millivolts (the service logs
     * none of them), battery level -1 (the service logs no level below 0), RSSI -127 (below -115,
     * which the service shows as no radar reading) and no firmware version (no answer to the query).
     * A battery level above 100 means the ring is charging.
     */
    public static volatile int spo2, heartRate, hrv, batteryLevel, batteryMillivolts, rssi;
    public static volatile String firmwareVersion;

    private static boolean inRange;
    private static final List<CRPBleConnection> links = new ArrayList<>();

    static {
        reset();
    }

    private SimulatedRing() {
    }

    /** Out of range, a live connection gets STATE_DISCONNECTED; back in range, open connections link again. */
    public static synchronized void setInRange(boolean nowInRange) {
        inRange = nowInRange;
        for (CRPBleConnection link : links) link.onRange(nowInRange);
    }

    /** Back to the defaults: out of range, no readings, no open connection. */
    public static synchronized void reset() {
        spo2 = 0; heartRate = 0; hrv = 0; batteryLevel = -1; batteryMillivolts = 0; rssi = -127;
        firmwareVersion = null;
        setInRange(false);
        links.clear();
    }

    /** Called by CRPBleConnection when it opens: it learns at once whether the ring is in range. */
    public static synchronized void attach(CRPBleConnection link) {
        links.add(link);
        link.onRange(inRange);
    }

    /** Called by CRPBleConnection when it closes. */
    public static synchronized void detach(CRPBleConnection link) {
        links.remove(link);
    }
}
