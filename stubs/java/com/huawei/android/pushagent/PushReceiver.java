/*
 * Stand-in for the Huawei push SDK, which can't be had: the kinds of events its receiver gets.
 */
package com.huawei.android.pushagent;

public class PushReceiver {

    public enum Event {
        NOTIFICATION_OPENED,
        PLUGINRSP
    }
}
