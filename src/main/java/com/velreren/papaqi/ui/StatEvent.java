/*
 * Value holder for one statistics event: the constructor copies all nine arguments as given, with
 * eventType, tag and the start and end times public and the five descriptive strings private.
 */
package com.velreren.papaqi.ui;

public class StatEvent {
    public int eventType;
    public long startTime;
    public long endTime;

    private String page;
    private String block;
    private String object;
    private String action;
    private String extra;
    public String tag;

    public StatEvent(int eventType,String page,String block,String object, String action, String extra, String tag, long startTime, long endTime){
        this.eventType = eventType;
        this.page = page;
        this.block = block;
        this.object = object;
        this.action = action;
        this.extra = extra;
        this.tag = tag;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
