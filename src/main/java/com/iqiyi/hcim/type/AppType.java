/*
 * Lists the host apps the SDK can run in, each with a package name and a lower-case code returned
 * by toString. Several constants share one package name, so getPackageName cannot tell them apart.
 */
package com.iqiyi.hcim.type;

public enum AppType {
    PAOPAO("com.velreren.video"),
    HOTCHAT("com.iqiyi.hotchat"),
    TOUTIAO("com.iqiyi.toutiao"),
    QIXIU("com.iqiyi.qixiu"),
    ITALK("com.velreren.qim"),
    MIHO("com.iqiyi.miho"),
    /**
     * DANMU and FANGYING report short codes instead of their lower-cased names.
     */
    DANMU("com.velreren.video") {
        @Override
        public String toString() {
            return "dm";
        }
    },
    FANGYING("com.velreren.video") {
        @Override
        public String toString() {
            return "fyt";
        }
    };

    private final String mPackageName;

    AppType(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }

    @Deprecated
    public String realName() {
        return toString();
    }

    /**
     * Any unknown or null input falls back to PAOPAO. Because "dm" and "fyt" are not constant
     * names, nameOf(DANMU.toString()) also returns PAOPAO.
     */
    public static AppType nameOf(String type) {
        AppType result;
        try {
            result = AppType.valueOf(type.toUpperCase());
        } catch (Exception e) {
            result = AppType.PAOPAO;
        }
        return result;
    }
}
