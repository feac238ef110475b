package com.iqiyi.passportsdk.bean;

/** Answer of the environment (risk) check before a sensitive action. */
public class EnvCheckResult {
    public String code;
    public String msg;
    public String token;
    public String extra;
    public int securePage;
    public int level;
    public int authType;
    public int resultType;
}
