package com.caltenex.ble.conn.callback;

/**
 * 消息回调。
 */
public interface CRPMessageCallback {

    /**
     * 设备支持的消息通知列表。
     * <p>
     * 通过校验对应消息的位，为 1 则支持。
     *
     * @param messageList 支持的消息类型列表。
     */
    void onSupportMessageList(byte[] messageList);
}
