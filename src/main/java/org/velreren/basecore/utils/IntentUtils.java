package org.velreren.basecore.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

/** Intent extras read without throwing: a null intent or a bad extra gives the default. */
public final class IntentUtils {
    private IntentUtils() {
    }

    public static String getStringExtra(Intent intent, String key) {
        try {
            return intent == null ? null : intent.getStringExtra(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static int getIntExtra(Intent intent, String key, int defValue) {
        try {
            return intent == null ? defValue : intent.getIntExtra(key, defValue);
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String key, boolean defValue) {
        try {
            return intent == null ? defValue : intent.getBooleanExtra(key, defValue);
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public static Object getObjectExtra(Intent intent, String key) {
        try {
            if (intent == null) {
                return null;
            }
            Object value = intent.getParcelableExtra(key);
            if (value == null) {
                Serializable serializable = intent.getSerializableExtra(key);
                value = serializable;
            }
            return value;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The uri the activity was opened with by a link (ACTION_VIEW), or null. */
    public static Uri getDeepLinkUri(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return null;
        }
        return intent.getData();
    }
}
