package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPActionDetailsInfo;

/**
 * 注册/发送动作识别获取每天/时段动作明细监听器。
 */
public interface CRPActionDetailsListener {

    /**
     * 当天/时段在不同动作下步数/卡路里明细。
     *
     * @param actionDetailsInfo 当天/时段在不同动作下步数/卡路里的明细。
     */
    void onActionDetails(CRPActionDetailsInfo actionDetailsInfo);

}
