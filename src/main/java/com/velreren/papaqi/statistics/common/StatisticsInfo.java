package com.velreren.papaqi.statistics.common;

/** This app's id at its servers (the comment requests send the same "50"). */
public class StatisticsInfo {

    private static final int APP_ID = 50;

    public static int getAppId() {
        return APP_ID;
    }
}
