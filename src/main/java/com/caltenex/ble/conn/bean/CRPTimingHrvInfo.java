/*
 * Pairs one CRPHistoryDay with a list of Integer HRV values. Like the other per-day list holders,
 * it keeps the caller's list reference as given. toString prints the list through its own
 * toString, or prints null if no list was passed.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

/**
 * 定时 HRV 信息
 */
public class CRPTimingHrvInfo {

    /**
     * {@link CRPHistoryDay} 历史某天
     */
    private CRPHistoryDay historyDay;

    /**
     * HRV 数据列表
     */
    private List<Integer> hrvList;

    /**
     * Either argument may be null; nothing is checked.
     */
    public CRPTimingHrvInfo(CRPHistoryDay historyDay, List<Integer> hrvList) {
        this.historyDay = historyDay;
        this.hrvList = hrvList;
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public List<Integer> getHrvList() {
        return hrvList;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }

    public void setHrvList(List<Integer> hrvList) {
        this.hrvList = hrvList;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CRPTimingHrvInfo{");
        sb.append("historyDay=").append(historyDay);
        sb.append(", hrvList=").append(hrvList);
        sb.append('}');
        return sb.toString();
    }
}
