package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the device fingerprint (DFP) server that DfpRequester posts to
 * (https://dfp.example/security/dfp/sign). Runs on 127.0.0.1 on a free port; the setting
 * "papaqi.dfp.url" (a system property) points the client at url().
 * POST form fields dfp, dim, ver, plat, sig. It checks sig (HMAC-SHA1 over dfp + dim + plat + ver
 * with the key the app signs with), then hands out a fingerprint for the device info in dim: the
 * same one again while it is valid, a new one otherwise. Answers {"code":"0","result":{"dfp",
 * "expireAt","ttl"}} or {"code":..., "message":...}.
 */
public final class DfpServer {
    private static final String SIGN_KEY = "ppq_dfp_sign";
    private static final long TTL_SECONDS = 3600;

    private static HttpServer server;
    /** issued dfp -> expiry time in ms */
    private static final Map<String, Long> issued = new HashMap<>();
    private static int requests;

    private DfpServer() {
    }

    public static synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/security/dfp/sign", DfpServer::handle);
        server.start();
    }

    public static void stop() {
        HttpServer stopping;
        synchronized (DfpServer.class) { // not held while stopping: a request in hand needs the lock to end
            stopping = server;
            server = null;
            issued.clear();
            requests = 0;
        }
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    public static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/security/dfp/sign";
    }

    public static synchronized int requests() {
        return requests;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        JsonObject answer = new JsonObject();
        synchronized (DfpServer.class) {
            requests++;
            String dfp = form.getOrDefault("dfp", "");
            String dim = form.get("dim");
            String plat = form.get("plat");
            String ver = form.get("ver");
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer.addProperty("code", "A00000");
                answer.addProperty("message", "POST only");
            } else if (dim == null || dim.isEmpty() || plat == null || ver == null) {
                answer.addProperty("code", "A00002");
                answer.addProperty("message", "dim, plat and ver are required");
            } else if (!hmacSha1(dfp + dim + plat + ver).equals(form.get("sig"))) {
                answer.addProperty("code", "A00001");
                answer.addProperty("message", "sign mismatch");
            } else {
                long now = System.currentTimeMillis();
                Long expiry = issued.get(dfp);
                if (expiry == null || expiry < now) {
                    dfp = "dfp" + sha1(dim + now).substring(0, 29);
                    expiry = now + TTL_SECONDS * 1000;
                    issued.put(dfp, expiry);
                }
                JsonObject result = new JsonObject();
                result.addProperty("dfp", dfp);
                result.addProperty("expireAt", String.valueOf(expiry));
                result.addProperty("ttl", String.valueOf((expiry - now) / 1000));
                answer.addProperty("code", "0");
                answer.add("result", result);
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String hmacSha1(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha1(String data) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
