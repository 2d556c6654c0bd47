package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPFirmwareVersionInfo;

/**
 * 检测是否有新的固件版本回调。
 */
public interface CRPNewFirmwareVersionCallback {

    /**
     * 新版本的固件版本信息。
     *
     * @param versionInfo 新版本的固件版本信息。
     */
    void onNewVersion(CRPFirmwareVersionInfo versionInfo);

    /**
     * 已是最新版本。
     */
    void onLatestVersion();
}
