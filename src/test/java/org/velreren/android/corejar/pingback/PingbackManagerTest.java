package org.velreren.android.corejar.pingback;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7.3: pingbacks are stored until a batch is full, then sent in one POST; a lone GET goes at once. */
@RunWith(RobolectricTestRunner.class)
public class PingbackManagerTest {
    private HttpServer server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void tearDown() {
        server.stop(0);
        prefs().edit().remove("pingback_limitNum").commit();
    }

    private static SharedPreferences prefs() {
        return PingbackManager.getApplicationContext().getSharedPreferences("default_sharePreference", Context.MODE_PRIVATE);
    }

    private static Map<String, String> params(String key, String value) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(key, value);
        return params;
    }

    private void awaitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 500 && received.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void accumulatedPingbacksGoInOneBatchAndGetPingbacksAlone() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        Application app = RuntimeEnvironment.getApplication();
        // PPQApplication.onCreate started the manager; it keeps the context of its first start.
        prefs().edit().putInt("pingback_limitNum", 3).commit();
        PingbackManager manager = PingbackManager.getInstance();

        for (int i = 1; i <= 3; i++) {
            manager.addPingback(Pingback.obtain(base + "/batch", params("n", "" + i), PbSendPolicy.ACCUMULATE,
                    PbBatchSupport.BATCH, PbMethod.POST, false, false));
        }
        awaitRequests(1);
        assertEquals(1, received.size());
        String post = received.get(0);
        assertEquals("POST /batch msg=", post.substring(0, post.indexOf('=') + 1));
        JSONArray batch = new JSONArray(URLDecoder.decode(post.substring(post.indexOf('=') + 1), "UTF-8"));
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < batch.length(); i++) {
            sent.add(batch.getJSONObject(i).getString("n"));
        }
        Collections.sort(sent);
        assertEquals("[1, 2, 3]", sent.toString());
        assertEquals(0, new PingbackOperator(app).getPingbackCount());

        manager.addPingback(new PingbackNoBatch(params("tag", "login"), base + "/get"));
        awaitRequests(2);
        assertEquals("GET /get?tag=login ", received.get(1));
    }

    /** A batch over the body size limit goes in several bodies, each pingback in one; a last pingback without params ends the batch. */
    @Test
    public void aBatchOverTheBodyLimitIsSentWhole() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/batch";
        // a body holds 1 KB, each entry counting twice its size: one of these long entries fits, two don't
        prefs().edit().putInt("pingback_limitNum", 3).putInt("limit_body_size", 1).commit();
        try {
            String pad = new String(new char[300]).replace('\0', 'x');
            PingbackManager manager = PingbackManager.getInstance();
            for (int i = 1; i <= 3; i++) {
                manager.addPingback(Pingback.obtain(url, params("n", i + pad), PbSendPolicy.ACCUMULATE,
                        PbBatchSupport.BATCH, PbMethod.POST, false, false));
            }
            // the batch is sent newest first, so the one without params comes last
            manager.addPingback(Pingback.obtain(url, null, PbSendPolicy.ACCUMULATE, PbBatchSupport.BATCH, PbMethod.POST, false, false));
            manager.addPingback(Pingback.obtain(url, params("n", "4"), PbSendPolicy.ACCUMULATE, PbBatchSupport.BATCH, PbMethod.POST, false, false));
            manager.addPingback(Pingback.obtain(url, params("n", "5"), PbSendPolicy.ACCUMULATE, PbBatchSupport.BATCH, PbMethod.POST, false, false));
            awaitRequests(4);
            List<String> sent = new ArrayList<>();
            for (String post : received) {
                JSONArray body = new JSONArray(URLDecoder.decode(post.substring(post.indexOf('=') + 1), "UTF-8"));
                for (int i = 0; i < body.length(); i++) {
                    sent.add(body.getJSONObject(i).getString("n").replace(pad, ""));
                }
            }
            Collections.sort(sent);
            assertEquals("[1, 2, 3, 4, 5]", sent.toString());
            assertEquals(4, received.size());
        } finally {
            prefs().edit().remove("limit_body_size").commit();
        }
    }
}
