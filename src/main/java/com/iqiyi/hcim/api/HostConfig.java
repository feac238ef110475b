/*
 * Picks the server host for each backend service the IM client talks to. init stores the
 * application context and decides once whether the running package is one of two fixed test
 * packages, and every getter then branches on that flag. For ordinary apps the getters return a
 * fixed production host, and a few of them let a JVM system property override it; they never read
 * the stored environment. For test apps they read the environment saved in preferences through
 * getEnv and map each of its three values to a host. init must run before any getter, or the test
 * branch can never be reached.
 */
package com.iqiyi.hcim.api;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.utils.PrefUtils;

public class HostConfig {

    /**
     * Used only by getEnv; it stays null until init runs.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;

        // Any exception from the package-name check is swallowed, which leaves testApp false so
        // the getters fall back to production hosts.
        try {
            testApp = isTestApp(appContext);
        } catch (Exception ignored) {
        }
    }

    /**
     * Written only by init and read by every host getter to choose between the fixed production
     * host and the per-environment table.
     */
    private static boolean testApp = false;

    /**
     * Reads the preference on every call instead of caching it here.
     */
    public static Env getEnv() {
        return Env.parse(PrefUtils.getHostEnv(appContext));
    }

    /**
     * Compares the exact package name; a null context throws, and init catches that.
     */
    public static boolean isTestApp(Context context) {
        return TextUtils.equals(context.getPackageName(), "com.iqiyi.imapp")
                || TextUtils.equals(context.getPackageName(), "com.iqiyi.pushdemo");
    }

    public enum Env {
        PRODUCTION, QUALITY_ASSURANCE, DEVELOPMENT;

        /**
         * Any failure yields PRODUCTION: an unknown name, a lower-case name such as "production",
         * or null. The result is therefore never null, and the getters' switches never see null.
         */
        public static Env parse(String value) {
            Env result;
            try {
                result = Env.valueOf(value);
            } catch (Exception e) {
                result = PRODUCTION;
            }
            return result;
        }
    }

    public static String getImHost() {
        if (!testApp) {
            // Setting "hcim.im.host" points the client at another connector (e.g. a local one).
            return System.getProperty("hcim.im.host", "im-gateway.example");
        }

        // The default branches in these switches only act as a guard, because parse always returns
        // one of the three named constants.
        Env env = getEnv();

        switch (env) {
            case PRODUCTION:
                return "im-gateway.example";
            case QUALITY_ASSURANCE:
                return "203.0.113.1";
            case DEVELOPMENT:
                return "10.153.194.138";
            default:
                return "im-gateway.example";
        }
    }

    public static String getRlHost() {
        if (!testApp) {
            return "relay.example";
        }

        Env env = getEnv();

        switch (env) {
            case PRODUCTION:
                return "relay.example";
            case QUALITY_ASSURANCE:
                return "203.0.113.2";
            case DEVELOPMENT:
                return "10.153.194.138";
            default:
                return "relay.example";
        }
    }

    public static String getImApiHost() {
        if (!testApp) {
            // Setting "hcim.api.host" points the IM API at another host (e.g. "127.0.0.1:8080").
            return System.getProperty("hcim.api.host", "im-api.example");
        }

        Env env = getEnv();

        switch (env) {
            case PRODUCTION:
                return "im-api.example";
            case QUALITY_ASSURANCE:
                return "10.153.126.210";
            case DEVELOPMENT:
                return "10.153.126.210";
            default:
                return "im-api.example";
        }
    }

    public static String getHistHost() {
        if (!testApp) {
            return System.getProperty("hcim.api.host", "im-hist.example");
        }

        Env env = getEnv();

        switch (env) {
            case PRODUCTION:
                return "im-hist.example";
            case QUALITY_ASSURANCE:
                return "203.0.113.3";
            case DEVELOPMENT:
                return "10.153.126.209";
            default:
                return "im-hist.example";
        }
    }

    public static String getOpenAtHost() {
        // Unlike getImHost and getImApiHost, there is no system-property override here, so
        // changing this host needs a code change.
        if (!testApp) {
            return "open-at.example";
        }

        Env env = getEnv();

        switch (env) {
            case PRODUCTION:
                return "open-at.example";
            case QUALITY_ASSURANCE:
                return "10.153.136.175";
            case DEVELOPMENT:
                return "10.153.136.175";
            default:
                return "open-at.example";
        }
    }

    public static String getOpenExtHost() {
        if (!testApp) {
            return "open-ext.example";
        }

        Env env = getEnv();

        switch (env) {
            case PRODUCTION:
                return "open-ext.example";
            case QUALITY_ASSURANCE:
                return "203.0.113.1";
            case DEVELOPMENT:
                // Unlike the other entries this value carries a port, so callers must accept
                // host:port strings.
                return "10.153.126.210:8080";
            default:
                return "open-ext.example";
        }
    }

    public static String getOpenHistHost() {
        if (!testApp) {
            return "open-hist.example";
        }

        Env env = getEnv();

        switch (env) {
            case PRODUCTION:
                return "open-hist.example";
            case QUALITY_ASSURANCE:
                return "10.153.137.97";
            case DEVELOPMENT:
                return "10.153.137.97";
            default:
                return "open-hist.example";
        }
    }

    public static String getItalkConHost() {
        if (!testApp) {
            return "chat-con.example";
        }

        Env env = getEnv();

        switch (env) {
            case PRODUCTION:
                return "chat-con.example";
            case QUALITY_ASSURANCE:
                return "203.0.113.4";
            case DEVELOPMENT:
                return "203.0.113.4";
            default:
                return "chat-con.example";
        }
    }

    public static String getItalkHistHost() {
        if (!testApp) {
            return "chat-hist.example";
        }

        Env env = getEnv();

        switch (env) {
            case PRODUCTION:
                return "chat-hist.example";
            case QUALITY_ASSURANCE:
                return "203.0.113.5";
            case DEVELOPMENT:
                return "203.0.113.5";
            default:
                return "chat-hist.example";
        }
    }

    public static String getItalkApiHost() {
        if (!testApp) {
            return "chat-api.example";
        }

        Env env = getEnv();

        switch (env) {
            case PRODUCTION:
                return "chat-api.example";
            case QUALITY_ASSURANCE:
                return "203.0.113.6";
            case DEVELOPMENT:
                return "203.0.113.6";
            default:
                return "chat-api.example";
        }
    }
}
