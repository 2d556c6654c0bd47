package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPDailyTrainingInfo;
import com.caltenex.ble.conn.bean.CRPHistoryTrainingInfo;
import com.caltenex.ble.conn.bean.CRPTrainingInfo;
import com.caltenex.ble.conn.type.CRPGoalsType;
import com.caltenex.ble.conn.type.CRPTrainingState;

import java.util.List;

/**
 * 注册/读取锻炼数据监听器。
 */
public interface CRPTrainingChangeListener {

    /**
     * 当前状态。
     *
     * @param crpTrainingState 当前状态。
     */
    void onTrainingState(CRPTrainingState crpTrainingState);

    /**
     * 当前状态。
     *
     * @param trainingMode   锻炼模式。
     * @param crpTrainingState 当前状态。
     */
    void onTrainingState(int trainingMode, CRPTrainingState crpTrainingState);

    /**
     * 当次运动数据。
     *
     * @param crpTrainingInfo 当次运动数据。
     */
    void onTrainingChange(CRPTrainingInfo crpTrainingInfo);

    /**
     * 运动数据目标达成。
     *
     * @param crpGoalsType 运动目标。
     */
    void onGoalsReached(CRPGoalsType crpGoalsType);

    /**
     * 某天总的运动数据。
     *
     * @param crpDailyTrainingInfo 某天总的运动数据。
     */
    void onDailyTrainingChange(CRPDailyTrainingInfo crpDailyTrainingInfo);

    /**
     * 支持的运动类型列表。
     *
     * @param crpSupportTrainingList 运动类型列表。
     */
    void onSupportTrainingList(List<Integer> crpSupportTrainingList);

    /**
     * 某天几次的运动数据列表。
     *
     * @param crpHistoryTrainingList 某天几次的运动数据列表。
     */
    void onHistoryTrainingChange(List<CRPHistoryTrainingInfo> crpHistoryTrainingList);

    /**
     * 每天总的运动数据的时间戳列表。
     *
     * @param historyDailyTrainingTimeStampList 每天总的运动数据的时间戳列表。
     */
    void onHistoryDailyTrainingChange(List<Long> historyDailyTrainingTimeStampList);

}
