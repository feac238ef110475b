package org.velreren.basecore.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM card: its state and its operator.
 */
public class PhoneInfoUtils {

    /** One of TelephonyManager's SIM_STATE_ values; SIM_STATE_UNKNOWN when it can't be read. */
    public static int getSid(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
        } catch (Exception e) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
    }

    /** The operator of the SIM (its MCC and MNC, e.g. "46000"), or "". */
    public static String getIsc(Context context) {
        try {
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
