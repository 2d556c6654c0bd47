package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPDailyGoalsInfo;
import com.caltenex.ble.conn.bean.CRPTrainingDayGoalsInfo;
import com.caltenex.ble.conn.type.CRPGoalsType;

/**
 * 注册/读取不同运动目标完成进度监听器。
 */
public interface CRPGoalsListener {

    /**
     * 当天步数/距离/卡路里/时间完成的进度。
     *
     * @param crpDailyGoalsInfo 当天步数/距离/卡路里/时间完成的进度。
     */
    void onDailyGoals(CRPDailyGoalsInfo crpDailyGoalsInfo);

    /**
     * 训练日不同运动目标值。
     *
     * @param crpTrainingDayGoalsInfo 训练日不同运动目标值。
     */
    void onTrainingDayGoals(CRPTrainingDayGoalsInfo crpTrainingDayGoalsInfo);

    /**
     * 目标达成回调。
     *
     * @param crpGoalsType 类型。
     */
    void onGoalsAchieved(CRPGoalsType crpGoalsType);

}
