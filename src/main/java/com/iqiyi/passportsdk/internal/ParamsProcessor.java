package com.iqiyi.passportsdk.internal;

import com.iqiyi.passportsdk.PassportManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs passport requests: the sorted params (or the url's query) joined as "k=v|k=v" are signed
 * by the host (its client values' sign(String)), and the signature is sent as "qd_sc".
 */
public final class ParamsProcessor {
    private ParamsProcessor() {
    }

    private static String sign(String text) {
        com.iqiyi.passportsdk.a.ClientValues config = PassportManager.getClientValues();
        return config == null ? "" : config.sign(text);
    }

    public static void processParams(TreeMap<String, String> params) {
        params.remove("qd_sc");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('|');
        }
        params.put("qd_sc", sign(sb.toString()));
    }

    public static String processUrl(String url) {
        int q = url.indexOf('?');
        String query = q < 0 ? "" : url.substring(q + 1);
        while (query.endsWith("&")) {
            query = query.substring(0, query.length() - 1);
            url = url.substring(0, url.length() - 1);
        }
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                sorted.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        processParams(sorted);
        return url + (q < 0 ? "?" : "&") + "qd_sc=" + sorted.get("qd_sc");
    }
}
