package org.velreren.pluginlibrary.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resource ids of a plugin, looked up by name; a name that isn't there throws.
 */
public class PluginResources {
    private final Context context;

    public PluginResources(Context context) {
        this.context = context;
    }

    private int id(String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return id;
    }

    public int getStringId(String name) {
        return id(name, "string");
    }

    public int getViewId(String name) {
        return id(name, "id");
    }

    public int getIdByName(String name) {
        return getViewId(name);
    }
}
