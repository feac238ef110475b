/*
 * Collects shared constants: URL prefixes for files on storage and in assets, the bundle file name
 * for each business id built from that id's name, and storage keys and platform ids.
 */
package com.velreren.qyreact.core;

public class QYReactConstants {

    //SDCARD: FULL_URL_SDCARD ='file://'
    public static final String FILE_PREFIX = "file://";
    //ASSETS:FULL_URL_ASSETS = 'assets://'
    public static final String ASSETS_PREFIX = "assets://";

    /**
     * Appended to a BizId name to make a bundle file name; for example BizId.rnpaopao.name() is
     * "rnpaopao", which gives BUNDLE_PAOPAO = "rnpaopao.bundle".
     */
    public static final String BUNDLE_SUFFIX = ".bundle";

    public static final int CRASH_LIMIT = 1;

    public static final String KEY_BASE = BizId.base.name();
    public static final String KEY_PAOPAO = BizId.rnpaopao.name();
    public static final String KEY_COMIC = BizId.rncomic.name();
    public static final String KEY_MALL = BizId.rnmall.name();
    public static final String KEY_BASELINE = BizId.rnbaseline.name();
    public static final String KEY_ACTIVITYCENTER = BizId.rnactivitycenter.name();
    public static final String KEY_GAMELIVE = BizId.rngamelive.name();
    public static final String KEY_BASELINE_WEB = BizId.rnbaseline4web.name();
    public static final String KEY_CARD_V3 = BizId.rncardv3.name();

    public static final String BUNDLE_PAOPAO = KEY_PAOPAO + BUNDLE_SUFFIX;
    public static final String BUNDLE_COMIC = KEY_COMIC + BUNDLE_SUFFIX;
    public static final String BUNDLE_MALL = KEY_MALL + BUNDLE_SUFFIX;
    public static final String BUNDLE_BASELINE = KEY_BASELINE + BUNDLE_SUFFIX;
    public static final String BUNDLE_ACTIVITYCENTER = KEY_ACTIVITYCENTER + BUNDLE_SUFFIX;
    public static final String BUNDLE_GAMELIVE = KEY_GAMELIVE + BUNDLE_SUFFIX;
    /**
     * Unlike the others, this name ends in ".js" rather than BUNDLE_SUFFIX, so the file named is
     * "rnbaseline4web.js".
     */
    public static final String BUNDLE_BASELINE_WEB = KEY_BASELINE_WEB + ".js";
    public static final String BUNDLE_CARD_V3 = KEY_CARD_V3 + BUNDLE_SUFFIX;
    public static final String BUNDLE_BASE = KEY_BASE + BUNDLE_SUFFIX;
    /**
     * BUNDLE_MIHO and BUNDLE_LIGHTNING read BizId directly because no KEY_ constant exists for
     * those ids.
     */
    public static final String BUNDLE_MIHO = BizId.rnmiho.name() + BUNDLE_SUFFIX;
    public static final String BUNDLE_LIGHTNING = BizId.rnlightning.name() + BUNDLE_SUFFIX;
    public static final String RN_CRASH_KEY = "rncrash";
    /**
     * rn子模板sp键
     */
    public static final String RN_APP_VERSION = "rn_app_version";
    /**
     * pps
     */
    public static final String PLATFORM_ID_PPS = "5";
    /**
     * baseline
     */
    public static final String PLATFORM_ID_BASELINE = "10";

    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private QYReactConstants() {
    }
}
