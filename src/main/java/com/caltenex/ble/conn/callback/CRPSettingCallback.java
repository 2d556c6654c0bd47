package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPSettingInfo;

/**
 * 恢复默认设置回调。
 */
public interface CRPSettingCallback {

    /**
     * 恢复默认设置成功回调。具体默认设置见{@link CRPSettingInfo}
     *
     * @param crpSettingInfo 默认设置。
     */
    void onSetting(CRPSettingInfo crpSettingInfo);
}
