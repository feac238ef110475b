package com.velreren.papaqi.login;

import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.RequestExecutor;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Test HTTP client for the passport SDK: a blocking form POST whose answer goes through the
 * request's own parser to its callback. The app's PassportHttpClient is not in the build yet.
 */
public class BlockingPassportClient implements RequestExecutor {
    @Override
    @SuppressWarnings("unchecked")
    public <T> void execute(HttpRequestBuilder request) {
        try {
            StringBuilder form = new StringBuilder();
            if (request.getParams() != null) {
                for (Map.Entry<String, String> e : ((Map<String, String>) request.getParams()).entrySet()) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    body.write(b, 0, n);
                }
            }
            JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            request.getCallback().onResponse(request.getParser().convert(json));
        } catch (Exception e) {
            request.getCallback().onFailure(e);
        }
    }
}
