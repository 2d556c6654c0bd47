package com.caltenex.ble.conn.callback;

/**
 * 关机成功回调。
 */
public interface CRPShutDownCallback {

    /**
     * 关机成功。
     */
    void onSuccess();
}
