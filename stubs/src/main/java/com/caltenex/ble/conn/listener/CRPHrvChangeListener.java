/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPHistoryHrvInfo;
import com.caltenex.ble.conn.bean.CRPTimingHrvInfo;

import java.util.List;

public interface CRPHrvChangeListener {

    void onTimingInterval(int interval);

    void onHrv(int hrv);

    void onHistoryHrv(List<CRPHistoryHrvInfo> list);

    void onTimingHrv(CRPTimingHrvInfo info);
}
