package com.caltenex.ble.conn.callback;

/**
 * 固件版本回调。
 */
public interface CRPFirmwareVersionCallback {

    /**
     * 固件的版本信息。
     *
     * @param firmwareVersion 固件的版本信息。
     */
    void onVersion(String firmwareVersion);
}
