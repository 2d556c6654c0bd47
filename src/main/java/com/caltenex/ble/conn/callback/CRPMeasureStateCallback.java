/*
 * Declares int codes for what the device is measuring: 0 (NORMAL) through 0x0a, then 0x7f for
 * factory test. The single callback takes one such code.
 */
package com.caltenex.ble.conn.callback;

/**
 * 测量状态回调。
 */
public interface CRPMeasureStateCallback {

    /**
     * 非静止状态
     */
    int NORMAL = 0;
    /**
     * 呼吸及静息心率检测中
     */
    int RESPIRATION_HEART_RATE = 0x01;
    /**
     * 运动中
     */
    int ACTIVE_HEART_RATE = 0x02;
    /**
     * 静息心率检测中
     */
    int RESTING_HEART_RATE = 0x03;
    /**
     * 血压检测中
     */
    int BLOOD_PRESSURE = 0x04;
    /**
     * 血氧检测中
     */
    int BLOOD_OXYGEN = 0x05;
    /**
     * 心电检测中
     */
    int ECG = 0x06;
    /**
     * 体温检测中
     */
    int BODY_TEMPERATURE = 0x07;
    /**
     * HRV（心率变异性）检测中
     */
    int HRV = 0x08;
    /**
     * 压力检测中
     */
    int STRESS = 0x09;
    /**
     * 定时测量中
     */
    int TIMING_MEASURE = 0x0a;
    /**
     * 工厂测试模式
     */
    int FACTORY_TEST = 0x7f;

    /**
     * Codes between 0x0b and 0x7e have no named constant here, so a receiver should allow
     * unmatched values.
     */
    void onMeasuring(int measureType);

}
