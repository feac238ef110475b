/*
 * Sends form or JSON POST requests to one service endpoint. The domain part of the URL template is
 * filled once, at construction, from the configured service name. The host is resolved again on
 * every call, so the system property can redirect requests at run time. Each call appends the
 * action as the last path part and adds the version parameter.
 */
package com.iqiyi.hcim.api;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.http.HttpClient;

class ApiClient {
    private final String urlTemplate;

    private final String host;
    private final String version;
    private final String domain;

    ApiClient(String urlTemplate, String host, String version) {
        this.host = host;
        this.version = version;
        this.domain = ImSdk.INSTANCE.getConfig().getServiceName();
        this.urlTemplate = urlTemplate.replace("@path(domain)", this.domain);
    }

    JSONObject request(String action, Bundle bundle) {
        // The caller's bundle is changed in place, and every request carries the version given at
        // construction.
        bundle.putString("version", version);
        String url = resolveUrl() + action;

        return HttpClient.performPostRequest(url, bundle);
    }

    JSONObject requestWithBody(String action, Bundle bundle, String body) {
        bundle.putString("version", version);

        String url = resolveUrl() + action;
        return HttpClient.performPostJsonRequest(url, bundle, body);
    }

    private String resolveUrl() {
        // Setting "hcim.api.host" points these calls at another host, as it does the IM API.
        String host = System.getProperty("hcim.api.host", this.host);
        String url = urlTemplate.replace("@host()", host);
        return NetworkUtils.isIpAddress(host) ? url.replace("https", "http") : url;
    }

    static JSONObject parseJson(String json) {
        JSONObject jsonObject;
        try {
            // Malformed text gives an empty object instead of an exception, so fromJson callers
            // see no fields.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}
