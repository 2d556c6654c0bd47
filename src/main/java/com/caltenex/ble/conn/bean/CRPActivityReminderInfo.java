/*
 * Holds the settings of one activity reminder as plain fields: an on/off flag, a period, a step
 * threshold, and a start and end hour, each of the last four stored as a byte. Values come in
 * through the full constructor or the setters and are read back unchanged by the getters. Nothing
 * checks their range, so each byte field holds only -128 to 127, and toString renders them for
 * logging.
 */
package com.caltenex.ble.conn.bean;

public class CRPActivityReminderInfo {

    /**
     * Whether the reminder is on; false by default when the no-argument constructor is used.
     */
    private boolean enable;

    /**
     * 久坐提醒周期
     */
    private byte period;

    /**
     * 最小步数门限（步）
     */
    private byte steps;

    /**
     * 开始时（时）
     */
    private byte startHour;

    /**
     * 结束时（时）
     */
    private byte endHour;

    /**
     * Leaves enable false and all four byte fields 0.
     */
    public CRPActivityReminderInfo() {
    }

    public CRPActivityReminderInfo(boolean enable, byte period, byte steps, byte startHour, byte endHour) {
        this.enable = enable;
        this.period = period;
        this.steps = steps;
        this.startHour = startHour;
        this.endHour = endHour;
    }

    public byte getEndHour() {
        return endHour;
    }

    public byte getPeriod() {
        return period;
    }

    public byte getStartHour() {
        return startHour;
    }

    public byte getSteps() {
        return steps;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setEndHour(byte endHour) {
        this.endHour = endHour;
    }

    public void setPeriod(byte period) {
        this.period = period;
    }

    public void setStartHour(byte startHour) {
        this.startHour = startHour;
    }

    public void setSteps(byte steps) {
        this.steps = steps;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CRPActivityReminderInfo{");
        sb.append("enable=").append(enable);
        sb.append(", period=").append(period);
        sb.append(", steps=").append(steps);
        sb.append(", startHour=").append(startHour);
        sb.append(", endHour=").append(endHour);
        sb.append('}');
        return sb.toString();
    }
}
