/*
 * Gives one shared PrefsStore backed by the "im_common_pref" file, created by the holder class on
 * the first getInstance call.
 */
package com.iqiyi.x_imsdk.core.prefs;

/**
 * 通用参数存储
 */
public class CommonPrefs extends PrefsStore {

    private  CommonPrefs(String prefsName) {
        super(prefsName);
    }

    public static CommonPrefs getInstance(){
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static CommonPrefs instance = new CommonPrefs("im_common_pref");
    }

}
