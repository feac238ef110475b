/*
 * Writes debug-level log lines under a fixed tag, but only while the static enabled flag is true.
 * While the flag is false the message is never built.
 */
package org.teldetix.datareact.log;

import android.util.Log;

public class DebugLog {
    /**
     * Global switch shared by all callers and off by default.
     */
    public static boolean enabled = false;

    public static void log(Object... objs) {
        if (enabled) {
            Log.d("DataReactLog", buildMessage(objs));
        }
    }

    /**
     * Concatenates the toString() of each non-null argument with no separator. Example: ("a",
     * null, 3) gives "a3". A null or empty array gives "".
     */
    private static String buildMessage(Object... objs) {
        if (objs != null && objs.length > 0) {
            StringBuilder builder = new StringBuilder();

            for (int index = 0; index < objs.length; ++index) {
                Object obj = objs[index];
                if (objs != null && obj != null) {
                    builder.append(obj.toString());
                }
            }

            return builder.toString();
        } else {
            return "";
        }
    }
}
