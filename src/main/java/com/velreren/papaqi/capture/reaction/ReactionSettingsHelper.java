/*
 * Marks the reaction feature as used in app preferences the first time it finds the flag unset;
 * later calls change nothing.
 */
package com.velreren.papaqi.capture.reaction;

import android.content.Context;

import com.velreren.papaqi.utils.prefs.AppPrefs;

public class ReactionSettingsHelper {

    public void ensureInitialized(Context context) {

        boolean initialized = AppPrefs.isReactionUsed(context);

        if (!initialized) {
            AppPrefs.setReactionUsed(context, true);
        }
    }
}
