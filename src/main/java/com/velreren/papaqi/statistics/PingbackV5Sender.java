/*
 * Pingback builder that sends its parameters through StatisticAgent.sendV5; getInstance and obtain
 * each return a new builder rather than a shared one.
 */
package com.velreren.papaqi.statistics;

import com.velreren.papaqi.statistics.a.PingbackBuilder;

import java.util.LinkedHashMap;

public class PingbackV5Sender extends PingbackBuilder {

    @Override
    protected void addExtra(String url, LinkedHashMap<String, String> map) {
        StatisticAgent.sendV5(url, map);
    }

    public static PingbackV5Sender getInstance() {
        return new PingbackV5Sender();
    }

    public static PingbackV5Sender obtain() {
        return getInstance();
    }
}
