/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.sender;

public class PacketSender {

    private static final PacketSender INSTANCE = new PacketSender();

    public static PacketSender getInstance() {
        return INSTANCE;
    }

    public void sendCommand(byte[] data) { }

    public void sendBootloaderCommand(byte[] data) { }
}
