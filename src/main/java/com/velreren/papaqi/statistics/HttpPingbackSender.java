/*
 * Sends pingback parameters as HTTP GET requests on a fixed thread pool without waiting for a
 * result. sendGet encodes an ordered parameter map into a query string and hands the URL to
 * submitRequest, which queues a RequestTask and records its Future under the calling Context.
 * RequestTask performs a single GET with 20-second timeouts; the outcome is only logged, and
 * nothing retries or reports back to the caller.
 */
package com.velreren.papaqi.statistics;

import android.content.Context;

import com.velreren.papaqi.utils.AppLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpPingbackSender {
    /**
     * Gates the extra debug logging of parameters and URLs.
     */
    private static final boolean DEBUG = AppLogger.isDebugBuild();

    /**
     * Weak keys and weak references, so this bookkeeping keeps neither a Context nor a finished
     * Future alive.
     */
    private final Map<Context, List<WeakReference<Future<?>>>> pendingRequests = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
    /**
     * One thread per processor: on 8 cores up to 8 requests run at once and the rest wait in the
     * queue.
     */
    private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    public void sendGet(
            final Context context,
            final String url,
            final LinkedHashMap<String, String> params, boolean isTablePingback) {
        // Pairs are added in map order, so the query string follows the LinkedHashMap's insertion
        // order.
        List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            lparams.add(new BasicNameValuePair(e.getKey(),
                    e.getValue()));
        }
        if (DEBUG) {
            AppLogger.logDebug("HttpRequestTask", "lparams:", lparams);
        }
        // Encoded as UTF-8 form fields after a literal "?", so url is taken as having no query of
        // its own; for example {a=1, b="x y"} gives url?a=1&b=x+y.
        String requestUrl = url + "?"
                + URLEncodedUtils.format(lparams, "UTF-8");
        if (DEBUG) {
            // Only the length is logged here, not the URL.
            AppLogger.logDebug("HttpRequestTask" , "url:", requestUrl.length());
        }
        submitRequest(requestUrl, context, isTablePingback);
    }


    protected void submitRequest(String requestUrl, Context context, boolean isTablePingback) {
        if (DEBUG) {
            AppLogger.logDebug("StatisticPost", "requestUrl ", requestUrl);
        }
        Future<?> task = executor.submit(new RequestTask(requestUrl, isTablePingback));
        // With a null context the request still runs but is not tracked.
        if (context != null) {
            List<WeakReference<Future<?>>> contextRequests;
            contextRequests = pendingRequests.get(context);
            if (contextRequests == null) {
                contextRequests = new LinkedList<WeakReference<Future<?>>>();
                pendingRequests.put(context, contextRequests);
            }
            contextRequests.add(new WeakReference<Future<?>>(task));
        }
    }

    class RequestTask implements Runnable {

        private String url;
        private final boolean isTablePingback;

        public RequestTask(String url, boolean isTablePingback) {
            this.isTablePingback = isTablePingback;
            this.url = url;
        }

        @Override
        public void run() {

            // A thread already interrupted makes no request and is logged as a failure.
            if (!Thread.currentThread().isInterrupted()) {
                try {
                    AppLogger.logDebug("HttpRequestTask", "----->发送请求等待服务器响应·····");
                    if (!Thread.currentThread().isInterrupted()) {
                        doGet();
                    } else {
                        notifyStatus(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logDebug("HttpRequestTask", "投递失败 Exception:");
                    notifyStatus(false);
                }
            } else {
                AppLogger.logDebug("HttpRequestTask", "----->请求线程被打断 ");
                notifyStatus(false);
            }
        }

        /**
         * Every path returns true; success or failure is visible only through notifyStatus.
         */
        private boolean doGet() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                connection.setRequestProperty("Charset", "UTF-8");
                // Connect and read each time out after 20 seconds.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20 * 1000);
                int code = connection.getResponseCode();
                AppLogger.logInfo("HttpRequestTask","response code:", code, ",tablePingback:", isTablePingback, "lenght:", url.length());
                AppLogger.logDebug("HttpRequestTask", "StatisticPost doGet response code:", code, ",url = ", url);
                // Any 2xx code, such as 204, counts as success.
                if (code >= 200 && code < 300) {
                    AppLogger.logDebug("HttpRequestTask", "----->服务器已响应请求,投递成功·····");
                    notifyStatus(true);
                } else {
                    AppLogger.logError("HttpRequestTask", "doGet error");
                    notifyStatus(false);
                    // For other codes the error body is read only to be logged; an exception while
                    // reading falls to the catch below, which reports failure again.
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    AppLogger.logDebug("HttpRequestTask", "错误码 = ", sb.toString());
                }
                return true;
            } catch (Exception e) {
                AppLogger.logDebug("HttpRequestTask", "----->请求异常·····");
                notifyStatus(false);
                e.printStackTrace();
                return true;
            } finally {
                // The connection is always released, and a failure while disconnecting is only
                // printed.
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }

        /**
         * Only logs the outcome; no caller is notified.
         */
        private void notifyStatus(boolean success) {
            AppLogger.logDebug("HttpRequestTask", "status = ", success);
        }

    }
}
