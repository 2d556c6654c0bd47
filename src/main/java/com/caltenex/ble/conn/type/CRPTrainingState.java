/*
 * Pairs each training state with a byte. getInstance decodes a received byte, and getValue returns
 * the stored byte.
 */
package com.caltenex.ble.conn.type;

/***
 * 锻炼状态
 */
public enum CRPTrainingState {
    /**
     * 锻炼状态-空闲
     */
    IDLE((byte) 0x00),
    /**
     * 锻炼状态-训练中
     */
    TRAINING((byte) 0x01),

    /**
     * 锻炼状态-暂停中
     */
    PAUSE((byte) 0xFE),
    /**
     * 锻炼状态-继续
     */
    RESUME((byte) 0xFD),
    /**
     * 锻炼状态-锻炼结束
     */
    END((byte) 0xFF);

    private byte value;

    CRPTrainingState(byte value) {
        this.value = value;
    }

    /**
     * Both 0x02 and 0xFE decode to PAUSE, yet PAUSE stores 0xFE, so input 0x02 does not
     * round-trip. Any unlisted byte yields null.
     */
    public static CRPTrainingState getInstance(byte type) {
        switch (type) {
            case 0x00:
                return IDLE;
            case 0x01:
                return TRAINING;
            case 0x02:
            // Cast keeps 0xFE in byte range, so it matches signed -2; 0xFD and 0xFF match -3 and
            // -1.
            case (byte) 0xFE:
                return PAUSE;
            case (byte) 0xFD:
                return RESUME;
            case (byte) 0xFF:
                return END;
            default:
                return null;
        }
    }

    public byte getValue() {
        return value;
    }
}
