/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ring;

/** The simulated ring behind CRPBleConnection (TODO). */
public final class SimulatedRing {

    // --- firmware side (issue 4): receives an update, written with fully qualified names ---

    /** The bank the ring runs; set by whoever plays the ring. */
    public static volatile com.caltenex.ble.conn.type.CRPOtaType firmwareBank =
            com.caltenex.ble.conn.type.CRPOtaType.GR_A;
    /** Whether the ring's bootloader can start; set by whoever plays the ring. */
    public static volatile boolean bootloaderReady = true;

    private static final java.io.ByteArrayOutputStream fwImage = new java.io.ByteArrayOutputStream();
    private static final java.io.ByteArrayOutputStream fwBlock = new java.io.ByteArrayOutputStream();
    /** Length announced by the transfer under way, -1 when none. */
    private static int fwExpected = -1;
    /** Start-DFU seen: the ring waits for the backup image before its bootloader answers. */
    private static boolean fwDfuSession;
    private static boolean fwBootloaderAsked;

    public static synchronized void resetFirmware() {
        firmwareBank = com.caltenex.ble.conn.type.CRPOtaType.GR_A;
        bootloaderReady = true;
        fwImage.reset();
        fwBlock.reset();
        fwExpected = -1;
        fwDfuSession = false;
        fwBootloaderAsked = false;
    }

    /** The bytes of the last image the ring received (whole or in part). */
    public static synchronized byte[] receivedFirmware() {
        return fwImage.toByteArray();
    }

    public static synchronized void onFirmwareCommand(byte[] command) {
        switch (command[0]) {
            case com.caltenex.command.CommandBuilder.START_DFU:
                fwDfuSession = true;
                com.caltenex.ble.conn.type.CRPOtaState state = fwExpected < 0
                        ? com.caltenex.ble.conn.type.CRPOtaState.READY
                        : com.caltenex.ble.conn.type.CRPOtaState.BUSY;
                com.caltenex.ble.conn.type.CRPOtaType bank = firmwareBank;
                fwPost(() -> com.caltenex.gatt.GattHelper.getInstance().onDfuState(state, bank));
                break;
            case com.caltenex.command.CommandBuilder.START_BOOTLOADER:
                if (fwDfuSession) {
                    fwBootloaderAsked = true;
                } else {
                    fwAnswerBootloader();
                }
                break;
            case com.caltenex.command.CommandBuilder.RESUME:
                fwDfuSession = false;
                fwBootloaderAsked = false;
                break;
            case com.caltenex.command.CommandBuilder.START_TRANSFER:
                fwExpected = (command[2] & 0xFF) << 24 | (command[3] & 0xFF) << 16
                        | (command[4] & 0xFF) << 8 | (command[5] & 0xFF);
                fwImage.reset();
                fwBlock.reset();
                break;
            default:
                break;
        }
    }

    /** One packet of the block under way; a full block is kept and answered. */
    public static synchronized void onFirmwareData(byte[] packet) {
        if (fwExpected < 0) {
            return;
        }
        fwBlock.write(packet, 0, packet.length);
        int blockLength = Math.min(com.caltenex.transfer.PacketConfig.BLOCK_SIZE, fwExpected - fwImage.size());
        if (fwBlock.size() < blockLength) {
            return;
        }
        byte[] block = fwBlock.toByteArray();
        fwBlock.reset();
        fwImage.write(block, 0, block.length);
        boolean last = fwImage.size() >= fwExpected;
        byte[] next = com.caltenex.util.ByteUtils.toBytes(last ? com.caltenex.ota.OtaPacket.LAST_FLAG
                : fwImage.size() / com.caltenex.transfer.PacketConfig.BLOCK_SIZE);
        byte[] check = com.caltenex.transfer.Crc16.calculate(block, com.caltenex.transfer.Crc16.CRC_INIT);
        byte[] answer = {next[0], next[1], check[0], check[1]};
        fwPost(() -> com.caltenex.gatt.GattHelper.getInstance().onTransferAnswer(answer));
        if (last) {
            fwExpected = -1;
            // The backup image is in: a bootloader start asked meanwhile is answered after it.
            if (fwDfuSession) {
                fwDfuSession = false;
                if (fwBootloaderAsked) {
                    fwBootloaderAsked = false;
                    fwAnswerBootloader();
                }
            }
        }
    }

    private static void fwAnswerBootloader() {
        boolean ready = bootloaderReady;
        fwPost(() -> com.caltenex.gatt.GattHelper.getInstance().onBootLoaderState(ready));
    }

    private static void fwPost(Runnable answer) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(answer);
    }
}
