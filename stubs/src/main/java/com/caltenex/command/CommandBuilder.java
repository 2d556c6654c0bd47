/* Stand-in for the ring maker's BLE SDK, which cannot be had: written for this project from its callers. */
package com.caltenex.command;

public class CommandBuilder {

    private CommandBuilder() {
    }

    public static byte[] buildStartDfu() { return new byte[0]; }

    public static byte[] buildStartBootloader() { return new byte[0]; }

    public static byte[] buildResumeCommand() { return new byte[0]; }
}
