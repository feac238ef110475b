/*
 * Stand-in for the IM connector/server that the hcim/nexus client talks to (the real one can't be
 * had). It speaks the client's binary protocol on 127.0.0.1 on a free port: a 12 byte header
 * (0x07, sequence 3 = IM packet, body length, last 3 bytes of the body's MD5) and a
 * ChatMessages.Packet body. It logs users in with their IM token, answers heartbeats and pings,
 * relays chats between logged-in users (acking them to the sender with a Status), delivers
 * messages and notices to a logged-in user and tells a session when its user logs in elsewhere.
 * An IM token it doesn't know yet is the user's passport auth cookie: it asks the passport server
 * that the setting ppq.passport.host names whose cookie it is (/apis/user/info.action), as one
 * server asks another. Point the client at it with the system properties hcim.im.host /
 * hcim.im.port. Beside it, an HTTP port serves the IM API, each call checked against the IM token:
 * the device list (/apis/msg/device/onlinelist), the devices registered for push and the push
 * settings of a user (/api/public/userdevice/, /api/public/usermeta/), and the server time (/t);
 * point the client at it with hcim.api.host=127.0.0.1:HTTP_PORT.
 */
package com.iqiyi.hcim.server;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.iqiyi.hcim.connector.PacketHeader;
import com.iqiyi.hcim.message.ChatMessages;
import com.iqiyi.hcim.utils.crypto.Md5Utils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ImServer {

    private final ServerSocket serverSocket;
    private final HttpServer httpServer;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JSONObject>> pushDevices = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> pushSettings = new ConcurrentHashMap<>();
    private final Map<String, Session> online = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<String> acked = new CopyOnWriteArrayList<>();
    private final AtomicLong storeIds = new AtomicLong(1000);
    private final AtomicLong lastDate = new AtomicLong();
    private volatile int heartbeats;
    private volatile int logins;

    public ImServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "im-server-accept");
        accept.setDaemon(true);
        accept.start();
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        httpServer.createContext("/apis/msg/device/onlinelist", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                onlineList(exchange);
            }
        });
        httpServer.createContext("/api/public/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                userApi(exchange);
            }
        });
        httpServer.createContext("/t", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "{\"t\":" + System.currentTimeMillis() / 1000 + "}");
            }
        });
        httpServer.start();
    }

    public int getHttpPort() {
        return httpServer.getAddress().getPort();
    }

    /** The devices a user is logged in on; the caller proves who it is with the user's IM token. */
    private void onlineList(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        String uid = form.get("uid");
        String token = uid == null ? null : tokens.get(uid);
        JSONObject result = new JSONObject();
        try {
            if (token == null || !token.equals(form.get("atoken"))) {
                result.put("code", "E00001").put("msg", "token refused");
            } else {
                JSONArray devices = new JSONArray();
                for (Session session : sessions) {
                    if (uid.equals(session.uid)) {
                        devices.put(new JSONObject().put("deviceId", session.deviceId)
                                .put("devicePlatform", session.platform));
                    }
                }
                result.put("code", "A00000").put("data", devices.toString());
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        answer(exchange, result.toString());
    }

    /**
     * /api/public/userdevice/DOMAIN/UID with a device's push info (deviceId, pushToken, ...) as the
     * body registers that device of the user, .../UID/DEVICE/delete removes it;
     * /api/public/usermeta/DOMAIN/UID keeps the user's push settings. The token, the user's IM
     * token, is in the query of a request with a JSON body, else in the form body.
     */
    private void userApi(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = readForm(new java.io.ByteArrayInputStream(
                String.valueOf(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8")));
        String body = readAll(exchange.getRequestBody());
        String token = query.containsKey("token") ? query.get("token")
                : readForm(new java.io.ByteArrayInputStream(body.getBytes("UTF-8"))).get("token");
        String uid = path.length > 5 ? path[5] : null;
        String code = "A00000";
        JSONObject data = null;
        try {
            if (uid == null || tokens.get(uid) == null || !tokens.get(uid).equals(token)) {
                code = "E00001";
            } else if ("userdevice".equals(path[3]) && path.length == 8 && "delete".equals(path[7])) {
                Map<String, JSONObject> devices = pushDevices.get(uid);
                data = devices == null ? null : devices.remove(path[6]);
            } else if ("userdevice".equals(path[3]) && path.length == 6) {
                data = new JSONObject(body);
                Map<String, JSONObject> devices = pushDevices.get(uid);
                if (devices == null) {
                    devices = new ConcurrentHashMap<>();
                    pushDevices.put(uid, devices);
                }
                devices.put(data.getString("deviceId"), data);
            } else if ("usermeta".equals(path[3]) && path.length == 6) {
                data = new JSONObject(body);
                pushSettings.put(uid, data);
            } else {
                code = "E00002";
            }
            answer(exchange, new JSONObject().put("code", code).put("data", data == null ? "" : data.toString()).toString());
        } catch (org.json.JSONException e) {
            answer(exchange, "{\"code\":\"E00003\"}");
        }
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The ids of the devices the user has registered for push. */
    public List<String> getPushDevices(String uid) {
        Map<String, JSONObject> devices = pushDevices.get(uid);
        return devices == null ? new ArrayList<String>() : new ArrayList<>(devices.keySet());
    }

    /** The uid that the passport server named by ppq.passport.host signs in with this auth cookie, or null. */
    private static String passportUid(String authcookie) {
        String host = System.getProperty("ppq.passport.host");
        if (host == null || authcookie == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host
                    + "/apis/user/info.action?authcookie=" + URLEncoder.encode(authcookie, "UTF-8")).openConnection();
            JSONObject answer = new JSONObject(readAll(connection.getInputStream()));
            JSONObject data = "A00000".equals(answer.optString("code")) ? answer.optJSONObject("data") : null;
            JSONObject user = data == null ? null : data.optJSONObject("userinfo");
            return user == null ? null : user.optString("uid", null);
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : readAll(in).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Lets uid log in with this IM token. */
    public void registerUser(String uid, String token) {
        tokens.put(uid, token);
    }

    public boolean isOnline(String uid) {
        return online.containsKey(uid);
    }

    public int getLoginCount() {
        return logins;
    }

    public int getHeartbeatCount() {
        return heartbeats;
    }

    /** Ids of delivered messages the client acknowledged. */
    public List<String> getAckedIds() {
        return new ArrayList<>(acked);
    }

    /** Delivers a chat message of a business from one user to a logged-in user; false when not online. */
    public boolean deliverMessage(String business, String from, String to, String messageId, String body) {
        ChatMessages.Chat chat = new ChatMessages.Chat();
        chat.senderName = messageId;
        chat.from = address(from);
        chat.to = address(to);
        chat.content = body;
        chat.updateTime = nextDate();
        chat.sequence = storeIds.incrementAndGet();
        chat.location = new ChatMessages.Location2();
        chat.location.provider = 2;
        chat.location.address = "text";
        chat.extra = business;
        return deliver(to, new ChatMessages.Packet().setChat(chat));
    }

    /** Delivers a custom notice (a follow, like or comment) to a logged-in user. */
    public boolean deliverNotice(String business, String from, String to, String messageId, String customType, String body) {
        ChatMessages.Notification notice = new ChatMessages.Notification();
        notice.messageId = messageId;
        notice.level = 1;
        notice.title = customType;
        notice.content = body;
        notice.sender = address(from);
        notice.recipient = address(to);
        notice.expireTime = nextDate();
        notice.body = business;
        return deliver(to, new ChatMessages.Packet().setNotification(notice));
    }

    /** Breaks every open connection, as a network drop would. */
    public void dropConnections() {
        for (Session session : sessions) {
            session.close();
        }
    }

    public void stop() {
        httpServer.stop(0);
        try {
            serverSocket.close();
        } catch (IOException ignore) {
        }
        dropConnections();
    }

    /** Server time of a delivery; later deliveries always get later times. */
    private long nextDate() {
        long now = System.currentTimeMillis();
        long last;
        do {
            last = lastDate.get();
        } while (!lastDate.compareAndSet(last, Math.max(now, last + 1)));
        return Math.max(now, last + 1);
    }

    private static ChatMessages.Address address(String uid) {
        ChatMessages.Address address = new ChatMessages.Address();
        address.street = uid;
        return address;
    }

    private boolean deliver(String uid, ChatMessages.Packet packet) {
        Session session = online.get(uid);
        return session != null && session.send(packet);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Session session = new Session(serverSocket.accept());
                sessions.add(session);
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        session.readLoop();
                    }
                }, "im-server-session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Session {
        private final Socket socket;
        private volatile String uid;
        private volatile String deviceId;
        private volatile String platform;

        Session(Socket socket) {
            this.socket = socket;
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] headerBytes = new byte[12];
                while (true) {
                    in.readFully(headerBytes);
                    PacketHeader header = PacketHeader.fromBytes(headerBytes);
                    byte[] body = new byte[header.getBodyLength()];
                    in.readFully(body);
                    byte[] digest = Md5Utils.digest(body);
                    if (headerBytes[0] != PacketHeader.protocolVersion || header.getSequence() != 3
                            || !Arrays.equals(header.getExtra(), Arrays.copyOfRange(digest, 13, 16))) {
                        continue;
                    }
                    handle(ChatMessages.Packet.parseFrom(body));
                }
            } catch (IOException e) {
                close();
            }
        }

        private void handle(ChatMessages.Packet packet) {
            if (packet.getMessage() != null) {
                login(packet.getMessage());
            } else if (packet.getHeartbeat() != null) {
                heartbeats++;
                send(new ChatMessages.Packet().setHeartbeat(packet.getHeartbeat()));
            } else if (packet.getPing() != null) {
                if (uid != null) {
                    send(new ChatMessages.Packet().setPing(packet.getPing()));
                }
            } else if (packet.getStatus() != null) {
                acked.add(packet.getStatus().message);
            } else if (packet.getChat() != null && uid != null) {
                ChatMessages.Chat chat = packet.getChat();
                chat.sequence = storeIds.incrementAndGet();
                chat.from = address(uid);
                ChatMessages.Status status = new ChatMessages.Status();
                status.message = chat.senderName;
                send(new ChatMessages.Packet().setStatus(status));
                if (chat.to != null) {
                    deliver(chat.to.street, new ChatMessages.Packet().setChat(chat));
                }
            }
        }

        private void login(ChatMessages.Message2 login) {
            String token = tokens.get(login.toUser);
            boolean accepted = login.toUser != null && login.body != null
                    && (login.body.equals(token) || login.toUser.equals(passportUid(login.body)));
            if (accepted) {
                tokens.put(login.toUser, login.body);
                uid = login.toUser;
                if (login.device != null) {
                    deviceId = login.device.model;
                    platform = login.device.imei;
                }
                Session previous = online.put(uid, this);
                logins++;
                if (previous != null && previous != this) {
                    // the user logged in elsewhere: the session before is told of the conflict
                    ChatMessages.Registration conflict = new ChatMessages.Registration();
                    conflict.mode = 4;
                    conflict.locale = "logged in on " + deviceId;
                    previous.send(new ChatMessages.Packet().setRegistration(conflict));
                }
            }
            ChatMessages.Ack ack = new ChatMessages.Ack();
            ack.messageId = login.messageId;
            ack.received = accepted;
            // The client only reads acks (field 16 of a packet), so the packet is written by hand.
            byte[] body = new byte[CodedOutputByteBufferNano.computeMessageSize(16, ack)];
            try {
                CodedOutputByteBufferNano.newInstance(body).writeMessage(16, ack);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            send(body);
        }

        boolean send(ChatMessages.Packet packet) {
            return send(MessageNano.toByteArray(packet));
        }

        synchronized boolean send(byte[] body) {
            try {
                PacketHeader header = PacketHeader.createBinary(3, body.length, Md5Utils.digest(body));
                OutputStream out = socket.getOutputStream();
                out.write(header.encode());
                out.write(body);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            if (uid != null) {
                online.remove(uid, this);
            }
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }
}
