package org.velreren.basecore.uiutils;

import android.app.Activity;

/** The system bar handling of a page; the same as ImmersiveHelper. */
public class SystemBarHelper {
    private final ImmersiveHelper helper;

    private SystemBarHelper(Activity activity) {
        helper = ImmersiveHelper.with(activity);
    }

    public static SystemBarHelper with(Activity activity) {
        return new SystemBarHelper(activity);
    }

    public void init() {
        helper.init();
    }

    public void destroy() {
        helper.destroy();
    }
}
