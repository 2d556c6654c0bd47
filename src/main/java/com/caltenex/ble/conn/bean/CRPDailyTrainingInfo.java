/*
 * Carries one training record: a kind code, a start and end time as long values, a step count and
 * calories. The TRAINING_* constants give the codes meant for type, but setType and the
 * constructor accept any int, so a reader must handle other values too.
 */
package com.caltenex.ble.conn.bean;

public class CRPDailyTrainingInfo {

    /**
     * The three kind codes are the distinct ints 1, 2 and 3; a record made with the no-argument
     * constructor has type 0, which matches none of them.
     */
    public static final int TRAINING_WALK = 1;

    public static final int TRAINING_RUNNING = 2;

    public static final int TRAINING_UNKNOWN = 3;

    /**
     * 训练类型，见 TRAINING_* 常量
     */
    private int type;

    /**
     * 训练开始时间
     */
    private long startDate;

    /**
     * 训练结束时间
     */
    private long endDate;

    /**
     * 训练步数
     */
    private int steps;

    /**
     * 卡路里
     */
    private int calories;

    public CRPDailyTrainingInfo() {
    }

    public CRPDailyTrainingInfo(int type, long startDate, long endDate, int steps, int calories) {
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.steps = steps;
        this.calories = calories;
    }

    public int getCalories() {
        return calories;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public int getSteps() {
        return steps;
    }

    public int getType() {
        return type;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Appends each field in declaration order as name=value pairs separated by a comma and
        // space; a fresh record with only type set to 1 prints type=1, startDate=0, endDate=0,
        // steps=0, calories=0 inside the braces.
        final StringBuilder sb = new StringBuilder("CRPDailyTrainingInfo{");
        sb.append("type=").append(type);
        sb.append(", startDate=").append(startDate);
        sb.append(", endDate=").append(endDate);
        sb.append(", steps=").append(steps);
        sb.append(", calories=").append(calories);
        sb.append('}');
        return sb.toString();
    }
}
