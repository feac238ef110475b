package com.iqiyi.nexus;

/**
 * Global sizes of the nexus connection.
 */
public final class NexusConfiguration {

    private static int packetCollectorSize = 5000;

    private NexusConfiguration() {
    }

    public static int getPacketCollectorSize() {
        return packetCollectorSize;
    }
}
