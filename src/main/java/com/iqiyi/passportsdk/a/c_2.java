package com.iqiyi.passportsdk.a;

import android.support.v4.util.Pair;

import java.util.Map;

/**
 * Client values the passport SDK sends with its requests (implemented by the app's PassportConfig):
 * a() agent type, b() platform id (ptid), c() device id, a(String) signature of a token, d() device
 * fingerprint, e() environment info, f() RSA key, g() language, h() app mode ("cn"/"tw"), i() the
 * source code, j()..m() device strings (mac, imei, android id, qyid v2), n() location, o() default
 * params, p() app code.
 */
public interface c_2 {
    String a();

    String b();

    String c();

    String a(String token);

    String d();

    String e();

    String f();

    String g();

    String h();

    String i();

    String j();

    String k();

    String l();

    String m();

    Pair<String, String> n();

    Map<String, String> o();

    String p();
}
