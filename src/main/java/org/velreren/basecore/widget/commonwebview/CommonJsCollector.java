/*
 * Receives script errors and page-load timing reports from a WebView's JavaScript bridge and
 * forwards them. jserror hands errors straight to ErrorReporter. jstiming goes through
 * reportTiming, which samples the call and checks the page host. It then has buildTimingArray turn
 * raw navigation timestamps into durations, which isPlausibleTiming checks. Finally it posts the
 * result with OkHttp to the address from buildQosUrl. The static sampleRate and allowedHosts are
 * shared by every instance, and allowedHosts must be assigned before any timing report arrives.
 */
package org.velreren.basecore.widget.commonwebview;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.AppUtils;
import org.velreren.basecore.utils.DeviceUtils;
import org.velreren.basecore.utils.ErrorReporter;
import org.velreren.basecore.utils.NetworkUtils;

public class CommonJsCollector {
    /**
     * Chance that one timing report is sent. reportTiming goes on when nextDouble() is at most
     * this value, so 0.2 lets about one call in five through, and 1 lets every call through.
     */
    public static double sampleRate = 0.2d;
    /**
     * Hosts whose pages may be reported, shared by all instances. It starts null, and while it is
     * null the contains call in reportTiming throws and the catch there drops the report without a
     * trace.
     */
    public static Set<String> allowedHosts = null;
    private Context context = null;
    private OkHttpClient httpClient = new OkHttpClient();
    private Random random = null;

    public CommonJsCollector(Context context) {
        this.context = context;
        this.random = new Random();
    }

    /**
     * Called from page script. The location is folded into one string for ErrorReporter: uri
     * "a.html", line "12" and col "5" become "uri = a.html: line12, col5". The arguments stay
     * strings and are never parsed.
     */
    @JavascriptInterface
    public void jserror(String s_msg, String s_uri, String s_line, String s_col, String stack) {
        DebugLog.log("CommonJSCollector", "js error occured. msg = ", s_msg, ", uri = ", s_uri, ": line", s_line, ", col", s_col, ", stack = ", stack);
        ErrorReporter.report(s_msg, stack, "uri = " + s_uri + ": line" + s_line + ", col" + s_col);
    }

    /**
     * Called from page script with the page URL and a JSON text of navigation timestamps. It
     * returns at once, because any upload happens later on another thread.
     */
    @JavascriptInterface
    public void jstiming(String url, String timing) {
        DebugLog.log("CommonJSCollector", "jscollector: url = ", url, ", timing = ", timing);
        reportTiming(url, timing);
    }

