package com.caltenex.ble.conn.callback;

/**
 * 校准回调。
 */
public interface CRPCalibrationCallback {

    /**
     * SAR 校准结果。
     *
     * @param calibrationState 校准结果。
     */
    void onSARCalibrationSuccess(boolean calibrationState);

    /**
     * 漏光校准结果。
     *
     * @param calibrationState 校准结果。
     */
    void onLightLeakageCalibrationSuccess(boolean calibrationState);
}
