package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.type.CRPReadBookMode;

/**
 * 读书模式的回调。
 */
public interface CRPReadBookModeCallback {

    /**
     * 返回当前读书模式。
     *
     * @param mode 当前读书模式（打开/关闭）。
     */
    void onReadBookMode(CRPReadBookMode mode);
}
