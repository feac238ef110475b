// Stand-in for the passport (sign-in) server the passport SDK talks to. It runs on 127.0.0.1 on a
// free port; the setting "ppq.passport.host" (PassportManager.setServerHost) points the SDK at it.
// It keeps accounts, SMS codes and sessions in memory: send an SMS code, log in with it or with a
// password, set a password, read and edit the account, log out. The SMS text it would send is
// kept per phone (smsCodeFor), as the phone's owner would read it. Each login is a device of
// the account (trusted at first), named as the login request names its device; login protection
// and the trusted list can be changed, and the online list holds the devices still signed in,
// the asking one first. It hands out QR login tokens; other accounts that signed in on the asking
// device are offered to switch to. It also answers Xiaomi's openId lookup for the Xiaomi SDK
// stand-in's codes, and Xiaomi sign-in (xm_sso); Baidu sign-in (save_auth_token, source 1) takes the
// Baidu SDK stand-in's tokens for their uid, QQ sign-in (source 4) the QQ app's token for its
// openid, and WeChat sign-in (weixin_callback) a code from the WeChat app's answer.
// Uploaded avatar pictures are kept and served under /icons/.
package com.iqiyi.passportsdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PassportServer {
    static final String OK = "A00000";
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, Account> phoneTokens = new ConcurrentHashMap<>();
    private final Map<String, String> xiaomiOpenIds = new ConcurrentHashMap<>();
    private final Map<String, Account> xiaomiAccounts = new ConcurrentHashMap<>();
    private final Map<String, Account> baiduAccounts = new ConcurrentHashMap<>();
    private final Map<String, Account> qqAccounts = new ConcurrentHashMap<>();
    private final java.util.Set<String> usedXiaomiCodes = ConcurrentHashMap.newKeySet();
    private final java.util.Set<String> usedWeixinCodes = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> icons = new ConcurrentHashMap<>();
    private final Map<String, Account> switchTokens = new ConcurrentHashMap<>();
    private final List<Account> allAccounts = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Account> subAccounts = new ConcurrentHashMap<>();
    static final int MAX_TRUSTED = 3;
    private HttpServer server;
    private long nextUid = 1000001;

    static class Account {
        String uid;
        String areaCode;
        String phone;
        String password;
        String nickname;
        String icon = "";
        String gender = "";
        String birthday = "";
        String selfIntro = "";
        boolean protect;
        int nextDevice = 1;
        final List<Device> devices = new ArrayList<>();
    }

    static class Device {
        String id;
        String cookie;
        long time;
        boolean trusted = true;
        boolean online = true;
        String deviceId;
        String name;
        String maker;
        String agentType;
        String platformType;
    }

    public PassportServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** host:port, the value of the "ppq.passport.host" setting. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Opens the account of a phone under the uid and name that another server knows the user by. */
    public void addAccount(String areaCode, String phone, String uid, String nickname) {
        Account account = accountFor(areaCode + "-" + phone, areaCode, phone);
        account.uid = uid;
        account.nickname = nickname;
    }

    /** The code last texted to this phone, or null. */
    public String smsCodeFor(String areaCode, String phone) {
        return smsCodes.get(areaCode + "-" + phone);
    }

    /** Whether login protection is on for the account of this phone. */
    public boolean protectOn(String areaCode, String phone) {
        Account account = accounts.get(areaCode + "-" + phone);
        return account != null && account.protect;
    }

    /** The icon url of the account of this phone, or null. */
    public String iconOf(String areaCode, String phone) {
        Account account = accounts.get(areaCode + "-" + phone);
        return account == null ? null : account.icon;
    }

    /** The names of the trusted devices of the account of this phone. */
    public List<String> trustedOf(String areaCode, String phone) {
        List<String> names = new ArrayList<>();
        for (Device d : accounts.get(areaCode + "-" + phone).devices) {
            if (d.trusted) {
                names.add(d.name);
            }
        }
        return names;
    }

    /** The nickname of the account of this phone, or null. */
    public String nicknameOf(String areaCode, String phone) {
        Account account = accounts.get(areaCode + "-" + phone);
        return account == null ? null : account.nickname;
    }

    public int sessionCount() {
        return sessions.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        byte[] icon = icons.get(exchange.getRequestURI().getPath());
        if (icon != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, icon.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(icon);
            }
            return;
        }
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), p);
        } catch (JSONException e) {
            answer = error("P00001", e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        if (path.endsWith("/apis/phone/secure_send_cellphone_authcode.action")) {
            return sendCode(p.get("area_code"), p.get("cellphoneNumber"));
        } else if (path.endsWith("/apis/reglogin/cellphone_authcode_login.action")) {
            return smsLogin(p.get("area_code"), p.get("cellphoneNumber"), p.get("authCode"), p);
        } else if (path.endsWith("/apis/phone/verify_mobile_authcode.action")) {
            return verifyCode(p.get("area_code"), p.get("cellphoneNumber"), p.get("authCode"));
        } else if (path.endsWith("/apis/phone/token_login.action")) {
            Account account = phoneTokens.remove(value(p.get("token")));
            return account == null ? error("P00183", "the login token is not valid") : newSession(account, p);
        } else if (path.endsWith("/apis/reglogin/mobile_login.action")) {
            return passwordLogin(p);
        } else if (path.endsWith("/pages/secure/password/set_pwd.action")) {
            return setPassword(p.get("authcookie"), p.get("password"));
        } else if (path.endsWith("/apis/user/info.action")) {
            Account account = sessions.get(value(p.get("authcookie")));
            return account == null ? error("P00001", "not signed in") : loginAnswer(p.get("authcookie"), account);
        } else if (path.endsWith("/apis/user/logout.action")) {
            return signOut(value(p.get("authcookie"))) ? ok() : error("P00001", "not signed in");
        } else if (path.endsWith("/apis/user/update_info.action")) {
            return updateInfo(p);
        } else if (path.endsWith("/apis/user/upload_icon.action")) {
            if (!sessions.containsKey(value(p.get("authcookie"))) || p.get("file") == null) {
                return error("P00001", "not signed in");
            }
            String name = "/icons/" + (icons.size() + 1) + ".jpg";
            icons.put(name, p.get("file").getBytes(StandardCharsets.ISO_8859_1));
            return ok().put("data", new JSONObject().put("picurl", "http://" + host() + name));
        } else if (path.endsWith("/apis/user/modify_icon.action")) {
            Account account = sessions.get(value(p.get("authcookie")));
            if (account == null) {
                return error("P00001", "not signed in");
            }
            account.icon = value(p.get("icon"));
            return ok();
        } else if (path.endsWith("/user/openidV2")) {
            return xiaomiOpenId(p.get("clientId"), p.get("token"));
        } else if (path.endsWith("/apis/thirdparty/xm_sso.action")) {
            Account account = xiaomiAccounts.get(value(p.get("openid")));
            return account == null ? error("P00001", "unknown Xiaomi openid") : newSession(account, p);
        } else if (path.endsWith("/apis/thirdparty/weixin_callback.action")) {
            return weixinLogin(value(p.get("code")), p);
        } else if (path.endsWith("/apis/thirdparty/save_auth_token.action")) {
            return saveAuthToken(p);
        } else if (path.endsWith("/apis/phone/get_support_areacode.action")) {
            JSONObject data = new JSONObject().put("86", "Mainland China").put("852", "Hong Kong/Macao")
                    .put("886", "Taiwan").put("1", "United States/Canada").put("81", "Japan");
            return ok().put("data", data);
        } else if (path.endsWith("/apis/subaccount/login.action")) {
            return value(p.get("macid")).isEmpty() ? error("P00001", "no mac id")
                    : newSession(subAccounts.computeIfAbsent(p.get("macid"), k -> newAccount("device " + k)), p);
        } else if (path.endsWith("/apis/qrcode/gen_login_token.action")) {
            // a QR login token to show (the QR pages stop at its picture's address, a hidden string)
            return ok().put("data", new JSONObject().put("token", Long.toHexString(random.nextLong())));
        } else if (path.endsWith("/apis/rec/switch_account.action")) {
            Account account = switchTokens.remove(value(p.get("token")));
            return account == null ? error("P00183", "the switch token is not valid") : newSession(account, p);
        } else if (path.endsWith("/apis/rec/multi_account.action") && sessions.containsKey(value(p.get("authcookie")))) {
            return otherAccounts(sessions.get(p.get("authcookie")), value(p.get("device_id")));
        } else if (path.endsWith("/apis/user/bind_type.action") && sessions.containsKey(value(p.get("authcookie")))) {
            return ok().put("data", new JSONObject());
        } else if (path.contains("/apis/user/") && sessions.containsKey(value(p.get("authcookie")))) {
            JSONObject device = device(path, sessions.get(p.get("authcookie")), p);
            if (device != null) {
                return device;
            }
        }
        return error("P00404", "unknown api " + path);
    }

    /** The device APIs of a signed-in account; null for an api it does not know. */
    private JSONObject device(String path, Account account, Map<String, String> p) throws JSONException {
        String api = path.substring(path.lastIndexOf('/') + 1).replace(".action", "");
        synchronized (account) {
            switch (api) {
                case "account_mdevice_info":
                    return ok().put("data", new JSONObject().put("device_state", 0).put("account_state", 0)
                            .put("has_phone", account.phone != null).put("area_code", account.areaCode));
                case "device_protect_status":
                    return ok().put("data", new JSONObject().put("status", account.protect ? "1" : "0"));
                case "open_device_protect":
                case "close_device_protect":
                    account.protect = api.startsWith("open");
                    return ok();
                case "get_online_device":
                case "list_trust_device":
                case "get_online_devices_for_add_trust_list":
                    // trusted devices, or the signed-in ones (those not trusted yet for adding); the asking one first
                    List<Device> listed = new ArrayList<>();
                    for (Device d : account.devices) {
                        if (api.startsWith("list") ? d.trusted : d.online && (api.endsWith("device") || !d.trusted)) {
                            listed.add(d.cookie.equals(p.get("authcookie")) ? 0 : listed.size(), d);
                        }
                    }
                    org.json.JSONArray list = new org.json.JSONArray();
                    for (Device d : listed) {
                        list.put(new JSONObject().put("deviceId", d.id).put("agenttype", d.agentType).put("deviceName", d.name)
                                .put("platformType", d.platformType).put("platformName", d.maker).put("deviceModel", d.name)
                                .put("timestamp", d.time).put("isSafe", d.trusted ? "1" : "0"));
                    }
                    return api.endsWith("list") ? ok().put("data", list) : ok().put("data", new JSONObject()
                            .put("open_protect", account.protect).put("max_safe_num", MAX_TRUSTED).put("device_list", list));
                case "add_trust_device":
                case "del_trust_device":
                case "kick_device":
                    String id = value(p.get(api.substring(0, api.indexOf('_')) + "_device_id"));
                    int trusted = 0;
                    for (Device d : account.devices) {
                        trusted += d.trusted ? 1 : 0;
                    }
                    for (Device d : new ArrayList<>(account.devices)) {
                        if (d.id.equals(id)) {
                            if (api.startsWith("add") && !d.trusted && trusted >= MAX_TRUSTED) {
                                return error("P00405", "at most " + MAX_TRUSTED + " trusted devices");
                            }
                            d.trusted = api.startsWith("add") || d.trusted && api.startsWith("kick");
                            if (api.startsWith("kick")) {
                                signOut(d.cookie);
                            } else if (!d.trusted && !d.online) {
                                account.devices.remove(d);
                            }
                            return ok();
                        }
                    }
                    return error("P00405", "no such device " + id);
                default:
                    return null;
            }
        }
    }

    /**
     * Xiaomi's open account API: a code of the Xiaomi SDK stand-in (app id, Xiaomi account, nonce)
     * is used once and gives the account's openId for that app; the openId signs in to (or makes)
     * the passport account bound to it (xm_sso).
     */
    private JSONObject xiaomiOpenId(String clientId, String code) throws JSONException {
        String[] parts = new String(Base64.getUrlDecoder().decode(value(code)), StandardCharsets.UTF_8).split(":");
        if (parts.length != 3 || !parts[0].equals(clientId) || !usedXiaomiCodes.add(value(code))) {
            return new JSONObject().put("code", 96008).put("description", "invalid code");
        }
        String openId = xiaomiOpenIds.computeIfAbsent(clientId + ":" + parts[1], k -> Long.toHexString(random.nextLong()));
        xiaomiAccounts.computeIfAbsent(openId, k -> newAccount(parts[1]));
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("openId", openId));
    }

    /**
     * A Baidu token names its uid and user; one seen for the first time gets a new account. A QQ
     * token (source 4) comes with the QQ openid it was given for, which signs in the account of
     * that openid.
     */
    private JSONObject saveAuthToken(Map<String, String> p) throws JSONException {
        String ouid = value(p.get("ouid"));
        if ("4".equals(p.get("source")) && !ouid.isEmpty() && !value(p.get("atoken")).isEmpty()) {
            return newSession(qqAccounts.computeIfAbsent(ouid, k -> newAccount("QQ user")), p);
        }
        String[] parts = new String(Base64.getUrlDecoder().decode(value(p.get("atoken"))), StandardCharsets.UTF_8).split(":");
        if (!"1".equals(p.get("source")) || parts.length != 3 || !parts[0].equals(ouid)) {
            return error("P00001", "invalid token");
        }
        return newSession(baiduAccounts.computeIfAbsent(ouid, k -> newAccount(parts[1])), p);
    }

    /**
     * A WeChat code, from the answer the WeChat app hands the app's WXEntryActivity, is used once:
     * it signs in a WeChat account of its own; the cookie comes as "cookie_qencry".
     */
    private JSONObject weixinLogin(String code, Map<String, String> p) throws JSONException {
        if (code.isEmpty() || !usedWeixinCodes.add(code)) {
            return error("P00001", "invalid WeChat code");
        }
        JSONObject answer = newSession(newAccount("WeChat user"), p);
        JSONObject data = answer.getJSONObject("data");
        data.put("cookie_qencry", data.getString("authcookie"));
        return answer;
    }

    private JSONObject sendCode(String areaCode, String phone) {
        if (value(phone).isEmpty()) {
            return error("P00101", "phone number is empty");
        }
        if (!value(phone).matches("\\d{5,15}")) {
            return error("P00102", "phone number is not valid");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(value(areaCode) + "-" + phone, code);
        return ok();
    }

    /** A right SMS code gives a one-time token that logs the phone in (token_login). */
    private JSONObject verifyCode(String areaCode, String phone, String authCode) throws JSONException {
        String key = value(areaCode) + "-" + value(phone);
        String expected = smsCodes.get(key);
        if (expected == null || !expected.equals(authCode)) {
            return error("P00180", "the verification code is wrong");
        }
        smsCodes.remove(key);
        boolean newUser = !accounts.containsKey(key);
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        phoneTokens.put(token, accountFor(key, areaCode, phone));
        return ok().put("data", new JSONObject().put("token", token).put("newUser", newUser ? "1" : "0"));
    }

    private JSONObject smsLogin(String areaCode, String phone, String authCode, Map<String, String> p) throws JSONException {
        String key = value(areaCode) + "-" + value(phone);
        String expected = smsCodes.get(key);
        if (expected == null || !expected.equals(authCode)) {
            return error("P00180", "the verification code is wrong");
        }
        smsCodes.remove(key);
        return newSession(accountFor(key, areaCode, phone), p);
    }

    /** The account of this phone; a phone seen for the first time gets a new one. */
    private Account accountFor(String key, String areaCode, String phone) {
        return accounts.computeIfAbsent(key, k -> {
            Account account = newAccount("user" + phone.substring(Math.max(0, phone.length() - 4)));
            account.areaCode = value(areaCode);
            account.phone = phone;
            return account;
        });
    }

    private synchronized Account newAccount(String nickname) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.nickname = nickname;
        allAccounts.add(account);
        return account;
    }

    private JSONObject passwordLogin(Map<String, String> p) throws JSONException {
        Account account = accounts.get(value(p.get("area_code")) + "-" + value(p.get("email")));
        if (account == null) {
            return error("P00108", "the account is not registered");
        }
        if (account.password == null || !account.password.equals(p.get("passwd"))) {
            return error("P00117", "wrong account or password");
        }
        return newSession(account, p);
    }

    private JSONObject setPassword(String authcookie, String password) {
        Account account = sessions.get(value(authcookie));
        if (account == null) {
            return error("P00001", "not signed in");
        }
        if (value(password).length() < 8) {
            return error("P00108", "the password is too short");
        }
        account.password = password;
        return ok();
    }

    private JSONObject updateInfo(Map<String, String> p) {
        Account account = sessions.get(value(p.get("authcookie")));
        if (account == null) {
            return error("P00001", "not signed in");
        }
        if (p.containsKey("nickname") && !value(p.get("nickname")).isEmpty()) {
            account.nickname = p.get("nickname");
        }
        if (p.containsKey("gender") && !value(p.get("gender")).isEmpty()) {
            account.gender = p.get("gender");
        }
        if (p.containsKey("birthday") && !value(p.get("birthday")).isEmpty()) {
            account.birthday = p.get("birthday");
        }
        if (p.containsKey("self_intro") && !value(p.get("self_intro")).isEmpty()) {
            account.selfIntro = p.get("self_intro").trim();
        }
        return ok();
    }

    /** A login: a new session, and a new device of the account named as the request names its device. */
    private JSONObject newSession(Account account, Map<String, String> p) throws JSONException {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder cookie = new StringBuilder();
        for (byte b : bytes) {
            cookie.append(String.format("%02x", b));
        }
        sessions.put(cookie.toString(), account);
        Device device = new Device();
        device.cookie = cookie.toString();
        device.time = System.currentTimeMillis() / 1000;
        device.deviceId = value(p.get("device_id"));
        device.name = value(p.get("device_name"));
        device.maker = value(p.get("device_type"));
        device.agentType = value(p.get("agenttype"));
        // the kind of device is the second pair of digits of the platform id (ptid) the client sends
        String ptid = value(p.get("ptid"));
        device.platformType = ptid.matches("\\d{4}.*") ? String.valueOf(Integer.parseInt(ptid.substring(2, 4))) : "";
        synchronized (account) {
            device.id = String.valueOf(account.nextDevice++);
            account.devices.add(device);
        }
        return loginAnswer(cookie.toString(), account);
    }

    /** Ends a session: its device is no longer online (and is forgotten unless trusted). */
    private boolean signOut(String cookie) {
        Account account = sessions.remove(cookie);
        if (account != null) {
            synchronized (account) {
                for (Device d : new ArrayList<>(account.devices)) {
                    if (d.cookie.equals(cookie)) {
                        d.online = false;
                        if (!d.trusted) {
                            account.devices.remove(d);
                        }
                    }
                }
            }
        }
        return account != null;
    }

    /** The other accounts that signed in on the asking device, each with a token that switches to it. */
    private JSONObject otherAccounts(Account current, String deviceId) throws JSONException {
        org.json.JSONArray list = new org.json.JSONArray();
        for (Account account : allAccounts) {
            synchronized (account) {
                for (Device d : account.devices) {
                    if (account != current && !deviceId.isEmpty() && deviceId.equals(d.deviceId)) {
                        String token = Long.toHexString(random.nextLong());
                        switchTokens.put(token, account);
                        list.put(new JSONObject().put("uid", account.uid).put("name", account.nickname)
                                .put("phone", value(account.phone)).put("token", token));
                        break;
                    }
                }
            }
        }
        return ok().put("data", new JSONObject().put("accounts", list));
    }

    private JSONObject loginAnswer(String authcookie, Account account) throws JSONException {
        JSONObject userinfo = new JSONObject().put("uid", account.uid).put("nickname", account.nickname)
                .put("phone", account.phone).put("area_code", account.areaCode).put("icon", account.icon)
                .put("gender", account.gender).put("birthday", account.birthday).put("self_intro", account.selfIntro);
        JSONObject data = new JSONObject().put("authcookie", authcookie).put("phone", account.phone)
                .put("area_code", account.areaCode).put("userinfo", userinfo);
        return ok().put("data", data);
    }

    private static JSONObject ok() {
        try {
            return new JSONObject().put("code", OK).put("msg", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(String code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), map);
        } else if (type.startsWith("multipart/form-data")) {
            // Each part under its name; a file's bytes as ISO-8859-1 text.
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head > 0 && name > 0 && name < head) {
                    map.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4, part.length() - 2));
                }
            }
        }
        return map;
    }

    private static void parse(String query, Map<String, String> map) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
