/*
 * Parses a device reply whose first two bytes are a 16-bit offset, where 0xFFFF marks the last
 * packet.
 */
package com.caltenex.ota;

import com.caltenex.ble.util.BleLog;
import com.caltenex.util.ByteUtils;

public class OtaPacket {

    public static final int LAST_FLAG = 0xFFFF;

    private byte[] data;
    private boolean isLast = false;
    /**
     * Stays -1, with isLast false, when data is null or shorter than two bytes.
     */
    private int offset = -1;

    public OtaPacket(byte[] data) {
        this.data = data;
        if (this.data != null && 2 <= this.data.length) {
            offset = ByteUtils.toUint16(this.data[0], this.data[1]);
            isLast = offset == LAST_FLAG;
        }
    }

    /**
     * A four-byte packet carries the check value in bytes 2 and 3; any other length reuses bytes 0
     * and 1, the same bytes read as the offset.
     */
    public int getCheckValue() {
        if (data.length == 4) {
            return ByteUtils.toUint16(data[2], data[3]);
        }

        return ByteUtils.toUint16(data[0], data[1]);
    }

    public int getOffset() {
        BleLog.i("trans offset: " + offset);
        return offset;
    }

    public boolean isLastFlag() {
        return isLast;
    }
}