    // Only a random sample of the timings, for allowed hosts, is sent
    private void reportTiming(final String url, final String timing) {
        // The sampling draw happens on the calling thread before any parsing, so calls that are
        // not sampled do no JSON or network work.
        if (this.httpClient != null && this.context != null && this.random != null && this.random.nextDouble() <= sampleRate) {
            new Thread() {
                public void run() {
                    try {
                        Uri uri = Uri.parse(url);
                        // Only an exact match of the parsed host passes, so a subdomain of an
                        // allowed host is not reported.
                        if (CommonJsCollector.allowedHosts.contains(uri.getHost())) {
                            JSONArray jsonArray = CommonJsCollector.this.buildTimingArray(timing, url);
                            // A null array means at least one duration fell outside the accepted
                            // range, and nothing is sent.
                            if (jsonArray != null) {
                                // The JSON text is appended after msg= as it is, without form
                                // encoding; only the url field inside it was encoded by
                                // buildTimingArray.
                                RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "msg=" + jsonArray.toString());
                                String quaUrl = CommonJsCollector.this.buildQosUrl();
                                // enqueue runs the request on OkHttp's own threads, and both
                                // callbacks are empty, so neither a failure nor the server's
                                // answer has any effect.
                                CommonJsCollector.this.httpClient.newCall(new Request.Builder().url(quaUrl).post(body).build()).enqueue(new Callback() {
                                    public void onFailure(Call call, IOException e) {
                                    }

                                    public void onResponse(Call call, Response response) {
                                    }
                                });
                                return;
                            }
                            return;
                        }
                    } catch (Throwable t) {
                    }
                }
            }.start();
        }
    }

    /**
     * Each duration is the difference of two timestamps from the timing JSON: navigationStart 1000
     * and loadEventEnd 3500 give total_tm 2500. A missing key or unparsable text throws
     * JSONException, which the thread's catch discards. Returns a one-element array, or null when
     * isPlausibleTiming rejects any of the fourteen values.
     */
    private JSONArray buildTimingArray(String timing, String url) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = new JSONObject(timing);
        long total_tm = jsonObject.getLong("loadEventEnd") - jsonObject.getLong("navigationStart");
        long dns_tm = jsonObject.getLong("domainLookupEnd") - jsonObject.getLong("domainLookupStart");
        long tcpconn_tm = jsonObject.getLong("connectEnd") - jsonObject.getLong("connectStart");
        long req_tm = jsonObject.getLong("responseStart") - jsonObject.getLong("requestStart");
        long resp_tm = jsonObject.getLong("responseEnd") - jsonObject.getLong("responseStart");
        long dom_tm = jsonObject.getLong("domComplete") - jsonObject.getLong("domInteractive");
        long ws_tm = jsonObject.getLong("responseStart") - jsonObject.getLong("navigationStart");
        long dl_tm = jsonObject.getLong("domLoading") - jsonObject.getLong("navigationStart");
        long di_tm = jsonObject.getLong("domInteractive") - jsonObject.getLong("navigationStart");
        long cs_tm = jsonObject.getLong("domContentLoadedEventStart") - jsonObject.getLong("navigationStart");
        long ce_tm = jsonObject.getLong("domContentLoadedEventEnd") - jsonObject.getLong("navigationStart");
        long dc_tm = jsonObject.getLong("domComplete") - jsonObject.getLong("navigationStart");
        long ls_tm = jsonObject.getLong("loadEventStart") - jsonObject.getLong("navigationStart");
        long le_tm = jsonObject.getLong("loadEventEnd") - jsonObject.getLong("navigationStart");
        JSONArray jsonArray = null;
        if (isPlausibleTiming(new long[]{total_tm, dns_tm, tcpconn_tm, req_tm, resp_tm, dom_tm, ws_tm, dl_tm, di_tm, cs_tm, ce_tm, dc_tm, ls_tm, le_tm})) {
            JSONObject jsonTiming = new JSONObject();
            Uri uri = Uri.parse(url);
            jsonTiming.put("total_tm", String.valueOf(total_tm));
            jsonTiming.put("dns_tm", String.valueOf(dns_tm));
            jsonTiming.put("tcpconn_tm", String.valueOf(tcpconn_tm));
            jsonTiming.put("req_tm", String.valueOf(req_tm));
            jsonTiming.put("resp_tm", String.valueOf(resp_tm));
            jsonTiming.put("dom_tm", String.valueOf(dom_tm));
            jsonTiming.put("ws_tm", String.valueOf(ws_tm));
            jsonTiming.put("dl_tm", String.valueOf(dl_tm));
            jsonTiming.put("di_tm", String.valueOf(di_tm));
            jsonTiming.put("cs_tm", String.valueOf(cs_tm));
            jsonTiming.put("ce_tm", String.valueOf(ce_tm));
            jsonTiming.put("dc_tm", String.valueOf(dc_tm));
            jsonTiming.put("ls_tm", String.valueOf(ls_tm));
            jsonTiming.put("le_tm", String.valueOf(le_tm));
            // A fixed tag, also sent as apptt in the query that buildQosUrl builds.
            jsonTiming.put("apptt", "3");
            // The durations go in as strings. The URL is encoded with UTF-8, while host and path
            // go in as Uri returns them.
            jsonTiming.put("url", URLEncoder.encode(url, "UTF-8"));
            jsonTiming.put("host", uri.getHost());
            jsonTiming.put("path", uri.getEncodedPath());
            jsonArray = new JSONArray();
            jsonArray.put(jsonTiming);
        }
        return jsonArray;
    }

    /**
     * Builds the upload address from a fixed base and query plus device details: app version name,
     * OS version, UTF-8 encoded Build.BRAND and Build.MODEL, and network type. Version, OS and
     * network type are appended without encoding.
     */
    private String buildQosUrl() throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("http://").append("collector.example").append("/v5/mbd/qos_http?p1=2_22_222&apptt=3").append("&v=").append(AppUtils.getVersionName(this.context)).append("&os=").append(DeviceUtils.getOsVersion()).append("&brand=").append(URLEncoder.encode(Build.BRAND, "UTF-8")).append("&ua_model=").append(URLEncoder.encode(Build.MODEL, "UTF-8")).append("&net_work=").append(NetworkUtils.getNetworkType(this.context));
        return sb.toString();
    }

    // Every value must lie between 0 and 20000 ms
    private boolean isPlausibleTiming(long[] numbers) {
        // Stops at the first value out of range: {5, -3, 40} returns false at index 1, and an
        // empty array returns true.
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] < 0 || numbers[i] > 20000) {
                return false;
            }
        }
        return true;
    }
}
