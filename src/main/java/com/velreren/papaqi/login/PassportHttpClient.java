package com.velreren.papaqi.login;

import android.widget.Toast;

import com.velreren.papaqi.utils.ToastUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Adapts passport SDK requests onto the basecore HTTP builder, with a JSON parser and callbacks
 * that report results back to the request.
 */
public class PassportHttpClient implements com.iqiyi.passportsdk.a.a.c_2 {
    @Override
    public <T> void a(final com.iqiyi.passportsdk.a.a.a_2 request) {
        executeRequest(request, null);
    }

    private <T> void executeRequest(final com.iqiyi.passportsdk.a.a.a_2 request, String url) {
        final StringBuilder log = new StringBuilder(request.toString());
        final org.velreren.a.d.e_2<T> parser = new org.velreren.a.d.e_2<T>() {
            @Override
            public T convert(byte[] bytes, String charset) {
                JSONObject json = org.velreren.a.k.b_2.a(bytes, charset);
                return parse(json);
            }

            // A null result, whether from the A00101 code or from the request's own parser, is
            // treated as a failure in onResponse.
            @Override
            public boolean a(T t) {
                return t != null;
            }

            public T parse(JSONObject jsonObject) {
                // The log shows "err" when the body could not be turned into JSON.
                String jsonStatus = jsonObject != null ? jsonObject.toString() : "err";
                log.append(String.format("%nr_ok= %s", jsonStatus));
                com.iqiyi.passportsdk.f.b_2.a().a(log.toString());

                // Code A00101 is logged and mapped to null, so the request's success callback
                // never sees it.
                if (jsonObject != null && "A00101".equals(jsonObject.optString("code"))) {
                    com.iqiyi.passportsdk.f.b_2.a("GphoneHttpProxy", "code:A00101");
                    return null;
                } else {
                    return (T) request.f().b(jsonObject);
                }
            }
        };
        // Request type 1 means POST; every other value means GET.
        org.velreren.a.c_2.a_2 builder = new org.velreren.a.c_2.a_2<T>()
                .a(request.c() == 1 ? org.velreren.a.c_2.c_3.POST : org.velreren.a.c_2.c_3.GET)
                .a(request.b()).a(parser);

        if (request.k()) {
            builder.b();
        }

        if (request.i() > 0) {
            builder.d(request.i());
        }

        if (request.j() > 0) {
            // The same value is passed for all three timeout arguments.
            builder.a(request.j(), request.j(), request.j());
        }

        if (request.l() != null) {
            Map<String, Object> extraParams = request.l();
            org.velreren.a.i.a_2.a_3 multiPart = new org.velreren.a.i.a_2.a_3();
            // Null values are skipped. Files are sent as file parts named by the file name, and
            // everything else is sent as its toString() text.
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }

                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    multiPart.a(entry.getKey(), file.getName(), file);
                } else {
                    multiPart.a(entry.getKey(), entry.getValue().toString());
                }
            }
            builder.a(multiPart.a());
        }

        if (request.e() != null) {
            // Raw entry types are used, so keys and values that are not strings fail at the cast.
            for (Map.Entry header : (Set<Map.Entry>) request.e().entrySet()) {
                builder.a((String) header.getKey(), (String) header.getValue());
            }
        }

        if (request.d() != null) {
            for (Map.Entry param : (Set<Map.Entry>) request.d().entrySet()) {
                builder.b((String) param.getKey(), (String) param.getValue());
            }
        }

        org.velreren.a.c.b_2<T> callback = new org.velreren.a.c.b_2<T>() {
            @Override
            public void onResponse(T t) {
                if (request.g() != null) {
                    if (parser.a(t)) {
                        request.g().b(t);
                    } else {
                        // Passes null on to the error path, which then skips the SSL toast and
                        // logs "onErrorResponse".
                        onErrorResponse(null);
                    }
                }
            }

            @Override
            public void onErrorResponse(org.velreren.a.g.b_2 e) {
                if (request.g() != null) {
                    request.g().a(e);
                }
                //网络异常Toast提示
                if(e != null && (e.toString().contains("SSL") || e.toString().contains("ssl"))){
                    ToastUtils.showToast(com.iqiyi.passportsdk.a_2.a(),"网络异常",Toast.LENGTH_LONG);
                }

                String status = e != null ? e.toString() : "onErrorResponse";
                log.append(String.format("%nr_err= %s", status));
                com.iqiyi.passportsdk.f.b_2.a().a(log.toString());

            }
        };

        builder.a(request.h()).a(callback);
    }
}
