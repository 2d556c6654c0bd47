/*
 * Supplies the per-packet length for firmware transfers by reading it from ConfigManager on each
 * call; the class cannot be instantiated.
 */
package com.caltenex.transfer;

import com.caltenex.config.ConfigManager;

/**
 * 升级时每包长度配置.
 */
public class PacketConfig {

    private static final int SEED = 0xA5;

    public static final int BLOCK_SIZE = 256;

    public static final int PACKET_SIZE = 64;


    private PacketConfig() {
    }

    public static int getPacketLength() {
        return ConfigManager.getInstance().getPacketSize();
    }

}
