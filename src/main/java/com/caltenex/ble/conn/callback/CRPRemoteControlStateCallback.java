package com.caltenex.ble.conn.callback;

/**
 * 远程控制回调。
 */
public interface CRPRemoteControlStateCallback {

    /**
     * 远程控制发送成功。
     */
    void onSendSuccess();
}
