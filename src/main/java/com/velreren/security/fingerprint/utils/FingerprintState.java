package com.velreren.security.fingerprint.utils;

/**
 * 最近一次构建的 DFP 请求是否改用下载到的 IP 访问
 */
public class FingerprintState {
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        FingerprintState.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
