package com.caltenex.ble.conn.callback;

/**
 * 固件 Hash 回调。
 */
public interface CRPFirmwareHashCallback {

    /**
     * 固件的 Hash。
     *
     * @param firmwareHash 固件的 Hash。
     */
    void onHash(String firmwareHash);

}
