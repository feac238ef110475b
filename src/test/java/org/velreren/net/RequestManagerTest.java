package org.velreren.net;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.error.NetworkFailure;
import org.velreren.net.stack.HostResolver;
import org.velreren.net.stack.okhttp.CustomDns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7.1: requests through RequestManager and OkHttpStack to a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private HttpServer server;
    private String base;
    private final List<String> seen = new ArrayList<>();

    /** Reads {"name": ...}; a body without a name is not success data. */
    static class NameConverter implements ResponseConverter<String> {
        @Override
        public String convert(byte[] data, String charset) throws Exception {
            return new JSONObject(new String(data, charset)).optString("name", null);
        }

        @Override
        public boolean isSuccessData(String result) {
            return result != null;
        }
    }

    static class Result<T> extends ResponseCallback<T> {
        T response;
        NetworkFailure error;
        boolean done;

        @Override
        public void onResponse(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onErrorResponse(NetworkFailure error) {
            this.error = error;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            synchronized (seen) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            }
            int status = path.startsWith("/fail") ? 500 : 200;
            String reply = path.startsWith("/empty") ? "{}" : "{\"name\":\"" + path.substring(1) + "\"}";
            if (path.startsWith("/slow")) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
            }
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // As PPQApplication.initHttpCache does it.
        Context app = RuntimeEnvironment.getApplication();
        RequestManager.getInstance().init(app, new RequestManager.Builder()
                .setCacheDir(app.getDir("qiyi_http_cache", Context.MODE_PRIVATE)));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(Result<?> result) throws InterruptedException {
        for (int i = 0; i < 500 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getAndPostReachTheServerAndTheParsedAnswerReachesTheCallback() throws Exception {
        Result<String> get = new Result<>();
        Request<String> request = new Request.Builder<String>().url(base + "/feed")
                .method(Request.Method.GET).addParam("page", "2").parser(new NameConverter())
                .prepare().build(String.class);
        request.sendRequest(get);
        await(get);
        assertEquals("feed", get.response);

        Result<String> post = new Result<>();
        Request.Builder<String> builder = new Request.Builder<String>().url(base + "/comment")
                .method(Request.Method.POST).parser(new NameConverter()).timeout(5000, 5000, 5000);
        builder.addParam("text", "hi there");
        Request<String> postRequest = builder.build(String.class);
        postRequest.setEncoding("UTF-8");
        postRequest.sendRequest(post);
        await(post);
        assertEquals("comment", post.response);

        assertEquals("GET /feed?page=2 ", seen.get(0));
        assertEquals("POST /comment text=hi+there&", seen.get(1));
    }

    @Test
    public void multipartBodiesCarryTheirFieldsAndFiles() throws Exception {
        java.io.File file = java.io.File.createTempFile("avatar", ".png");
        java.nio.file.Files.write(file.toPath(), "PNGDATA".getBytes("UTF-8"));
        Result<String> upload = new Result<>();
        new Request.Builder<String>().url(base + "/avatar").method(Request.Method.POST)
                .body(new org.velreren.net.body.MultipartBody.Builder().addPart("uid", "7")
                        .addFilePart("file", "a.png", file).build())
                .parser(new NameConverter()).<String>build(String.class).sendRequest(upload);
        await(upload);
        assertEquals("avatar", upload.response);
        String sent = seen.get(0);
        assertTrue(sent, sent.contains("name=\"uid\"") && sent.contains("filename=\"a.png\"")
                && sent.contains("image/png") && sent.contains("PNGDATA"));
    }

    @Test
    public void serverErrorsAndRejectedBodiesFail() throws Exception {
        Result<String> failed = new Result<>();
        new Request.Builder<String>().url(base + "/fail").retryOnFail(false)
                .parser(new NameConverter()).<String>build(String.class).sendRequest(failed);
        await(failed);
        assertNull(failed.response);
        assertEquals(500, failed.error.networkResponse.statusCode);

        Result<String> rejected = new Result<>();
        new Request.Builder<String>().url(base + "/empty").parser(new NameConverter())
                .<String>build(String.class).sendRequest(rejected);
        await(rejected);
        assertEquals(200, rejected.error.networkResponse.statusCode);
    }

    @Test
    public void cancelledRequestsAnswerNobody() throws Exception {
        Result<Object> slow = new Result<>();
        new Request.Builder<>().url(base + "/slow").tag("page").build(Object.class).sendRequest(slow);
        RequestManager.getInstance().cancelRequestByTag("page");
        Result<Object> after = new Result<>();
        new Request.Builder<>().url(base + "/slow2").build(Object.class).sendRequest(after);
        await(after);
        // Both slow requests were sent at once: the cancelled one has had its answer by now too.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(slow.done);
        assertEquals("{\"name\":\"slow2\"}", after.response);
    }

    @Test
    public void customDnsAsksTheHostResolverFirst() throws Exception {
        CustomDns dns = new CustomDns();
        dns.setHostResolver(new HostResolver() {
            @Override
            public String lookup(String hostname) {
                return "api.example".equals(hostname) ? "127.0.0.1" : null;
            }
        });
        assertEquals(InetAddress.getByName("127.0.0.1"), dns.lookup("api.example").get(0));
        assertTrue(dns.lookup("localhost").get(0).isLoopbackAddress());
    }
}
