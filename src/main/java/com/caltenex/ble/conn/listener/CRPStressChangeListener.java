package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPHistoryStressInfo;

import java.util.List;

/**
 * 注册/读取实时压力监听器。
 */
public interface CRPStressChangeListener {
    /**
     * 实时显示的压力数值。
     *
     * @param crpStress 实时显示的压力数值。
     */
    void onStressChange(int crpStress);

    /**
     * 保存在设备中的压力数值列表。
     *
     * @param crpHistoryStressList 保存在设备中的压力数值列表。
     */
    void onHistoryStressChange(List<CRPHistoryStressInfo> crpHistoryStressList);
}
