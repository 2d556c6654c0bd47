/*
 * Holds one CRPHistoryDay with two Integer lists, one of charging states and one of voltage
 * readings. The constructor and setters store each list reference as given, so the two lists may
 * differ in length or be null; nothing here keeps them aligned. toString prints both lists after
 * the day.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

public class CRPVoltageInfo {

    /**
     * {@link CRPHistoryDay} 历史某天
     */
    private CRPHistoryDay historyDay;

    /**
     * 充电状态列表
     */
    private List<Integer> chargingArray;

    /**
     * 电压数据列表
     */
    private List<Integer> voltageArray;

    /**
     * All three values must be passed at creation, since there is no no-argument constructor. A
     * caller that reads the two lists side by side must check both sizes itself.
     */
    public CRPVoltageInfo(CRPHistoryDay historyDay, List<Integer> chargingArray, List<Integer> voltageArray) {
        this.historyDay = historyDay;
        this.chargingArray = chargingArray;
        this.voltageArray = voltageArray;
    }

    public List<Integer> getChargingArray() {
        return chargingArray;
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public List<Integer> getVoltageArray() {
        return voltageArray;
    }

    public void setChargingArray(List<Integer> chargingArray) {
        this.chargingArray = chargingArray;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }

    public void setVoltageArray(List<Integer> voltageArray) {
        this.voltageArray = voltageArray;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CRPVoltageInfo{");
        sb.append("historyDay=").append(historyDay);
        sb.append(", chargingArray=").append(chargingArray);
        sb.append(", voltageArray=").append(voltageArray);
        sb.append('}');
        return sb.toString();
    }
}
