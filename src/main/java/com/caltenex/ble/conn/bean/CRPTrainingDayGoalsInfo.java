/*
 * Holds the daily training goal settings: an enable flag, a day count as a byte, and target steps,
 * calories, time and distance as ints. The class only stores and returns these values; it applies
 * no range checks and does not compare them with recorded activity. A fully built instance comes
 * from the six-argument constructor, or from the no-argument one followed by setters.
 */
package com.caltenex.ble.conn.bean;

/**
 * 训练每日目标数据
 */
public class CRPTrainingDayGoalsInfo {

    /**
     * 是否开启每日目标功能 true：使能；false：不使能
     */
    private boolean enable;

    /**
     * 训练天数
     */
    private byte trainingDays;

    /**
     * 目标步数
     */
    private int steps;

    /**
     * 目标卡路里
     */
    private int calories;

    /**
     * 目标运动时间
     */
    private int trainingTime;

    /**
     * 目标运动距离
     */
    private int distance;

    /**
     * Leaves enable false and every count 0, so an unset instance reads as a disabled goal with
     * zero targets.
     */
    public CRPTrainingDayGoalsInfo() {
    }

    /**
     * trainingDays is a byte, so it holds -128 to 127, while the int targets take any int value
     * unchecked.
     */
    public CRPTrainingDayGoalsInfo(boolean enable, byte trainingDays, int steps, int calories, int trainingTime, int distance) {
        this.enable = enable;
        this.trainingDays = trainingDays;
        this.steps = steps;
        this.calories = calories;
        this.trainingTime = trainingTime;
        this.distance = distance;
    }

    public int getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public int getSteps() {
        return steps;
    }

    public byte getTrainingDays() {
        return trainingDays;
    }

    public int getTrainingTime() {
        return trainingTime;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTrainingDays(byte trainingDays) {
        this.trainingDays = trainingDays;
    }

    public void setTrainingTime(int trainingTime) {
        this.trainingTime = trainingTime;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CRPTrainingGoalsInfo{");
        sb.append("enable=").append(enable);
        sb.append(", trainingDays=").append(trainingDays);
        sb.append(", steps=").append(steps);
        sb.append(", calories=").append(calories);
        sb.append(", trainingTime=").append(trainingTime);
        sb.append(", distance=").append(distance);
        sb.append('}');
        return sb.toString();
    }
}
