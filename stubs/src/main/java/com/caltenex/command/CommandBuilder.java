/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.command;

/** Firmware commands: one command byte, then its arguments high byte first. */
public class CommandBuilder {

    public static final byte START_DFU = 0x01;
    public static final byte START_BOOTLOADER = 0x02;
    public static final byte RESUME = 0x03;
    /** START_TRANSFER, transfer type, then the length in bytes on four bytes. */
    public static final byte START_TRANSFER = 0x04;

    private CommandBuilder() {
    }

    public static byte[] buildStartDfu() {
        return new byte[]{START_DFU};
    }

    public static byte[] buildStartBootloader() {
        return new byte[]{START_BOOTLOADER};
    }

    public static byte[] buildResumeCommand() {
        return new byte[]{RESUME};
    }

    public static byte[] buildTransferStart(int type, int length) {
        return new byte[]{START_TRANSFER, (byte) type,
                (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length};
    }
}
