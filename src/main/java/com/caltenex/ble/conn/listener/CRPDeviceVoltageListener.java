package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPVoltageInfo;

/**
 * 获取设备电压监听器。
 */
public interface CRPDeviceVoltageListener {

    /**
     * 历史设备电压。
     *
     * @param voltageInfo 历史设备电压。
     */
    void onHistoryVoltage(CRPVoltageInfo voltageInfo);

}
