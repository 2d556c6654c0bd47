package com.caltenex.ble.conn.listener;

/**
 * 快门监听器。
 */
public interface CRPShutterListener {

    /**
     * 快门。
     */
    void onShutter();

    /**
     * 快门状态。
     * <p>
     * true  表示进入快门状态。
     * <p>
     * false 表示关闭快门状态
     *
     * @param crpShutterState 快门状态。
     */
    void onShutterState(boolean crpShutterState);
}
