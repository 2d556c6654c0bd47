/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn;

import com.caltenex.ble.conn.callback.CRPFirmwareVersionCallback;
import com.caltenex.ble.conn.listener.CRPBatteryListener;
import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener;
import com.caltenex.ble.conn.listener.CRPDeviceRssiListener;
import com.caltenex.ble.conn.listener.CRPHeartRateChangeListener;
import com.caltenex.ble.conn.listener.CRPHrvChangeListener;

public class CRPBleConnection {

    public void setConnectionStateListener(CRPBleConnectionStateListener listener) { }
    public void setBatteryListener(CRPBatteryListener listener) { }
    public void setHeartRateChangeListener(CRPHeartRateChangeListener listener) { }
    public void setHrvChangeListener(CRPHrvChangeListener listener) { }
    public void setBloodOxygenChangeListener(CRPBloodOxygenChangeListener listener) { }
    public void setDeviceRssiListener(CRPDeviceRssiListener listener) { }
    public void queryBattery() { }
    public void queryRealTimeBattery() { }
    public void startMeasureHeartRate() { }
    public void stopMeasureHeartRate() { }
    public void startMeasureHrv() { }
    public void stopMeasureHrv() { }
    public void startMeasureBloodOxygen() { }
    public void stopMeasureBloodOxygen() { }
    public void syncTime() { }
    public void queryFirmwareVersion(CRPFirmwareVersionCallback callback) { }
    public void readDeviceRssi() { }
    public void close() { }
}
