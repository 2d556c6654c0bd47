/*
 * Pairs a CRPGoalsType with one int goal value, set at construction and changeable through
 * setters. The type may be null, since nothing checks it, and toString prints null in that case.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPGoalsType;

public class CRPTrainingGoalsInfo {

    /**
     * {@link CRPGoalsType}
     */
    private CRPGoalsType type;

    private int goals;

    /**
     * There is no no-argument constructor, so both parts are given up front.
     */
    public CRPTrainingGoalsInfo(CRPGoalsType type, int goals) {
        this.type = type;
        this.goals = goals;
    }

    public int getGoals() {
        return goals;
    }

    public CRPGoalsType getType() {
        return type;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public void setType(CRPGoalsType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CRPTrainingGoalsInfo{");
        sb.append("type=").append(type);
        sb.append(", goals=").append(goals);
        sb.append('}');
        return sb.toString();
    }
}
