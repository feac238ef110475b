package org.velreren.pluginlibrary.utils;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Contexts and resources of code that may run as a plugin inside a host app. This app runs
 * stand-alone, so the host and the plugin are the app itself.
 */
public class PluginContextUtils {

    public static Context getHostContext(Application application) {
        return application;
    }

    public static Context getPluginContext(Context context) {
        return context;
    }

    /** The innermost context that the wrappers around context stand for. */
    public static Context unwrapContext(Context context) {
        while (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    public static PluginResources getPluginResources(Context context) {
        return new PluginResources(getPluginContext(context));
    }

    public static PluginResources getResourceTool(Context context) {
        return getPluginResources(context);
    }
}
