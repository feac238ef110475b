/*
 * Supplies the passport SDK's client values: fixed platform identifiers and constants, device
 * identifiers read through the app context, locale settings, default request parameters, a token
 * signature and fingerprint data. Device and locale values are forwarded to app utilities using
 * ContextHolder.appContext. The two fingerprint values come from the fingerprint module, queried
 * by request code.
 */
package com.velreren.papaqi.login;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.velreren.Protect;

import java.util.Map;

import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;

public class PassportConfig implements com.iqiyi.passportsdk.a.ClientValues {
    @Override
    public String getAgentType() {
        return String.valueOf(6);
    }

    @Override
    public String getPtid() {
        // Built only from constant segments, so the same 20-character string is returned on every
        // call.
        return new StringBuilder().append("02").append("02").append("300").append("101").append("00").append("00")
                .append("000000").toString();
    }

    /**
     * Falls back to getQyidV2() when the primary id is null or empty.
     */
    @Override
    public String getDeviceId() {
        String qiyiId = org.velreren.context.device.DeviceIdUtils.getQiyiId(org.velreren.context.ContextHolder.appContext);
        if (TextUtils.isEmpty(qiyiId)) {
            return getQyidV2();
        }
        return qiyiId;
    }


    @Override
    public String sign(String token) {
        // Starts empty so a failed signing returns "" rather than null.
        String signature = "";
        try {
            signature = Protect.getQdsc(com.iqiyi.passportsdk.PassportManager.getContext(), token);
        } catch (Error error) {
            error.printStackTrace();
        }
        return signature;
    }

    @Override public String getDfp() {
        // Request code 101 asks the fingerprint module for a value synchronously, and the reply is
        // cast to String.
        FingerPrintExBean result = new FingerPrintExBean(101);
        result.context = org.velreren.context.ContextHolder.appContext;
        return (String) org.velreren.video.module.icommunication.ModuleManager.getInstance().getFingerprintModule().getMessage(result);
    }

    @Override
    public String getEnvInfo() {
        // Same lookup as getDfp, but with request code 103.
        FingerPrintExBean result = new FingerPrintExBean(103);
        result.context = org.velreren.context.ContextHolder.appContext;
        return (String) org.velreren.video.module.icommunication.ModuleManager.getInstance().getFingerprintModule().getMessage(result);
    }

    @Override
    public String f() {
        return "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
    }

    @Override
    public String getLang() {
        return org.velreren.context.locale.LocaleManager.getLanguageCode();
    }

    @Override
    public String getAppLm() {
        return org.velreren.context.locale.LocaleManager.isTaiwanMode() ? "tw" : "cn";
    }

    @Override
    public Pair<String, String> getLocation() {
        // No location is supplied; both parts of the pair are empty strings.
        return new Pair<>("", "");
    }

    @Override
    public Map<String, String> getDefaultParams() {
        return org.velreren.context.device.WscParams.buildWscParams(org.velreren.context.ContextHolder.appContext);
    }

    @Override
    public String getUnionApp() {
        return "036";
    }

    @Override
    public String i() {
        return "2_22_226";
    }

    @Override
    public String getMacAddress() {
        return org.velreren.context.DeviceInfo.getMacAddr(org.velreren.context.ContextHolder.appContext);
    }

    @Override
    public String getImei() {
        return org.velreren.context.DeviceInfo.getImei(org.velreren.context.ContextHolder.appContext);
    }

    @Override
    public String getOpenUdid() {
        return org.velreren.context.DeviceInfo.getOpenUdid(org.velreren.context.ContextHolder.appContext);
    }

    @Override
    public String getQyidV2() {
        // Also serves as the fallback for getDeviceId when the primary id is empty.
        return org.velreren.context.device.DeviceIdUtils.getDeviceId(org.velreren.context.ContextHolder.appContext);
    }
}
