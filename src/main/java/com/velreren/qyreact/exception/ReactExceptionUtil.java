/*
 * Sends one exception report through ExceptionReportBuilder. The report always uses the fixed name
 * react, and the caller's name becomes the module, alongside the related url and whether the
 * throwable is a custom one.
 */
package com.velreren.qyreact.exception;

import org.velreren.basecore.exception.ExceptionReportBuilder;

/**
 * 异常上报
 */
public class ReactExceptionUtil {
    public static final String TAG_SO_LOAD_FAIL = "so_load_fail";
    public static final String TAG_BASE_BUNDLE_NO_EXIST = "base_bundle_no_exist";
    public static final String TAG_BUNDLE_DOWNLOAD_FAIL = "bundle_download_fail";

    /**
     * @param name      监控的名字
     * @param url       关联的url
     * @param throwable 捕获的异常 or 自定义的异常
     * @param custom    是否是自定义异常
     */
    public static void report(String name, String url, Throwable throwable, boolean custom) {
        // A null throwable sends nothing, so callers can pass a possibly absent exception without
        // checking it first.
        if (throwable != null) {
            ExceptionReportBuilder.create().setName("react")
                    .setModule(name)
                    .setRetryCount(4)
                    .setRange(100, 100)
                    .setUrl(url)
                    .setThrowable(throwable, custom)
                    .report();
        }
    }
}
