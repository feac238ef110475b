/*
 * Keeps only static members, so every caller in the process shares one set of constants, flags and
 * the caller map, and the lifecycle-style entry points are called on the class itself without an
 * instance.
 */
package org.velreren.android.corejar.deliver.controller;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class IResearchStatisticsController {
    private static final String QIYI_KEY = "YOUR_QIYI_KEY";
    private static final String PPS_KEY = "YOUR_PPS_KEY";
    private static boolean sHasInit = false;
    private static Object sInitLock = new Object();
    private static final String TAG = "IResearchStatistics";
    public static String mQyId;
    public static String IRESEARCH_CALLBACK_SHARED_PREFERENCE_KEY = "iresearch_callback_test";

    /**
     * A plain HashMap with no locking of its own; get returns null, not false, for a key that was
     * never put.
     */
    public static final Map<String, Boolean> callerActivityMap = new HashMap<>();

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setQyId(String qyId) {
    }
}
