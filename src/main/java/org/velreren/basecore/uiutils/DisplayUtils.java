package org.velreren.basecore.uiutils;

import android.content.res.Resources;

public class DisplayUtils {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
