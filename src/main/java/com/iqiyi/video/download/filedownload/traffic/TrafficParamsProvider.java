package com.iqiyi.video.download.filedownload.traffic;

/**
 * Parameters that a carrier's free-traffic plan adds to downloads over mobile data. No plan is
 * known here, so there are none.
 */
public class TrafficParamsProvider {
    private static final TrafficParamsProvider instance = new TrafficParamsProvider();

    public static TrafficParamsProvider getInstance() {
        return instance;
    }

    public String getTrafficParams() {
        return "";
    }
}
