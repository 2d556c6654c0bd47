package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPActivityReminderInfo;

/**
 * 注册/发送久坐提醒监听器。
 */
public interface CRPActivityReminderListener {

    /**
     * 久坐提醒。
     */
    void onActivityReminder();

    /**
     * 获取久坐提醒开关及信息。
     *
     * @param crpActivityReminderInfo 久坐提醒开关及信息。
     */
    void onActivityReminderDetails(CRPActivityReminderInfo crpActivityReminderInfo);
}
