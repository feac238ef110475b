package org.velreren.context;

import android.content.Context;

/**
 * Holds the application context, set by the Application when it starts.
 */
public class ContextHolder {
    public static Context appContext;
}
