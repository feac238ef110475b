// Stand-in for the Baidu passport SAPI SDK (com.baidu.sapi2), which no Maven repository here serves:
// only the members this app calls. The Baidu sign-in pages cannot be reached from here; the web view
// shows what it is asked to load and no Baidu session exists.
package com.baidu.sapi2.utils;

import android.content.Context;

public final class SapiUtils {
    private SapiUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
