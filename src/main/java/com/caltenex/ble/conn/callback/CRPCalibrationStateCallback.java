package com.caltenex.ble.conn.callback;

/**
 * 校准状态回调。
 */
public interface CRPCalibrationStateCallback {

    /**
     * SAR 校准状态。
     *
     * @param calibrationState 校准状态，true 表示手环此时适合校准SAR，false 表示手环不适合校准SAR。
     */
    void onSARCalibrationState(boolean calibrationState);

    /**
     * 漏光校准状态。
     *
     * @param calibrationState 校准状态，true 表示手环此时适合校准漏光，false 表示手环不适合校准漏光。
     */
    void onLightLeakageCalibrationState(boolean calibrationState);
}
