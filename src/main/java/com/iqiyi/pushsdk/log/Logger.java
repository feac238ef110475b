/*
 * Writes debug and error lines to the Android log under the single tag PushSDK, with the caller's
 * tag in brackets before the message.
 */
package com.iqiyi.pushsdk.log;

import android.util.Log;

import com.iqiyi.pushsdk.StringUtils;

public class Logger {
    private static boolean enabled = true;

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static void debug(String tag, Object... messages)
    {
        // A tag that StringUtils.isNullString rejects, or a null varargs array, drops the call
        // without logging.
        if(StringUtils.isNullString(tag) || messages == null)
            return;
        String msg = joinMessage(messages);
        if(isEnabled())
            Log.d("PushSDK", (new StringBuilder()).append("[").append(tag).append("] ").append(msg).toString());
    }

    public static void error(String tag, Object... messages)
    {
        if(StringUtils.isNullString(tag) || messages == null)
            return;
        String msg = joinMessage(messages);
        if(isEnabled())
            Log.e("PushSDK", (new StringBuilder()).append("[").append(tag).append("] ").append(msg).toString());
    }

    /**
     * Concatenates the parts with String.valueOf and no separator, skipping nulls: tag T with
     * parts a=, 1, null, b logs [T] a=1b.
     */
    private static String joinMessage(Object... messages)
    {
        StringBuilder builder = new StringBuilder(100);
        Object[] items = messages;
        int count = items.length;
        for(int index = 0; index < count; index++) { Object message = items[index];
            if(message != null) builder.append(String.valueOf(message));
        }
        return builder.toString();
    }
}
