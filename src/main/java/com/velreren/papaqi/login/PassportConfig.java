package com.velreren.papaqi.login;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.velreren.Protect;

import java.util.Map;

import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;

/**
 * Static values and device identifiers handed to the passport SDK.
 */
public class PassportConfig implements com.iqiyi.passportsdk.a.c_2 {
    @Override
    public String a() {
        return String.valueOf(6);
    }

    @Override
    public String b() {
        return new StringBuilder().append("02").append("02").append("300").append("101").append("00").append("00")
                .append("000000").toString();
    }

    /**
     * Falls back to m() when the primary id is null or empty.
     */
    @Override
    public String c() {
        String qiyiId = org.velreren.context.b_2.g(org.velreren.context.b_2.a);
        if (TextUtils.isEmpty(qiyiId)) {
            return m();
        }
        return qiyiId;
    }


    /**
     * Returns "" if the native signer throws an Error. Only Errors are caught here, not
     * Exceptions.
     */
    @Override
    public String a(String token) {
        String signature = "";
        try {
            signature = Protect.getQdsc(com.iqiyi.passportsdk.a_2.a(), token);
        } catch (Error error) {
            error.printStackTrace();
        }
        return signature;
    }

    /**
     * Fingerprint request code 101 returns the value as a String.
     */
    @Override public String d() {
        FingerPrintExBean result = new FingerPrintExBean(101);
        result.a = org.velreren.context.b_2.a;
        return (String) org.velreren.video.module.icommunication.e_2.a().g().b(result);
    }

    /**
     * Fingerprint request code 103 returns the value as a String.
     */
    @Override
    public String e() {
        FingerPrintExBean result = new FingerPrintExBean(103);
        result.a = org.velreren.context.b_2.a;
        return (String) org.velreren.video.module.icommunication.e_2.a().g().b(result);
    }

    @Override
    public String f() {
        return "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
    }

    @Override
    public String g() {
        return org.velreren.context.b.b_2.c();
    }

    @Override
    public String h() {
        // "tw" when the context flag is set, otherwise "cn".
        return org.velreren.context.b.b_2.a() ? "tw" : "cn";
    }

    @Override
    public Pair<String, String> n() {
        return new Pair<>("", "");
    }

    @Override
    public Map<String, String> o() {
        return org.velreren.context.c.d_2.a(org.velreren.context.b_2.a);
    }

    @Override
    public String p() {
        return "036";
    }

    @Override
    public String i() {
        return "2_22_226";
    }

    @Override
    public String j() {
        return org.velreren.context.b_2.d(org.velreren.context.b_2.a);
    }

    @Override
    public String k() {
        return org.velreren.context.b_2.f(org.velreren.context.b_2.a);
    }

    @Override
    public String l() {
        return org.velreren.context.b_2.i(org.velreren.context.b_2.a);
    }

    @Override
    public String m() {
        return org.velreren.context.c.b_2.a(org.velreren.context.b_2.a);
    }
}
