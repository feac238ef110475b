/*
 * Shared pingback identifiers and channel codes; PINGBACK_ID_MAIN is sent as p1 by
 * StatisticAgent.sendV5.
 */
package com.velreren.papaqi.statistics;

public class StatisticsConstants {

    public static String PINGBACK_ID_MAIN = "2_22_226";
    public static String PINGBACK_ID_SECOND = "2_20_201";
    public static String CHANNEL_A = "11";
    public static String CHANNEL_B = "11";
}
