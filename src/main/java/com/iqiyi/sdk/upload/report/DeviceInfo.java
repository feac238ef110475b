package com.iqiyi.sdk.upload.report;

/**
 * Values sent with upload requests.
 */
public class DeviceInfo {
    /**
     * A missing value is sent as an empty string; the url builder escapes the rest.
     */
    public static String encode(String value) {
        return value == null ? "" : value;
    }
}
