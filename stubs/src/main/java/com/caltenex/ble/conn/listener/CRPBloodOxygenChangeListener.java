/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPHistoryBloodOxygenInfo;
import com.caltenex.ble.conn.bean.CRPTimingBloodOxygenInfo;

import java.util.List;

public interface CRPBloodOxygenChangeListener {

    void onBloodOxygen(int bloodOxygen);

    void onTimingInterval(int interval);

    void onTimingBloodOxygen(CRPTimingBloodOxygenInfo info);

    void onHistoryBloodOxygen(List<CRPHistoryBloodOxygenInfo> list);

    void onSupportSleepBloodOxygen(boolean supportSleep);
}
