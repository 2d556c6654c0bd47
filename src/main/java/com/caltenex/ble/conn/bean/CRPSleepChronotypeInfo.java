/*
 * Bundles a sleep chronotype result: a data-collection state, a chronotype conclusion, a
 * confidence flag and a bedtime int. The two nested enums map single byte codes to constants
 * through getInstance, which returns null for any code it does not list. As a result the state and
 * chronotype fields can be null after decoding, as well as after the no-argument constructor.
 * getValue widens each stored byte to int.
 */
package com.caltenex.ble.conn.bean;

public class CRPSleepChronotypeInfo {

    /**
     * 收集数据状态
     */
    private DataState state;

    /**
     * 睡眠结论
     */
    private SleepChronotype sleepChronotype;

    /**
     * 睡眠类型是否高度可信
     */
    private boolean highConfidence;

    /**
     * 入睡时间
     */
    private int bedtime;

    /**
     * Leaves state and sleepChronotype null, highConfidence false and bedtime 0; toString still
     * works and prints null for the enum fields.
     */
    public CRPSleepChronotypeInfo() {
    }

    public CRPSleepChronotypeInfo(DataState state, SleepChronotype sleepChronotype, boolean highConfidence, int bedtime) {
        this.state = state;
        this.sleepChronotype = sleepChronotype;
        this.highConfidence = highConfidence;
        this.bedtime = bedtime;
    }

    public int getBedtime() {
        return bedtime;
    }

    public SleepChronotype getSleepChronotype() {
        return sleepChronotype;
    }

    public DataState getState() {
        return state;
    }

    public boolean isHighConfidence() {
        return highConfidence;
    }

    public void setBedtime(int bedtime) {
        this.bedtime = bedtime;
    }

    public void setHighConfidence(boolean highConfidence) {
        this.highConfidence = highConfidence;
    }

    public void setSleepChronotype(SleepChronotype sleepChronotype) {
        this.sleepChronotype = sleepChronotype;
    }

    public void setState(DataState state) {
        this.state = state;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CRPSleepChronotypeInfo{");
        sb.append("state=").append(state);
        sb.append(", sleepChronotype=").append(sleepChronotype);
        sb.append(", highConfidence=").append(highConfidence);
        sb.append(", bedtime=").append(bedtime);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Each constant carries its byte code, and getInstance is the reverse lookup from code to
     * constant.
     */
    public enum SleepChronotype {
        OWL((byte) 0x01),
        HUMMINGBIRD((byte) 0x02),
        LARK((byte) 0x03),
        ;

        private byte value;

        SleepChronotype(byte value) {
            this.value = value;
        }

        /**
         * Switches on the byte directly, so 0x02 yields HUMMINGBIRD while 0x00, 0x04 or any
         * negative byte yields null; callers must check for null before use.
         */
        public static SleepChronotype getInstance(byte value) {
            switch (value) {
                case 0x01:
                    return OWL;
                case 0x02:
                    return HUMMINGBIRD;
                case 0x03:
                    return LARK;
                default:
                    return null;
            }
        }

        /**
         * The codes are 1 to 3, so widening to int keeps the same value.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * The codes are not contiguous: 0x00 to 0x05, then 0x47 and 0x48, so any code from 0x06 to
     * 0x46 has no constant and getInstance returns null for it.
     */
    public enum DataState {
        /**
         * 正常收集中
         */
        COLLECTING((byte) 0x00),
        COLLECT_LONG_SLEEP((byte) 0x01),
        COLLECT_DAY_SLEEP((byte) 0x02),
        COLLECT_HIGH_4DAYS_ABOVE((byte) 0x03),
        COLLECT_HIGH_3DAYS_BELOW((byte) 0x04),
        COLLECT_LOW_7DAYS((byte) 0x05),
        SLEEP_MORE_15_HOUR((byte) 0x47),
        COLLECT_NO_7DAYS((byte) 0x48),
        ;
        private byte value;

        DataState(byte value) {
            this.value = value;
        }

        public static DataState getInstance(byte value) {
            switch (value) {
                case 0x00:
                    return COLLECTING;
                case 0x01:
                    return COLLECT_LONG_SLEEP;
                case 0x02:
                    return COLLECT_DAY_SLEEP;
                case 0x03:
                    return COLLECT_HIGH_4DAYS_ABOVE;
                case 0x04:
                    return COLLECT_HIGH_3DAYS_BELOW;
                case 0x05:
                    return COLLECT_LOW_7DAYS;
                // 0x47 is 71 and fits in a byte, so the cast leaves the value unchanged and the
                // label matches a byte of 71.
                case (byte) 0x47:
                    return SLEEP_MORE_15_HOUR;
                case (byte) 0x48:
                    return COLLECT_NO_7DAYS;
                default:
                    return null;
            }
        }

        public int getValue() {
            return value;
        }
    }
}
