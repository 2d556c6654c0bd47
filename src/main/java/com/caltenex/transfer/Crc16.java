/*
 * Computes a 16-bit CRC over a byte array, continuing from a value the caller supplies, so
 * FirmwareFile.checksum can feed a file in chunks starting from CRC_INIT.
 */
package com.caltenex.transfer;

import com.caltenex.util.ByteUtils;

/**
 * CRC16 校验.
 */
public class Crc16 {

    public static final int CRC_INIT = 0xFDDA;

    private Crc16() {
    }

    /**
     * Null data returns CRC_INIT, not the passed crc. Each byte swaps the two low bytes of crc,
     * xors the byte in and then applies three shift-xor steps.
     */
    public static byte[] calculate(byte[] data, int crc) {
        if (null == data) {
            return ByteUtils.intToBytes(CRC_INIT);
        }

        int len = data.length;
        for (int j = 0; j < len; j++) {
            crc = ((crc << 8 & 0xFF00) | (crc >> 8 & 0x00FF)) ^ (data[j] & 0x00FF);
            crc ^= (crc & 0xFF) >> 4 & 0xFF;
            crc ^= (crc & 0x00FF) << 8 << 4 & 0xFFFFFFFF;
            crc ^= (crc & 0xFF) << 4 << 1 & 0xFFFFFFFF;
        }

        return ByteUtils.toBytes(crc);
    }

}
