package com.iqiyi.passportsdk.interflow.core;

import android.content.Intent;

/** Reads an interflow request (another app asking to be signed in) from the intent that opened a page. */
public final class InterflowCore {
    private static final InterflowCore INSTANCE = new InterflowCore();
    /** What the asking app wants back after the login. */
    public String callbackData;

    public static InterflowCore getInstance() {
        return INSTANCE;
    }

    /** True when the intent is an interflow request ("interflow_request" extra); keeps its callback data. */
    public boolean parseInterflowIntent(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("interflow_request", false)) {
            return false;
        }
        callbackData = intent.getStringExtra("interflow_callback");
        return true;
    }
}
