package com.caltenex.ble.conn.callback;

/**
 * 蓝牙设备信息变化的回调。
 */
public interface CRPDeviceInfoCallback {

    /**
     * 是否支持蓝牙设备信息。
     * <p>
     * true 支持获取蓝牙设备信息。
     * <p>
     * false 不支持获取蓝牙设备信息。
     *
     * @param isSupportDeviceInfoManager 是否支持蓝牙设备信息。
     */
    void onDeviceInfoChange(boolean isSupportDeviceInfoManager);

}
