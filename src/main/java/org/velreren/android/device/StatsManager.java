/*
 * Keeps the application context from the first getInstance call and reuses it for every later
 * save; contexts passed on later calls are ignored.
 */
package org.velreren.android.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.velreren.basecore.utils.SharedPreferencesHelper;

/**
 * Singleton that stores BI key/value pairs in the "bi4sdk" preferences.
 */
public class StatsManager {
    private static final String BI_MODULE = "bi4sdk";
    @SuppressLint("StaticFieldLeak")
    private static StatsManager mInstance;
    @SuppressLint("StaticFieldLeak")
    private Context mContext;

    public static StatsManager getInstance(@NonNull Context context) {
        if (mInstance == null) {
            mInstance = new StatsManager(context);
        }
        return mInstance;
    }

    /**
     * Holding the application context rather than the caller's avoids retaining an Activity; a
     * null context leaves mContext null, and that null is then passed to
     * SharedPreferencesHelper.save.
     */
    private StatsManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Saves the value under the given key; empty keys are ignored.
     */
    public void sendBiEvent(String biKey, String biValue) {
        // Both null and empty keys are dropped, while the value is saved as given, null included.
        if (!TextUtils.isEmpty(biKey)) {
            SharedPreferencesHelper.save(mContext, biKey, biValue, BI_MODULE, true);
        }
    }
}
