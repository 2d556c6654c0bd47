package com.caltenex.ble.conn.listener;

/**
 * 注册/读取电量监听器。
 * <p>
 * crpBatteryChargeDisplayType 充电/电量显示方式。
 * <p>
 * 0x00: 非充电状态且有0.1V分辨率的电量显示。
 * <p>
 * 0x01: 非充电状态且没有0.1V分辨率的只有4格的电量显示。
 * <p>
 * 0x02: 充电状态的电量显示。
 * <p>
 * 0x03: 充满状态的电量显示。
 */
public interface CRPBatteryListener {

    /**
     * 获取电量。
     *
     * @param battery 电量，范围为 [0,100]。
     */
    void onBattery(int battery);

    /**
     * 获取实时电量。
     *
     * @param battery                   当前电量，范围为 [0,100]。
     * @param crpBatteryChargeDisplayType 电池充电显示。
     */
    void onRealTimeBattery(int battery, int crpBatteryChargeDisplayType);

}
