package com.caltenex.ble.conn.listener;

/**
 * Gomore 算法模块监听器。
 */
public interface CRPGomoreListener {

    /**
     * 普通版 Gomore。
     */
    int GOMORE_TYPE_NORMAL = 0;

    /**
     * 轻量版 Gomore。
     */
    int GOMORE_TYPE_LITE = 1;

    /**
     * 设备是否已保存 Gomore 密钥。
     *
     * @param savedKey true 表示已保存 Gomore 密钥，false 表示未保存。
     */
    void onSavedKey(boolean savedKey);

    /**
     * 设备是否支持 Gomore。
     *
     * @param support true 表示确认支持 Gomore。
     * @param type Gomore 类型，{@link #GOMORE_TYPE_NORMAL} 或 {@link #GOMORE_TYPE_LITE}。
     */
    void onSupportGomore(boolean support, int type);

    /**
     * 写入 Gomore 密钥的结果。
     *
     * @param support true 表示写入成功。
     */
    void onWriteKeyResult(boolean support);

    /**
     * 设备返回的 euid。
     *
     * @param euid 设备返回的 euid。
     */
    void onEUID(String euid);
}
