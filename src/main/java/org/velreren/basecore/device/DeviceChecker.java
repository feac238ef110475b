package org.velreren.basecore.device;

/**
 * Low-end devices: at most two cores, or a heap limit under 128 MB. Lists skip their extras there.
 */
public class DeviceChecker {

    public static boolean isLowEndDevice() {
        return Runtime.getRuntime().availableProcessors() <= 2
                || Runtime.getRuntime().maxMemory() < 128L * 1024 * 1024;
    }
}
