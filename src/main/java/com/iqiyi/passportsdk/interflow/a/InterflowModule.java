package com.iqiyi.passportsdk.interflow.a;

/** The interflow part of the passport SDK (login through another installed app); the host registers it. */
public final class InterflowModule {
    private InterflowModule() {
    }
}
