/*
 * Pairs one CRPHistoryDay with a list of Integer step counts. The constructor and the setter keep
 * the given list reference, so later changes to that list by its owner show up here and in
 * toString, which prints the list with its own toString.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

public class CRPStepsDetailsInfo {


    private CRPHistoryDay historyDay;

    private List<Integer> stepsList;

    /**
     * There is no no-argument constructor, so both values must be supplied at creation; either may
     * be null, since nothing is checked.
     */
    public CRPStepsDetailsInfo(CRPHistoryDay historyDay, List<Integer> stepsList) {
        this.historyDay = historyDay;
        this.stepsList = stepsList;
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public List<Integer> getStepsList() {
        return stepsList;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }

    public void setStepsList(List<Integer> stepsList) {
        this.stepsList = stepsList;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CRPStepsDetailsInfo{");
        sb.append("historyDay=").append(historyDay);
        sb.append(", stepsList=").append(stepsList);
        sb.append('}');
        return sb.toString();
    }
}
