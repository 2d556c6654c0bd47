/*
 * Records one training session: a kind code, a raw and an adjusted start time plus an end time as
 * longs, a valid duration, steps, calories, distance, a goal type and value, and a heart-rate
 * list. Only the implicit no-argument constructor exists, so a record is assembled field by field
 * through setters. Unset ints and longs stay 0 and hrList stays null. Nothing ties the fields
 * together: the class does not derive validTime from the times or check goalValue against
 * goalType.
 */
package com.caltenex.ble.conn.bean;

import java.util.List;

/**
 * 训练信息
 */
public class CRPTrainingInfo {

    /**
     * 训练类型
     */
    private int type;

    /**
     * 原始训练开始时间
     */
    private long rawStartTime;
    /**
     * 训练开始时间
     */
    private long startTime;

    /**
     * 训练结束时间
     */
    private long endTime;

    /**
     * 有效时长
     */
    private int validTime;

    /**
     * 步数
     */
    private int steps;

    /**
     * 卡路里
     */
    private int calories;

    /**
     * 距离
     */
    private int distance;

    /**
     * 达标类型
     */
    private int goalType;

    /**
     * 达标值
     */
    private int goalValue;

    /**
     * 心率列表
     */
    private List<Integer> hrList;

    public int getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getGoalType() {
        return goalType;
    }

    public int getGoalValue() {
        return goalValue;
    }

    /**
     * Returns the stored list reference, which is null until setHrList runs, so callers that
     * iterate it must check for null.
     */
    public List<Integer> getHrList() {
        return hrList;
    }

    /**
     * rawStartTime and startTime are separate fields with separate setters, and setting one leaves
     * the other unchanged.
     */
    public long getRawStartTime() {
        return rawStartTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSteps() {
        return steps;
    }

    public int getType() {
        return type;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGoalType(int goalType) {
        this.goalType = goalType;
    }

    public void setGoalValue(int goalValue) {
        this.goalValue = goalValue;
    }

    public void setHrList(List<Integer> hrList) {
        this.hrList = hrList;
    }

    public void setRawStartTime(long rawStartTime) {
        this.rawStartTime = rawStartTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    @Override
    public String toString() {
        // Writes distance before calories, unlike the field declaration order, so anything reading
        // this output should go by the names rather than by position.
        final StringBuilder sb = new StringBuilder("CRPTrainingInfo{");
        sb.append("type=").append(type);
        sb.append(", rawStartTime=").append(rawStartTime);
        sb.append(", startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        sb.append(", validTime=").append(validTime);
        sb.append(", steps=").append(steps);
        sb.append(", distance=").append(distance);
        sb.append(", calories=").append(calories);
        sb.append(", goalType=").append(goalType);
        sb.append(", goalValue=").append(goalValue);
        sb.append(", hrList=").append(hrList);
        sb.append('}');
        return sb.toString();
    }
}
