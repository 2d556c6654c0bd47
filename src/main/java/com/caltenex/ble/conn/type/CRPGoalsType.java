/*
 * Pairs each goal type with a byte. getInstance decodes a received byte to a constant, and
 * getValue gives a constant's stored byte.
 */
package com.caltenex.ble.conn.type;

/**
 * 运动目标完成进度类型。
 */
public enum CRPGoalsType {

    /**
     * 运动目标完成进度类型-配速。
     */
    PACE((byte) 0x00),
    /**
     * 运动目标完成进度类型-卡路里。
     */
    CALORIES((byte) 0x01),
    /**
     * 运动目标完成进度类型-时间。
     */
    TIME((byte) 0x02),
    /**
     * 运动目标完成进度类型-距离。
     */
    DISTANCE((byte) 0x03),
    /**
     * 运动目标完成进度类型-步数。
     */
    STEPS((byte) 0xFE),
    /**
     * 运动目标完成进度类型-未设置。
     */
    NOT_GOALS((byte) 0xFF);

    private byte value;

    CRPGoalsType(byte value) {
        this.value = value;
    }

    /**
     * Byte 0x00 is shared: isPace true gives PACE, false gives STEPS. STEPS stores 0xFE, so in
     * that case getValue does not return the input. Unlisted bytes return null.
     */
    public static CRPGoalsType getInstance(byte type, boolean isPace) {
        switch (type) {
            case 0x00:
                return isPace ? PACE : STEPS;
            case 0x01:
                return CALORIES;
            case 0x02:
                return TIME;
            case 0x03:
                return DISTANCE;
            // The cast is needed because 0xFE is int 254, beyond byte range; signed input -2
            // matches this case.
            case (byte) 0xFE:
                return STEPS;
            case (byte) 0xFF:
                return NOT_GOALS;
            default:
                return null;
        }
    }

    public byte getValue() {
        return value;
    }

}
