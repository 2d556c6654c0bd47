package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.type.CRPRFPower;

/**
 * RF 信号强度的回调。
 */
public interface CRPRFPowerCallback {

    /**
     * RF 信号强度的回调。
     *
     * @param power RF 信号强度。
     */
    void onPower(CRPRFPower power);
}
