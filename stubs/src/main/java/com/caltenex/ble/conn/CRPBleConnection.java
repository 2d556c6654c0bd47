/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn;

import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.conn.callback.CRPFirmwareVersionCallback;
import com.caltenex.ble.conn.listener.CRPBatteryListener;
import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener;
import com.caltenex.ble.conn.listener.CRPDeviceRssiListener;
import com.caltenex.ble.conn.listener.CRPHeartRateChangeListener;
import com.caltenex.ble.conn.listener.CRPHrvChangeListener;
import com.caltenex.ring.SimulatedRing;

import java.util.HashMap;
import java.util.Map;

/**
 * A link to the simulated ring. It comes up (STATE_CONNECTED) once the ring is in range and the
 * state listener is set. Each query or measurement answers once, on the main looper, with the
 * ring's value at answer time; a stop or a new request of the same kind cancels the pending answer.
 */
public class CRPBleConnection {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile CRPBleConnectionStateListener stateListener;
    private volatile CRPBatteryListener batteryListener;
    private volatile CRPHeartRateChangeListener heartRateListener;
    private volatile CRPHrvChangeListener hrvListener;
    private volatile CRPBloodOxygenChangeListener bloodOxygenListener;
    private volatile CRPDeviceRssiListener rssiListener;

    private boolean ringInRange;
    private boolean linked;
    /** Pending answers by kind. */
    private final Map<String, Runnable> pending = new HashMap<>();

    CRPBleConnection() {
        SimulatedRing.attach(this);
    }

    /** Called by the simulated ring when this connection opens and when the ring's range changes. */
    public synchronized void onRange(boolean inRange) {
        ringInRange = inRange;
        if (inRange) {
            link();
        } else if (linked) {
            linked = false;
            dropAnswers();
            post("disconnected", () -> stateListener.onConnectionStateChange(BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    public synchronized void setConnectionStateListener(CRPBleConnectionStateListener listener) {
        stateListener = listener;
        link();
    }

    public void setBatteryListener(CRPBatteryListener listener) { batteryListener = listener; }
    public void setHeartRateChangeListener(CRPHeartRateChangeListener listener) { heartRateListener = listener; }
    public void setHrvChangeListener(CRPHrvChangeListener listener) { hrvListener = listener; }
    public void setBloodOxygenChangeListener(CRPBloodOxygenChangeListener listener) { bloodOxygenListener = listener; }
    public void setDeviceRssiListener(CRPDeviceRssiListener listener) { rssiListener = listener; }

    public void queryBattery() {
        answer("battery", () -> batteryListener.onBattery(SimulatedRing.batteryLevel));
    }

    /** The second value is the battery voltage in millivolts. */
    public void queryRealTimeBattery() {
        answer("realTimeBattery", () -> batteryListener.onRealTimeBattery(SimulatedRing.batteryLevel, SimulatedRing.batteryMillivolts));
    }

    public void startMeasureHeartRate() {
        answer("heartRate", () -> heartRateListener.onHeartRate(SimulatedRing.heartRate));
    }

    public void stopMeasureHeartRate() { cancel("heartRate"); }

    public void startMeasureHrv() {
        answer("hrv", () -> hrvListener.onHrv(SimulatedRing.hrv));
    }

    public void stopMeasureHrv() { cancel("hrv"); }

    public void startMeasureBloodOxygen() {
        answer("bloodOxygen", () -> bloodOxygenListener.onBloodOxygen(SimulatedRing.spo2));
    }

    public void stopMeasureBloodOxygen() { cancel("bloodOxygen"); }

    /** The simulated ring keeps no clock, so there is nothing to set. */
    public void syncTime() {
    }

    /** A ring with no firmware version set gives no answer. */
    public void queryFirmwareVersion(CRPFirmwareVersionCallback callback) {
        answer("firmware", () -> {
            String version = SimulatedRing.firmwareVersion;
            if (version != null) callback.onVersion(version);
        });
    }

    public void readDeviceRssi() {
        answer("rssi", () -> rssiListener.onDeviceRssi(SimulatedRing.rssi));
    }

    /** Ends the link with no callback. */
    public void close() {
        synchronized (this) {
            linked = false;
            dropAnswers();
        }
        SimulatedRing.detach(this);
    }

    private void link() {
        if (ringInRange && !linked && stateListener != null) {
            linked = true;
            post("connected", () -> stateListener.onConnectionStateChange(BluetoothProfile.STATE_CONNECTED));
        }
    }

    /** Requests reach the ring only over a live link. */
    private synchronized void answer(String kind, Runnable answer) {
        if (linked) post(kind, answer);
    }

    private synchronized void post(String kind, Runnable answer) {
        cancel(kind);
        Runnable once = new Runnable() {
            @Override
            public void run() {
                synchronized (CRPBleConnection.this) {
                    if (pending.get(kind) != this) return;
                    pending.remove(kind);
                }
                answer.run();
            }
        };
        pending.put(kind, once);
        MAIN.post(once);
    }

    private synchronized void cancel(String kind) {
        Runnable old = pending.remove(kind);
        if (old != null) MAIN.removeCallbacks(old);
    }

    private synchronized void dropAnswers() {
        for (Runnable old : pending.values()) MAIN.removeCallbacks(old);
        pending.clear();
    }
}
