/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.sender;

import com.caltenex.ble.util.BleLog;
import com.caltenex.ring.SimulatedRing;

/** Writes commands and firmware data to the ring (here the simulated ring). */
public class PacketSender {

    private static final PacketSender INSTANCE = new PacketSender();

    public static PacketSender getInstance() {
        return INSTANCE;
    }

    public void sendCommand(byte[] data) {
        BleLog.d("send command: " + data[0]);
        SimulatedRing.onFirmwareCommand(data);
    }

    public void sendBootloaderCommand(byte[] data) {
        BleLog.d("send bootloader command: " + data[0]);
        SimulatedRing.onFirmwareCommand(data);
    }

    public void sendData(byte[] data) {
        SimulatedRing.onFirmwareData(data);
    }
}
