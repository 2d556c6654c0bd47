package com.caltenex.ble.conn.callback;

/**
 * 进入 BootLoader 模式回调。
 */

public interface CRPBootLoaderCallback {

    /**
     * 进入 BootLoader 模式的状态。
     * <p>
     * Return true 若手环此时状态适合进入 BootLoader 模式。
     * <p>
     * Return false 若手环不适合进入 BootLoader 模式。
     *
     * @param boolState 进入 BootLoader 模式的状态。
     */
    void onBootLoaderState(boolean boolState);
}
