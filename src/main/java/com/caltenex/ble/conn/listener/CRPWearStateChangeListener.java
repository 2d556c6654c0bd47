package com.caltenex.ble.conn.listener;

/**
 * 注册/读取佩戴状态监听器。
 */
public interface CRPWearStateChangeListener {
    /**
     * 佩戴状态。
     *
     * @param wearState 佩戴状态。
     */
    void onWearStateChange(boolean wearState);
}
