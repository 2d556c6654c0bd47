package com.caltenex.ble.conn.callback;

/**
 * 设备心率报警回调。
 */
public interface CRPHeartRateAlertCallback {

    /**
     * 心率报警开关及心率阈值。
     *
     * @param isAlertOpen 是否打开心率报警。
     * @param thresholdHeartRate 心率阈值。
     */
    void onHeartRateAlert(boolean isAlertOpen, int thresholdHeartRate);

}
