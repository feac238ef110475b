/*
 * Sends pingback errors to the shared exception reporter under the analytics module name, using a
 * default tag and a placeholder exception when the caller provides none.
 */
package org.velreren.android.corejar.pingback;

import android.text.TextUtils;

import org.velreren.basecore.exception.ExceptionReportBuilder;

class PingbackBizExceptionUtils {
    private static final String MODULE = "analytics";
    private static final String TAG_DEFAULT = "PingbackManager_Default";

    private PingbackBizExceptionUtils() {
    }

    static void report(String tag, String url, int range) {
        report(tag, url, new Exception(), false, range);
    }

    static void report(String tag, String url, Throwable e, boolean isCustom) {
        report(tag, url, e, isCustom, 10);
    }

    /**
     * A null e is replaced by a new Exception and isCustom is forced to false. Every report uses
     * retry count 2 and a range over 100; the four-argument form passes range 10.
     */
    static void report(String tag, String url, Throwable e, boolean isCustom, int range) {
        if (TextUtils.isEmpty(tag)) {
            tag = TAG_DEFAULT;
        }
        if (e == null) {
            e = new Exception();
            isCustom = false;
        }
        ExceptionReportBuilder.create().setName(MODULE).setRetryCount(2).setModule(tag).setRange(range, 100).setUrl(url).setThrowable(e, isCustom).report();
    }
}
