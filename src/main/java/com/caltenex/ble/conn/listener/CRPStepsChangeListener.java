package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPStepsDetailsInfo;
import com.caltenex.ble.conn.bean.CRPStepsInfo;
import com.caltenex.ble.conn.type.CRPHistoryDay;

/**
 * 注册/读取步数监听器。
 */
public interface CRPStepsChangeListener {

    /**
     * 实时显示的步数详情。
     *
     * @param crpStepsInfo 实时显示的步数详情。
     */
    void onCurrentSteps(CRPStepsInfo crpStepsInfo);

    /**
     * 每天的步数。
     *
     * @param day          历史某天。
     * @param crpStepsInfo 某天的步数详情。
     */
    void onHistorySteps(CRPHistoryDay day, CRPStepsInfo crpStepsInfo);

    /**
     * 分时段步数的列表。
     *
     * @param crpStepsDetailsInfo 分时段步数的列表。
     */
    void onHistoryStepsDetails(CRPStepsDetailsInfo crpStepsDetailsInfo);

}
