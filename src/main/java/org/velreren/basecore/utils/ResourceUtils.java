package org.velreren.basecore.utils;

import org.velreren.context.ContextHolder;

public class ResourceUtils {

    /** The id of the app's drawable with this name, 0 when there is none. */
    public static int getDrawableId(String name) {
        return ContextHolder.appContext.getResources()
                .getIdentifier(name, "drawable", ContextHolder.appContext.getPackageName());
    }
}
