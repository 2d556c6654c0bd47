/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.ring;

import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.type.CRPOtaState;
import com.caltenex.ble.conn.type.CRPOtaType;
import com.caltenex.command.CommandBuilder;
import com.caltenex.gatt.GattHelper;
import com.caltenex.ota.OtaPacket;
import com.caltenex.transfer.Crc16;
import com.caltenex.transfer.PacketConfig;
import com.caltenex.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The simulated ring behind CRPBleConnection. Whoever plays the ring (the start example, a test)
 * sets what it measures and whether it is in range; the connection answers with these values.
 */
public final class SimulatedRing {

    /**
     * Current readings. After reset(): 0 for SpO2, heart rate, HRV and millivolts (the service logs
     * none of them), battery level -1 (the service logs no level below 0), RSSI -127 (below -115,
     * which the service shows as no radar reading) and no firmware version (no answer to the query).
     * A battery level above 100 means the ring is charging.
     */
    public static volatile int spo2, heartRate, hrv, batteryLevel, batteryMillivolts, rssi;
    public static volatile String firmwareVersion;

    private static boolean inRange;
    private static final List<CRPBleConnection> links = new ArrayList<>();

    static {
        reset();
    }

    private SimulatedRing() {
    }

    /** Out of range, a live connection gets STATE_DISCONNECTED; back in range, open connections link again. */
    public static synchronized void setInRange(boolean nowInRange) {
        inRange = nowInRange;
        for (CRPBleConnection link : links) link.onRange(nowInRange);
    }

    /** Back to the defaults: out of range, no readings, no open connection. */
    public static synchronized void reset() {
        spo2 = 0; heartRate = 0; hrv = 0; batteryLevel = -1; batteryMillivolts = 0; rssi = -127;
        firmwareVersion = null;
        setInRange(false);
        links.clear();
    }

    /** Called by CRPBleConnection when it opens: it learns at once whether the ring is in range. */
    public static synchronized void attach(CRPBleConnection link) {
        links.add(link);
        link.onRange(inRange);
    }

    /** Called by CRPBleConnection when it closes. */
    public static synchronized void detach(CRPBleConnection link) {
        links.remove(link);
    }

    // --- firmware side: receives an update ---

    /** The bank the ring runs; set by whoever plays the ring. */
    public static volatile CRPOtaType firmwareBank = CRPOtaType.GR_A;
    /** Whether the ring's bootloader can start; set by whoever plays the ring. */
    public static volatile boolean bootloaderReady = true;

    private static final ByteArrayOutputStream fwImage = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream fwBlock = new ByteArrayOutputStream();
    /** Length announced by the transfer under way, -1 when none. */
    private static int fwExpected = -1;
    /** Start-DFU seen: the ring waits for the backup image before its bootloader answers. */
    private static boolean fwDfuSession;
    private static boolean fwBootloaderAsked;

    public static synchronized void resetFirmware() {
        firmwareBank = CRPOtaType.GR_A;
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
            case CommandBuilder.START_DFU:
                fwDfuSession = true;
                CRPOtaState state = fwExpected < 0
                        ? CRPOtaState.READY
                        : CRPOtaState.BUSY;
                CRPOtaType bank = firmwareBank;
                fwPost(() -> GattHelper.getInstance().onDfuState(state, bank));
                break;
            case CommandBuilder.START_BOOTLOADER:
                if (fwDfuSession) {
                    fwBootloaderAsked = true;
                } else {
                    fwAnswerBootloader();
                }
                break;
            case CommandBuilder.RESUME:
                fwDfuSession = false;
                fwBootloaderAsked = false;
                break;
            case CommandBuilder.START_TRANSFER:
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
        int blockLength = Math.min(PacketConfig.BLOCK_SIZE, fwExpected - fwImage.size());
        if (fwBlock.size() < blockLength) {
            return;
        }
        byte[] block = fwBlock.toByteArray();
        fwBlock.reset();
        fwImage.write(block, 0, block.length);
        boolean last = fwImage.size() >= fwExpected;
        byte[] next = ByteUtils.toBytes(last ? OtaPacket.LAST_FLAG
                : fwImage.size() / PacketConfig.BLOCK_SIZE);
        byte[] check = Crc16.calculate(block, Crc16.CRC_INIT);
        byte[] answer = {next[0], next[1], check[0], check[1]};
        fwPost(() -> GattHelper.getInstance().onTransferAnswer(answer));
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
        fwPost(() -> GattHelper.getInstance().onBootLoaderState(ready));
    }

    private static void fwPost(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
