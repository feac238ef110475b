/*
 * Pingback builder whose parameters go to the legacy endpoint through StatisticAgent.sendLegacy.
 */
package com.velreren.papaqi.statistics;

import com.velreren.papaqi.statistics.a.PingbackBuilder;

import java.util.LinkedHashMap;

public class PingbackSender extends PingbackBuilder {

    @Override
    protected void addExtra(String url, LinkedHashMap<String, String> map) {
        StatisticAgent.sendLegacy(url, map);
    }
}
