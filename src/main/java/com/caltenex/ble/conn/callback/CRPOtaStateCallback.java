package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.type.CRPOtaState;
import com.caltenex.ble.conn.type.CRPOtaType;

/**
 * OTA 状态的回调。
 */

public interface CRPOtaStateCallback {

    /**
     * OTA 状态的回调。
     *
     * @param otaState {@link CRPOtaState}。参考枚举类中的 OtaState。
     * @param otaType  {@link CRPOtaType}。参考枚举类中的 OtaType。
     */
    void onDfuState(CRPOtaState otaState, CRPOtaType otaType);
}
