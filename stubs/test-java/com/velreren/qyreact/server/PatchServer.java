package com.velreren.qyreact.server;

// Stand-in for the React Native patch (hotfix) server that QYReactPatchManager and PatchUtil ask
// for bundles: on 127.0.0.1 on a free port it lists the bundles published to it as
// {"patches":[{"id","version","download","sig"}]} for type=RN, and serves each bundle's bytes at
// its download url, with the sig its publisher gave (the download module's plain verifier takes
// the file length as sig). The setting -Dppq.rnpatch.host=127.0.0.1:PORT points the app at it.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PatchServer {
    private static HttpServer server;
    private static final Map<String, Object[]> bundles = new LinkedHashMap<>();

    /** Starts the server; returns "127.0.0.1:PORT". */
    public static synchronized String start() throws IOException {
        bundles.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fusion/3.0/hotfix/common", PatchServer::list);
        server.createContext("/bundles/", PatchServer::bundle);
        server.start();
        return host();
    }

    public static synchronized String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public static void stop() {
        HttpServer stopping;
        synchronized (PatchServer.class) { // not held while stopping: a request in hand needs the lock to end
            stopping = server;
            server = null;
        }
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    /** Offers a bundle under its biz id, replacing an earlier version. */
    public static synchronized void publish(String id, int version, byte[] bytes, String sig) {
        bundles.put(id, new Object[]{version, bytes, sig});
    }

    private static void list(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        JSONArray patches = new JSONArray();
        try {
            if (query != null && query.contains("type=RN")) {
                synchronized (PatchServer.class) {
                    for (Map.Entry<String, Object[]> entry : bundles.entrySet()) {
                        patches.put(new JSONObject()
                                .put("id", entry.getKey())
                                .put("version", entry.getValue()[0])
                                .put("download", "http://" + host() + "/bundles/" + entry.getKey())
                                .put("sig", entry.getValue()[2]));
                    }
                }
            }
            send(exchange, 200, new JSONObject().put("patches", patches).toString().getBytes(StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private static void bundle(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/bundles/".length());
        Object[] entry;
        synchronized (PatchServer.class) {
            entry = bundles.get(id);
        }
        if (entry == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, (byte[]) entry[1]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
