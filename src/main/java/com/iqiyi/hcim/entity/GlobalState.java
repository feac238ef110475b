/*
 * Process-wide mutable static fields holding token, sequence, session id and start time.
 */
package com.iqiyi.hcim.entity;

public class GlobalState {


    public static String token = "";

    public static long sequence = 0;

    public static String sessionId = "";


    public static long startTime = 0;

}
