/*
 * Stand-in for the push device registration service that the push SDK's DeviceTokenUploader
 * uploads each device's vendor push token to (/mbdpushservice/api/v2/device/upload.action). It
 * runs on 127.0.0.1 on a free port; the setting "pushsdk.upload.host" (http://127.0.0.1:PORT)
 * points the SDK at it. It records the latest token and push vendor (push_app) of each device and
 * answers code A00000; an upload without a device id or token is refused. Signs are not checked.
 */
package com.iqiyi.pushsdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushUploadServer {
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> vendors = new ConcurrentHashMap<>();
    private HttpServer server;

    public PushUploadServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mbdpushservice/api/v2/device/upload.action", this::upload);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value of the "pushsdk.upload.host" setting. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The push token last uploaded for this device, or null. */
    public String tokenOf(String deviceId) {
        return tokens.get(deviceId);
    }

    /** The push vendor (4 Xiaomi, 5 Huawei, 6 Oppo) of the token last uploaded for this device. */
    public String vendorOf(String deviceId) {
        return vendors.get(deviceId);
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String deviceId = query.get("deviceId");
        String token = query.get("token");
        String answer;
        if (deviceId == null || deviceId.isEmpty() || token == null || token.isEmpty()) {
            answer = "{\"code\":\"E00001\",\"msg\":\"deviceId and token needed\"}";
        } else {
            tokens.put(deviceId, token);
            vendors.put(deviceId, String.valueOf(query.get("push_app")));
            answer = "{\"code\":\"A00000\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
