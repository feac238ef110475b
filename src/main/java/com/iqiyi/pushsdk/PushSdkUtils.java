/*
 * Decides which vendor push channel this device should use. Huawei is chosen when a cached flag
 * allows it; on the first call, that flag is derived from the EMUI version read from a system
 * property. Otherwise OPPO is chosen when both the brand and the OPPO SDK agree, and otherwise the
 * Xiaomi code is the fallback. The Huawei decision is written to PushPreferences once and then
 * reused.
 */
package com.iqiyi.pushsdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/** 
 * push相关获取设备信息工具类
 * 
 */
public class PushSdkUtils {
	private static String pushType = null;
	private static String cachedVersion = null;

	private static String emptyString = "";

	/**
	 * 获取push类型
	 * 
	 * @param context
	 * @return 4:小米PUSH 	 5:华为push 	6:oppo push
	 */
	public static String getPushType(Context context) {
		String type;
		// Order matters: Huawei is tested first, so it wins on any device whose flag is true, and
		// OPPO is considered only after that.
		if (isHuaweiPushEnabled(context)) {
			type = "5";
		} else if (isOppoPush(context)) {
			type = "6";
		} else {
			type = "4";
		}
		return type;
	}

	/**
	 * 获取当前push类型
	 *
	 * @param context
	 * @return 4:小米PUSH 	 5:华为push 	6:oppo push
	 */
	public static String getCurrentPushType(Context context) {
		return getPushType(context);
	}

	/**
	 * 判断当前手机是否是Oppo手机并且支持oppo push服务
	 * @param context
	 * @return
	 */

	public static boolean isOppoPush(Context context) {
		// The brand is upper-cased so that "oppo" or "Oppo" also match, and the SDK support query
		// runs only for that brand.
		if (Build.BRAND.toUpperCase().equals("OPPO") && com.coloros.mcssdk.PushManager.isSupportPush(context))
			return true;

		return false;

	}

	public static boolean isHuaweiPushEnabled(Context context){
		boolean result = true;
		// Once stored, the flag is reused as is, so a later system update does not change the
		// choice unless the key is cleared.
		if (PushPreferences.getPreferences(context).contains("KEY_SHOW_USE_HUAWEI_PUSH")) {
			result = PushPreferences.getBoolean(context, "KEY_SHOW_USE_HUAWEI_PUSH", false);
		} else {
			// Non-EMUI devices read -1 and store false; a version of "4.1" or higher stores true,
			// while "3.1" stores false.
			if (getEmuiVersion() >= 4.1f){
				PushPreferences.putBoolean(context, "KEY_SHOW_USE_HUAWEI_PUSH", true);
				result = true;
			} else {
				PushPreferences.putBoolean(context, "KEY_SHOW_USE_HUAWEI_PUSH", false);
				result = false;
			}
		}
		return result;
	}


	/**
	 * get the EMUI version
	 *
	 * @return version, such as 2.3, 3.0
	 */
	public static float getEmuiVersion() {
		float emuiVersion = -1;
		Class<?> cls = null;
		String key = "ro.build.version.emui";
		String version;
		try {
			cls = Class.forName("android.os.SystemProperties");
			Method methodget = cls.getDeclaredMethod("get", String.class);
			version = (String) methodget.invoke(cls, key);
			Log.d("PushSdkUtils", "get EMUI version is:" +version);
			if (!TextUtils.isEmpty(version)){
				if (version.contains("EmotionUI")){
					emuiVersion = 0.0f;
				}
				// Keeps only digits and dots, then uses the first two numeric parts:
				// "EmotionUI_4.1.1" becomes "4.1.1", then "4.1", parsed as 4.1. A single part such
				// as "5" gives 5.0.
				String regEx = "[^.\\d]";
				String eString = version.replaceAll(regEx,"");
				if (eString != null && eString.length() > 0) {
					String[] eStrings = eString.split("\\.");
					if (eStrings != null && eStrings.length > 0) {
						if (eStrings.length == 1){
							emuiVersion =  Float.parseFloat(eStrings[0]);
						} else {
							String fString = eStrings[0] + "." + eStrings[1];
							emuiVersion = Float.parseFloat(fString);
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			Log.d("PushSdkUtils"," getEmuiVersion wrong, ClassNotFoundException");
		}catch (LinkageError e) {
			Log.d("PushSdkUtils"," getEmuiVersion wrong, LinkageError");
		} catch (NoSuchMethodException e) {
			Log.d("PushSdkUtils"," getEmuiVersion wrong, NoSuchMethodException");
		} catch (NullPointerException e) {
			Log.d("PushSdkUtils"," getEmuiVersion wrong, NullPointerException");
		} catch (NumberFormatException e){
			// A parse failure returns whatever was set so far: -1, or 0.0 when the string
			// contained EmotionUI.
			Log.d("PushSdkUtils"," getEmuiVersion wrong, NumberFormatException");
		} catch (Exception e) {
			Log.d("PushSdkUtils"," getEmuiVersion wrong");
		}
		return emuiVersion ;
	}
}
