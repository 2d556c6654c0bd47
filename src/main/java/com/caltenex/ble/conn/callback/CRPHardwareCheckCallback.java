/*
 * Declares seven int codes, 0 to 6, for hardware parts, and two callbacks that each take a map
 * from Integer to Boolean.
 */
package com.caltenex.ble.conn.callback;

import java.util.Map;

/**
 * 手环硬件检测回调。
 */
public interface CRPHardwareCheckCallback {

    /**
     * 加速度传感器
     */
    int HARDWARE_ACC = 0;
    /**
     * 心率模块
     */
    int HARDWARE_HR_IC = 1;
    /**
     * 温度芯片
     */
    int HARDWARE_TEMPERATURE_IC = 2;
    /**
     * 穿戴检测
     */
    int HARDWARE_WEARING_CHECK = 3;
    /**
     * 触控芯片
     */
    int HARDWARE_TOUCH_IC = 4;
    /**
     * 库伦计模块
     */
    int HARDWARE_COULOMB_METER = 5;
    /**
     * 电池计量芯片
     */
    int HARDWARE_BATTERY_METER = 6;

    /**
     * Map keys are Integer and values Boolean; nothing in this interface ties keys to the codes
     * above.
     */
    void onSupportHardwareCheck(Map<Integer, Boolean> hardwareCheckMap);

    void onHardwareCheckResult(Map<Integer, Boolean> hardwareCheckResultMap);
}
