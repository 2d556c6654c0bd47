/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPHistoryHeartRateInfo;

import java.util.List;

public interface CRPHeartRateChangeListener {

    void onHeartRate(int heartRate);

    void onRealtimeHeartRate(int heartRate);

    void onTimingInterval(int interval);

    void onHistoryHeartRate(List<CRPHistoryHeartRateInfo> list);

    void onTimingHeartRate(CRPHeartRateInfo info);
}
