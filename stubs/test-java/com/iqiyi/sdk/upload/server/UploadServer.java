package com.iqiyi.sdk.upload.server;

// Stand-in for the upload server that the upload sdk (com.iqiyi.sdk.upload) talks to: a small
// working HTTP server on 127.0.0.1 that hands out file ids for split uploads, takes the pieces,
// joins them on the finish call, takes single-request uploads and file meta, and serves what it
// stored. It takes only the access tokens that the content-API stand-in issued (it asks that
// server). The setting papaqi.upload.host points the sdk at it.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ContentApiServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadServer {
    private final File storeDir;
    private volatile long maxFileSize;
    private HttpServer server;
    private String base;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, Long> expectedSizes = new ConcurrentHashMap<>();
    private final Map<String, Long> receivedBytes = new ConcurrentHashMap<>();
    private final Map<String, String> metas = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private final Queue<String> failNext = new ConcurrentLinkedQueue<>();

    public UploadServer(File storeDir, long maxFileSize) {
        this.storeDir = storeDir;
        this.maxFileSize = maxFileSize;
        storeDir.mkdirs();
    }

    public String start() throws IOException {
        return start(0);
    }

    /** Listens on the given port (0: a free one); the sdk reads its setting once, so a later server takes the same port. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The stored file of a finished upload, or null. */
    public File storedFile(String fileId) {
        File f = new File(storeDir, fileId);
        return f.isFile() && !expectedSizes.containsKey(fileId) ? f : null;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public String meta(String fileId) {
        return metas.get(fileId);
    }

    /** The next call to this path is answered 500, as an overloaded server does (once per call of this). */
    public void failNext(String path) {
        failNext.add(path);
    }

    public int callCount(String path) {
        AtomicInteger n = calls.get(path);
        return n == null ? 0 : n.get();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        calls.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (failNext.remove(path)) {
            send(ex, 500, new byte[0]);
            return;
        }
        try {
            JSONObject answer;
            if (path.equals("/split_upload_request")) {
                answer = splitRequest(query);
            } else if (path.equals("/upload_piece")) {
                answer = piece(ex, body);
            } else if (path.equals("/split_upload_finish")) {
                answer = finish(query);
            } else if (path.equals("/common_upload")) {
                answer = commonUpload(query, body);
            } else if (path.equals("/upload_meta")) {
                metas.put(query.get("file_id"), new String(body, StandardCharsets.UTF_8));
                answer = code("A00000");
            } else if (path.startsWith("/files/")) {
                File f = storedFile(path.substring("/files/".length()));
                if (f == null) {
                    send(ex, 404, new byte[0]);
                } else {
                    send(ex, 200, Files.readAllBytes(f.toPath()));
                }
                return;
            } else {
                send(ex, 404, new byte[0]);
                return;
            }
            send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(ex, 500, new byte[0]);
        }
    }

    private JSONObject splitRequest(Map<String, String> q) throws JSONException {
        if (!ContentApiServer.issuedUploadToken(q.get("access_token"))) {
            return code("Q00001").put("msg", "access token invalid");
        }
        long size = parseLong(q.get("file_size"));
        if (size <= 0) {
            return code("A00010").put("msg", "bad file size");
        }
        if (size > maxFileSize) {
            return code("A00018").put("msg", "upload limited");
        }
        String id = "file" + ids.incrementAndGet();
        expectedSizes.put(id, size);
        receivedBytes.put(id, 0L);
        JSONObject data = new JSONObject().put("file_id", id).put("upload_url", base + "/upload_piece");
        return code("A00000").put("data", data);
    }

    private JSONObject piece(HttpExchange ex, byte[] body) throws JSONException, IOException {
        String id = ex.getRequestHeaders().getFirst("file_id");
        String range = ex.getRequestHeaders().getFirst("range");
        String md5 = ex.getRequestHeaders().getFirst("range_md5");
        Long size = id == null ? null : expectedSizes.get(id);
        if (size == null || range == null || !range.contains("-")) {
            return code("A00001").put("msg", "unknown file or range");
        }
        long start = parseLong(range.substring(0, range.indexOf('-')));
        long end = parseLong(range.substring(range.indexOf('-') + 1));
        String bodyMd5 = md5(body);
        if (end - start + 1 != body.length || end >= size || !bodyMd5.equals(md5)) {
            return code("A00002").put("msg", "piece rejected");
        }
        synchronized (this) {
            try (RandomAccessFile raf = new RandomAccessFile(new File(storeDir, id), "rw")) {
                raf.seek(start);
                raf.write(body);
            }
            receivedBytes.put(id, receivedBytes.get(id) + body.length);
        }
        JSONObject info = new JSONObject().put("file_id", id).put("range_md5", bodyMd5)
                .put("file_range_accepted", body.length);
        JSONObject answer = code("A00000").put("data", info);
        answer.put("file_id", id).put("range_md5", bodyMd5).put("file_range_accepted", body.length);
        return answer;
    }

    private synchronized JSONObject finish(Map<String, String> q) throws JSONException {
        String id = q.get("file_id");
        Long size = id == null ? null : expectedSizes.get(id);
        if (size == null) {
            return code("A00001").put("msg", "unknown file");
        }
        if (receivedBytes.get(id) != size.longValue()) {
            return code("A00003").put("msg", "missing pieces");
        }
        expectedSizes.remove(id);
        return code("A00000").put("data", new JSONObject().put("file_id", id).put("share_url", base + "/files/" + id));
    }

    private JSONObject commonUpload(Map<String, String> q, byte[] body) throws JSONException, IOException {
        if (!ContentApiServer.issuedUploadToken(q.get("access_token"))) {
            return code("Q00001").put("msg", "access token invalid");
        }
        if (body.length > maxFileSize) {
            return code("A00018").put("msg", "upload limited");
        }
        if (!md5(body).equals(q.get("file_md5"))) {
            return code("A00031").put("msg", "md5 check failed");
        }
        String id = "file" + ids.incrementAndGet();
        File f = new File(storeDir, id);
        Files.write(f.toPath(), body);
        JSONObject data = new JSONObject().put("file_id", id).put("share_url", base + "/files/" + id)
                .put("file_path", "/store/" + id).put("httpInnerUrl", base + "/files/" + id);
        return code("A00000").put("data", data);
    }

    private static JSONObject code(String code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
