/*
 * Describes one sleep session: an id, a long-sleep or nap type, start and end Date objects, a
 * duration, an efficiency and a score. There is only the implicit no-argument constructor, so
 * every field is filled through setters. Until then the object fields are null and the numbers 0.
 * SleepType turns a byte code into a constant through getInstance.
 */
package com.caltenex.ble.conn.bean;

import java.util.Date;

public class CRPSleepDetailsInfo {

    /**
     * 这次睡觉的id
     */
    private int id;

    /**
     * 睡眠类型
     */
    private SleepType type;

    /**
     * 入睡时间
     */
    private Date startDate;

    /**
     * 起床时间
     */
    private Date endDate;

    /**
     * 睡眠时长
     */
    private float sleepTime;

    /**
     * 睡眠效率
     */
    private float sleepEfficiency;

    /**
     * 睡眠得分
     */
    private float score;

    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it also changes this
     * object's end time. The same holds for getStartDate and for the Date objects passed to the
     * setters.
     */
    public Date getEndDate() {
        return endDate;
    }

    public int getId() {
        return id;
    }

    public float getScore() {
        return score;
    }

    public float getSleepEfficiency() {
        return sleepEfficiency;
    }

    public float getSleepTime() {
        return sleepTime;
    }

    public Date getStartDate() {
        return startDate;
    }

    public SleepType getType() {
        return type;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setSleepEfficiency(float sleepEfficiency) {
        this.sleepEfficiency = sleepEfficiency;
    }

    public void setSleepTime(float sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setType(SleepType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CRPSleepDetailsInfo{");
        sb.append("id=").append(id);
        sb.append(", type=").append(type);
        sb.append(", startDate=").append(startDate);
        sb.append(", endDate=").append(endDate);
        sb.append(", sleepTime=").append(sleepTime);
        sb.append(", sleepEfficiency=").append(sleepEfficiency);
        sb.append(", score=").append(score);
        sb.append('}');
        return sb.toString();
    }

    public enum SleepType {
        LONG_SLEEP((byte) 0x01),
        SHORT_NAP((byte) 0x02),
        ;

        private byte value;

        SleepType(byte value) {
            this.value = value;
        }

        /**
         * Only the codes 0x01 and 0x02 map to a constant; any other byte, including 0, gives null,
         * which setType would store as it is.
         */
        public static SleepType getInstance(byte value) {
            switch (value) {
                case 0x01:
                    return LONG_SLEEP;
                case 0x02:
                    return SHORT_NAP;
                default:
                    return null;
            }
        }

        public int getValue() {
            return value;
        }
    }
}
