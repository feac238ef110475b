/*
 * Reads the body-size limit, the batch count limit and an on/off switch from stored preferences.
 * When a stored number is zero or negative, the defaults in PingbackManagerConstants are used
 * instead.
 */
package org.velreren.android.corejar.pingback;

import static org.velreren.android.corejar.pingback.PingbackManagerConstants.ACCUMULATION_NUM_DEFAULT;
import static org.velreren.android.corejar.pingback.PingbackManagerConstants.BODY_SIZE_LIMIT_DEFAULT;
import static org.velreren.android.corejar.pingback.PingbackManagerConstants.BODY_SIZE_UNIT;

import android.content.Context;

import org.velreren.basecore.utils.PreferenceUtils;

class PingbackConfiguration {
    private static final String TAG = "PingbackManager.PingbackConfiguration";

    private PingbackConfiguration() {

    }

    /**
     * The stored value is in units of BODY_SIZE_UNIT (1024), so the default 500 gives 512000; a
     * stored 0 or negative value falls back to that default.
     */
    static int getPingbackLimitBodySize(Context context) {
        int limitSize = PreferenceUtils.getInt(context, "limit_body_size", BODY_SIZE_LIMIT_DEFAULT) * BODY_SIZE_UNIT;
        return limitSize > 0 ? limitSize : BODY_SIZE_LIMIT_DEFAULT * BODY_SIZE_UNIT;
    }

    /**
     * Sending is allowed unless card_pingback is stored as 0; a missing key defaults to 1.
     */
    static boolean canSend(Context context) {
        boolean isCardAllow = PreferenceUtils.getInt(context, "card_pingback", 1) != 0;
        if (!isCardAllow) {
            PingbackManagerLog.d(TAG, "Pingback off return ..........");
            return false;
        }
        return true;
    }

    /**
     * A zero or negative stored count falls back to ACCUMULATION_NUM_DEFAULT (20).
     */
    static int getPingbackLimitNum(Context context) {
        int limitNum = PreferenceUtils.getInt(context, "pingback_limitNum", ACCUMULATION_NUM_DEFAULT);
        return limitNum > 0 ? limitNum : ACCUMULATION_NUM_DEFAULT;
    }
}
