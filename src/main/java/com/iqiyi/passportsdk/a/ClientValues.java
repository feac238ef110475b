package com.iqiyi.passportsdk.a;

import android.support.v4.util.Pair;

import java.util.Map;

/**
 * Client values the passport SDK sends with its requests (implemented by the app's PassportConfig):
 * agent type, platform id (ptid), device id, signature of a token, device fingerprint, environment
 * info, f() RSA key, language, app mode ("cn"/"tw"), i() the source code, device strings (mac, imei,
 * android id, qyid v2), location, default params, app code.
 */
public interface ClientValues {
    String getAgentType();

    String getPtid();

    String getDeviceId();

    String sign(String token);

    String getDfp();

    String getEnvInfo();

    String f();

    String getLang();

    String getAppLm();

    String i();

    String getMacAddress();

    String getImei();

    String getOpenUdid();

    String getQyidV2();

    Pair<String, String> getLocation();

    Map<String, String> getDefaultParams();

    String getUnionApp();
}
