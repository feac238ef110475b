package com.iqiyi.hcim.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Broadcasts of the IM SDK to the app's own package.
 */
public class BroadcastUtil {

    public static void sendBroadcast(Context context, Bundle extras, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String data, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }
}
