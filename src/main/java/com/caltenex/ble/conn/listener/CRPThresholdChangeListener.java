package com.caltenex.ble.conn.listener;

/**
 * 注册/获取动作识别阈值监听器
 */
public interface CRPThresholdChangeListener {

    /**
     * 佩戴校准完成。
     */
    void onWearTestComplete();

    /**
     * 阈值结果。
     *
     * @param triaxialThreshold   三轴。
     * @param triaxialsAxisThreshold 三轴方向。
     */
    void onThreshold(int triaxialThreshold, int triaxialsAxisThreshold);

    /**
     * 空中校准完成。
     */
    void onAirTestComplete();
}
