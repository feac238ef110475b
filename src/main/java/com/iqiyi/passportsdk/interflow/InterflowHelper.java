package com.iqiyi.passportsdk.interflow;

import android.app.Activity;
import android.content.Context;

/**
 * Interflow: signing in with the account of another installed app of the same maker. This app
 * is the main app and no partner app is known here, so interflow is never offered.
 */
public final class InterflowHelper {
    private InterflowHelper() {
    }

    public static boolean isMainApp(Context context) {
        return true;
    }

    public static boolean canInterflow(Activity activity) {
        return false;
    }

    public static boolean isInterflowAvailable(Activity activity) {
        return false;
    }

    public static boolean isAppInstalled(Activity activity) {
        return false;
    }

    /** Tells partner apps that the account changed; there are none. */
    public static void notifyInfoChanged() {
    }
}
