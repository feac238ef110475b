package org.velreren.video.router.router;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Map;

import org.velreren.video.router.annotation.RouterMap;
import org.velreren.video.router.utils.RouterLog;

/**
 * The route table of the app: each activity of the manifest that carries a @RouterMap, under its
 * route.
 */
public class AnnotatedRouterTable implements IRouterTableInitializer {
    private final Context context;

    public AnnotatedRouterTable(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initRouterTable(Map<String, Class<? extends Activity>> table) {
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (activities == null) {
            return;
        }
        for (ActivityInfo info : activities) {
            try {
                Class<?> activity = Class.forName(info.name, false, context.getClassLoader());
                RouterMap route = activity.getAnnotation(RouterMap.class);
                if (route != null && Activity.class.isAssignableFrom(activity)) {
                    table.put(route.value(), (Class<? extends Activity>) activity);
                }
            } catch (Throwable e) {
                RouterLog.e("AnnotatedRouterTable can't read %s: %s", info.name, e);
            }
        }
    }
}
