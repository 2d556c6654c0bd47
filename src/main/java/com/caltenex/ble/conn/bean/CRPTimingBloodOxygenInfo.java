/*
 * Pairs one CRPHistoryDay with a list of Integer blood oxygen values and exposes both through
 * getters and setters. The list is stored and returned by reference, not copied, so whoever holds
 * it can change what this object reports.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

public class CRPTimingBloodOxygenInfo {

    /**
     * {@link CRPHistoryDay} 历史某天
     */
    private CRPHistoryDay historyDay;

    /**
     * 血氧数据列表
     */
    private List<Integer> list;

    /**
     * Both arguments are required at creation, since there is no no-argument constructor.
     */
    public CRPTimingBloodOxygenInfo(CRPHistoryDay historyDay, List<Integer> list) {
        this.historyDay = historyDay;
        this.list = list;
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public List<Integer> getList() {
        return list;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }

    public void setList(List<Integer> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CRPTimingBloodOxygenInfo{");
        sb.append("historyDay=").append(historyDay);
        sb.append(", list=").append(list);
        sb.append('}');
        return sb.toString();
    }
}
