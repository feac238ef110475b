package org.velreren.video.router.builder;

import android.text.TextUtils;

import org.velreren.video.router.router.ActivityRouter;
import org.velreren.video.router.utils.UrlUtils;

public class ActivityRouteRuleBuilder {

    /** A route of the table is an "iqiyi://" url with a host, e.g. "iqiyi://router/passport". */
    public static boolean isActivityRuleValide(String rule) {
        return ActivityRouter.DEFAULT_SCHEME.equals(UrlUtils.getScheme(rule))
                && !TextUtils.isEmpty(UrlUtils.getHost(rule));
    }
}
