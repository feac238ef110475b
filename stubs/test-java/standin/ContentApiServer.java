package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the app's own content API server (the hosts of com.velreren.papaqi.config.ApiUrls
 * and the URLs of com.velreren.papaqi.http.url.UrlBuilder), which can't be had. A small working
 * replacement on 127.0.0.1: it loads users, topics, material categories, materials, feeds,
 * comments, follows and likes from content-data.json beside this file, keeps them in memory, and
 * serves the paths the app calls with the fields its parsers read: feed lists (recommend, follow,
 * user works, user likes, tag and material feeds) paged by cursor or page, feed detail, delete,
 * publish, report; user info, follow/unfollow, initial login; feed likes; comments (list with
 * hot ones, publish, reply, delete, like, report) and comment notices; search of feeds, users
 * and materials by keyword; hot materials, categories, materials by category, material detail,
 * material favourites, material publish, DASH download addresses; topics (recommend, suggest,
 * create); the plaza (topics and materials with their feeds); cloud control, common config,
 * upgrade info (against the app_v it is sent), upload token, share pages, log upload, pingbacks
 * and plain one-colour placeholder images (and bytes for mp4 names) under /media/. Every answer is the envelope
 * {"code":"A00000","msg":"","data":{...}} (upgrade info: code "0", as the app reads it); failures
 * carry another code and a message.
 *
 * Who asks: the "authcookie" parameter. The passport server that the setting "ppq.passport.host"
 * names when this server starts is asked whose cookie it is (its user info by cookie, as the app
 * asks it), and the user's name and icon are taken from there. A data-file user's "authcookie",
 * bindCookie(cookie, uid) or a POST to /user/ew/initialLogin with uid (and nickname, icon) also
 * ties a cookie to a user; writes without a known cookie answer code "A00101". Signs are not
 * checked.
 *
 * Parameters read where the app's request class is still to be written (reply in "data"):
 *   /user/userFullInfo: uid -> user{uid,nickname,icon,gender,selfIntro}, followType, followingCount,
 *       followerCount, likedCount, feedCounts, likeCount
 *   /sns/follow/ew/follow, cancelFollow: uid -> followType (1 not, 2 following, 3 each other)
 *   /sns/like/ew/like, cancelLike: feedId (or entityId) -> likeCount, like
 *   /material/hashtag/getSquareInfo: page, pageSize (PlazaParser fields)
 *   /material/hashtag/addHashtag: hashtagName, typeCode, hashtagDesc (TopicParser fields)
 *   /material/hashtag/getAutoSuggestion: keyword; getAutoRecommend: page, pageSize
 *   /v1/feed/get_hot_tag_feeds: tagId or tagName, with page/pageSize or feedId/num/upOrDown
 *   /upload/ew/token -> access_token, expires_in, refresh_token
 *   /v1/material/publish/ew/video: description, videoUrl, picUrl, qipuId -> materialId
 *
 * Use (tests and the launcher):
 *   int port = ContentApiServer.start();              // free port on 127.0.0.1, data loaded fresh
 *   ApiUrls.setServerHost(ContentApiServer.host());   // or -Dppq.api.host=127.0.0.1:PORT
 *   ...
 *   ContentApiServer.stop();
 * By hand: run main() (prints the host), then e.g. curl 'http://HOST/feed/get_recom_feeds?num=3'.
 * The data file is found at stubs/test-java/standin/content-data.json under the working
 * directory, or at the path in the system property "ppq.content.data".
 */
public final class ContentApiServer {

    private static final String OK = "A00000";
    private static final int HOT_COMMENT_LIKES = 3;
    private static ContentApiServer running;

    private final HttpServer server;
    private final String host;
    private final String passportHost = System.getProperty("ppq.passport.host");
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> topics = new LinkedHashMap<>();
    private final Map<Long, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Long, JsonObject> materials = new LinkedHashMap<>();
    private final Map<Long, JsonObject> feeds = new TreeMap<>(Collections.reverseOrder());
    private final Map<Long, JsonObject> comments = new TreeMap<>(Collections.reverseOrder());
    private final Map<Long, Set<Long>> following = new HashMap<>();
    /** feedId -> (uid -> time liked), in liking order */
    private final Map<Long, LinkedHashMap<Long, Long>> feedLikes = new HashMap<>();
    private final Map<Long, Set<Long>> commentLikes = new HashMap<>();
    private final Map<Long, Set<Long>> materialFavorites = new HashMap<>();
    private final Map<String, Long> cookies = new HashMap<>();
    private final Map<String, Integer> recommendCursor = new HashMap<>();
    private final Map<String, Integer> pingbacks = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final Map<String, Long> uploadTokens = new HashMap<>();
    private final JsonObject data;
    private long nextId = 100000;

    public static synchronized int start() throws IOException {
        if (running == null) {
            running = new ContentApiServer();
        }
        return running.server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** "127.0.0.1:PORT" of the running server, the form ApiUrls.setServerHost takes. */
    public static synchronized String host() {
        return running == null ? null : running.host;
    }

    public static synchronized void bindCookie(String authcookie, long uid) {
        synchronized (running) {
            running.ensureUser(uid, null, null);
            running.cookies.put(authcookie, uid);
        }
    }

    /** Whether the running server issued this upload access token (the upload stand-in asks). */
    public static synchronized boolean issuedUploadToken(String token) {
        if (running == null) return false;
        synchronized (running) {
            return running.uploadTokens.containsKey(token);
        }
    }

    /** The name the server knows a user by, or null. */
    public static synchronized String nickname(long uid) {
        synchronized (running) {
            JsonObject u = running.users.get(uid);
            return u == null ? null : u.get("nickname").getAsString();
        }
    }

    /** How many pingbacks of one block (e.g. "act", "bsc") arrived. */
    public static synchronized int pingbackCount(String block) {
        synchronized (running) {
            Integer n = running.pingbacks.get(block);
            return n == null ? 0 : n;
        }
    }

    /** How many reports a feed or comment ("feed", "comment") has had. */
    public static synchronized int reportCount(String type, long target) {
        synchronized (running) {
            int count = 0;
            for (JsonObject r : running.reports) {
                if (r.get("type").getAsString().equals(type) && r.get("target").getAsLong() == target) count++;
            }
            return count;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("content API stand-in on " + host());
    }

    private ContentApiServer() throws IOException {
        String path = System.getProperty("ppq.content.data", "stubs/test-java/standin/content-data.json");
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(path)), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    private void load() {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(u.get("uid").getAsLong(), u);
            if (u.has("authcookie")) cookies.put(u.get("authcookie").getAsString(), u.get("uid").getAsLong());
        }
        putAll(topics, "topics", "id");
        putAll(categories, "categories", "id");
        putAll(materials, "materials", "id");
        putAll(feeds, "feeds", "feedId");
        putAll(comments, "comments", "id");
        for (JsonObject c : comments.values()) {
            Set<Long> likers = new HashSet<>();
            if (c.has("likedBy")) for (JsonElement l : c.getAsJsonArray("likedBy")) likers.add(l.getAsLong());
            commentLikes.put(c.get("id").getAsLong(), likers);
        }
        for (JsonElement e : data.getAsJsonArray("follows")) {
            following.computeIfAbsent(at(e, 0), k -> new HashSet<>()).add(at(e, 1));
        }
        long t = 1700000000000L;
        for (JsonElement e : data.getAsJsonArray("likes")) {
            feedLikes.computeIfAbsent(at(e, 1), k -> new LinkedHashMap<>()).put(at(e, 0), t++);
        }
        for (JsonElement e : data.getAsJsonArray("materialFavorites")) {
            materialFavorites.computeIfAbsent(at(e, 0), k -> new HashSet<>()).add(at(e, 1));
        }
    }

    private static long at(JsonElement pair, int i) {
        return pair.getAsJsonArray().get(i).getAsLong();
    }

    private void putAll(Map<Long, JsonObject> map, String key, String idKey) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            map.put(o.get(idKey).getAsLong(), o);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
                return;
            }
            if (path.startsWith("/share/")) {
                sharePage(ex, path.substring(7));
                return;
            }
            JsonElement answer;
            synchronized (this) {
                answer = route(path, p);
            }
            if (answer == null) {
                send(ex, 404, "application/json", error("E00404", "no such path: " + path).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", error("E00500", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement route(String path, Map<String, String> p) {
        Long viewer = viewer(p.get("authcookie"));
        switch (path) {
            case "/feed/get_recom_feeds": return recommendFeeds(p, viewer);
            case "/feed/get_follow_feeds": return followFeeds(p, viewer);
            case "/feed/get_user_feeds": return cursorFeeds(p, viewer, liveFeeds(f -> f.get("uid").getAsLong() == num(p, "owner")));
            case "/feed/get_like_feeds": return cursorFeeds(p, viewer, likedFeeds(num(p, "owner")));
            case "/feed/get_feed_detail": return feedDetail(p, viewer);
            case "/feed/ew/delete": return deleteFeed(p, viewer);
            case "/feed/ew/publish": return publishFeed(p, viewer);
            case "/feed/ew/report": return report("feed", num(p, "feedId"), p.get("reportOption"), null, viewer);
            case "/feed/search": return searchFeeds(p, viewer);
            case "/v1/feed/get_hot_material_feeds": return pagedFeeds(p, viewer, liveFeeds(f -> f.get("mid").getAsLong() == num(p, "materialId")));
            case "/v1/feed/get_hot_tag_feeds": return tagFeeds(p, viewer);
            case "/v1/material/publish/ew/video":
            case "/v1/material/publish/ew/qipuId/video": return publishMaterial(p, viewer);
            case "/v1/material/publish/r/searchVideos": return searchMaterials(p, viewer);
            case "/material/getHotMaterials": return materialPage(p, viewer, m -> true);
            case "/material/category/getAllCategories": return allCategories();
            case "/material/getMaterialsByCategoryId": return materialPage(p, viewer, m -> ids(m, "categories").contains(num(p, "categoryId")));
            case "/material/hashtag/getMaterialDetail": return materialDetail(p, viewer);
            case "/material/hashtag/getSquareInfo": return plaza(p, viewer);
            case "/material/hashtag/getAutoRecommend": return recommendTopics(p);
            case "/material/hashtag/getAutoSuggestion": return suggestTopics(p);
            case "/material/hashtag/addHashtag": return addTopic(p, viewer);
            case "/user/userFullInfo": return userFullInfo(p, viewer);
            case "/user/search": return searchUsers(p, viewer);
            case "/user/ew/initialLogin": return initialLogin(p);
            case "/user/ew/recordLog": return recordLog(p, viewer);
            case "/sns/follow/ew/follow": return follow(p, viewer, true);
            case "/sns/follow/ew/cancelFollow": return follow(p, viewer, false);
            case "/sns/like/ew/like": return likeFeed(p, viewer, true);
            case "/sns/like/ew/cancelLike": return likeFeed(p, viewer, false);
            case "/sns/comment/getComments": return commentList(p, viewer);
            case "/sns/comment/ew/publish": return publishComment(p, viewer);
            case "/sns/comment/ew/delete": return deleteComment(p, viewer);
            case "/sns/comment/ew/like": return likeComment(p, viewer, true);
            case "/sns/comment/ew/cancelLike": return likeComment(p, viewer, false);
            case "/sns/comment/ew/report": return report("comment", num(p, "commentId"), p.get("reason"), p.get("otherReason"), viewer);
            case "/sns/contentFollow/ew/follow": return favoriteMaterial(p, viewer, true);
            case "/sns/contentFollow/ew/cancelFollow": return favoriteMaterial(p, viewer, false);
            case "/message/get_comment_events": return commentEvents(p, viewer);
            case "/v1/metadata/control": return ok(data.getAsJsonObject("cloudControl").deepCopy());
            case "/metadata/config/common": return ok(data.getAsJsonObject("config").deepCopy());
            case "/upgrade/1.0/init": return upgrade(p);
            case "/upload/ew/token": return uploadToken(viewer);
            case "/dash": return dashInfo(p);
            default:
                if (path.startsWith("/dashpart/")) return dashPart(path.substring(10));
                // React Native's qos ("qos_rn") and the push pingbacks ("push"), counted by block
                if (path.startsWith("/v5/mbd/")) return pingback(path.substring(7));
                return pingback(path);
        }
    }

    /** The user of a cookie: the one the passport signed in with it (with their name and icon), else a bound one. */
    private Long viewer(String cookie) {
        if (passportHost != null && cookie != null && !cookie.isEmpty()) {
            try (Reader in = new InputStreamReader(new URL("http://" + passportHost + "/apis/user/info.action?authcookie="
                    + URLEncoder.encode(cookie, "UTF-8")).openStream(), StandardCharsets.UTF_8)) {
                JsonObject answer = new JsonParser().parse(in).getAsJsonObject();
                if (OK.equals(answer.get("code").getAsString())) {
                    JsonObject user = answer.getAsJsonObject("data").getAsJsonObject("userinfo");
                    long uid = user.get("uid").getAsLong();
                    ensureUser(uid, user.has("nickname") ? user.get("nickname").getAsString() : null, user.get("icon").getAsString());
                    return uid;
                }
            } catch (IOException e) {
                // no passport answer: only the cookies bound here
            }
        }
        return cookies.get(cookie);
    }

    // ---------------------------------------------------------------- feeds

    private JsonElement recommendFeeds(Map<String, String> p, Long viewer) {
        List<JsonObject> list = liveFeeds(f -> true);
        list.sort(Comparator.comparingLong((JsonObject f) -> -(likeCount(f) * 2 + commentCount(f))).thenComparingLong(f -> -id(f)));
        String device = p.getOrDefault("deviceId", "");
        int from = "1".equals(p.get("upOrDown")) ? recommendCursor.getOrDefault(device, 0) : 0;
        int to = Math.min(list.size(), from + (int) num(p, "num", 10));
        recommendCursor.put(device, to);
        return feedPage(list, from, to, viewer);
    }

    private JsonElement followFeeds(Map<String, String> p, Long viewer) {
        long owner = p.containsKey("owner") && !p.get("owner").isEmpty() ? num(p, "owner") : viewer == null ? 0 : viewer;
        Set<Long> followed = following.getOrDefault(owner, Collections.emptySet());
        return cursorFeeds(p, viewer, liveFeeds(f -> followed.contains(f.get("uid").getAsLong())));
    }

    /**
     * Pages after the feed named by "feedId" when upOrDown is 1, else from the top; so does feedId 0,
     * which the user page's refresh sends.
     */
    private JsonElement cursorFeeds(Map<String, String> p, Long viewer, List<JsonObject> list) {
        int from = 0;
        if ("1".equals(p.get("upOrDown")) && p.containsKey("feedId") && num(p, "feedId") != 0) {
            long anchor = num(p, "feedId");
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (id(list.get(i)) == anchor) { from = i + 1; break; }
            }
        }
        return feedPage(list, from, Math.min(list.size(), from + (int) num(p, "num", 10)), viewer);
    }

    private JsonElement pagedFeeds(Map<String, String> p, Long viewer, List<JsonObject> list) {
        int size = (int) num(p, "pageSize", 10);
        int from = Math.min(list.size(), (int) (Math.max(1, num(p, "page", 1)) - 1) * size);
        return feedPage(list, from, Math.min(list.size(), from + size), viewer);
    }

    private JsonElement tagFeeds(Map<String, String> p, Long viewer) {
        JsonObject topic = p.containsKey("tagId") ? topics.get(num(p, "tagId")) : topicByName(p.get("tagName"));
        long tagId = topic == null ? -1 : id(topic);
        List<JsonObject> list = liveFeeds(f -> ids(f, "tags").contains(tagId));
        return p.containsKey("page") ? pagedFeeds(p, viewer, list) : cursorFeeds(p, viewer, list);
    }

    private JsonElement feedPage(List<JsonObject> list, int from, int to, Long viewer) {
        JsonObject d = new JsonObject();
        JsonArray items = new JsonArray();
        JsonArray idList = new JsonArray();
        for (JsonObject f : list.subList(Math.min(from, to), to)) {
            items.add(feedJson(f, viewer));
            idList.add(id(f));
        }
        d.addProperty("num", list.size());
        d.addProperty("remaining", to < list.size() ? 1 : 0);
        d.add("ids", idList);
        d.add("feeds", items);
        return ok(d);
    }

    private JsonElement feedDetail(Map<String, String> p, Long viewer) {
        JsonObject f = feeds.get(num(p, "feedId"));
        if (f == null || f.has("deleted")) return error("E00201", "feed not found");
        return ok(feedJson(f, viewer));
    }

    private JsonElement deleteFeed(Map<String, String> p, Long viewer) {
        if (viewer == null) return notLoggedIn();
        JsonObject f = feeds.get(num(p, "feedId"));
        JsonObject d = new JsonObject();
        d.addProperty("feedId", num(p, "feedId"));
        if (f == null || f.has("deleted")) return error("E00201", "feed not found");
        if (f.get("uid").getAsLong() != viewer) return error("E00403", "not your feed");
        f.addProperty("deleted", true);
        return ok(d);
    }

    private JsonElement publishFeed(Map<String, String> p, Long viewer) {
        if (viewer == null) return notLoggedIn();
        if (p.getOrDefault("videoUrl", "").isEmpty() && p.getOrDefault("fileId", "").isEmpty()) {
            return error("E00400", "no video");
        }
        JsonObject f = new JsonObject();
        long feedId = nextId++;
        f.addProperty("feedId", feedId);
        f.addProperty("uid", viewer);
        f.addProperty("title", "");
        f.addProperty("description", p.getOrDefault("description", ""));
        f.addProperty("mid", num(p, "mid", 0));
        f.addProperty("videoUrl", p.getOrDefault("videoUrl", ""));
        f.addProperty("fileId", p.getOrDefault("fileId", ""));
        f.addProperty("contentType", p.getOrDefault("contentType", ""));
        f.addProperty("releaseDate", now());
        f.addProperty("width", num(p, "width", 0));
        f.addProperty("height", num(p, "height", 0));
        f.addProperty("duration", num(p, "duration", 0));
        JsonArray tags = new JsonArray();
        String[] names = p.getOrDefault("tagNames", "").split(",");
        String[] tagIds = p.getOrDefault("tagIds", "").split(",");
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            JsonObject topic = i < tagIds.length && !tagIds[i].trim().isEmpty() ? topics.get(parse(tagIds[i].trim(), -1)) : null;
            if (topic == null && !name.isEmpty()) topic = topicByName(name);
            if (topic == null && !name.isEmpty()) topic = newTopic(name, "", viewer);
            if (topic != null) tags.add(id(topic));
        }
        f.add("tags", tags);
        feeds.put(feedId, f);
        JsonObject d = new JsonObject();
        d.addProperty("feedId", feedId);
        d.addProperty("status", 2);
        d.addProperty("shareUrl", shareUrl(feedId));
        d.add("feed", feedJson(f, viewer));
        return ok(d);
    }

    private JsonObject feedJson(JsonObject f, Long viewer) {
        long feedId = id(f);
        long uid = f.get("uid").getAsLong();
        JsonObject author = users.get(uid);
        JsonObject o = new JsonObject();
        o.addProperty("feedId", feedId);
        o.addProperty("fid", String.valueOf(feedId));
        o.addProperty("status", 2);
        o.addProperty("description", f.get("description").getAsString());
        o.addProperty("feedTitle", f.get("title").getAsString());
        o.addProperty("releaseDate", f.get("releaseDate").getAsLong());
        o.addProperty("modifyDate", f.get("releaseDate").getAsLong());
        o.addProperty("snsTime", f.get("releaseDate").getAsLong());
        long mid = f.get("mid").getAsLong();
        o.addProperty("mid", mid);
        JsonObject m = materials.get(mid);
        if (m != null) {
            JsonObject mat = new JsonObject();
            mat.addProperty("id", String.valueOf(mid));
            // FeedDetailParser: the feed's material line shows "name", its cover shows "url"
            mat.addProperty("name", m.get("description").getAsString());
            mat.addProperty("url", abs(m.get("picUrl").getAsString()));
            o.add("material", mat);
        }
        JsonArray hashTags = new JsonArray();
        JsonArray tagNames = new JsonArray();
        for (long t : ids(f, "tags")) {
            JsonObject topic = topics.get(t);
            if (topic == null) continue;
            JsonObject h = new JsonObject();
            h.addProperty("id", String.valueOf(t));
            h.addProperty("name", topic.get("name").getAsString());
            hashTags.add(h);
            tagNames.add(topic.get("name").getAsString());
        }
        o.add("hashTags", hashTags);
        o.add("tagNames", tagNames);
        o.addProperty("commentCount", commentCount(f));
        o.addProperty("likeCount", likeCount(f));
        o.addProperty("like", viewer != null && feedLikes.getOrDefault(feedId, new LinkedHashMap<>()).containsKey(viewer) ? 1 : 0);
        o.addProperty("sharedCount", f.has("shared") ? f.get("shared").getAsLong() : 0);
        o.addProperty("isPrivate", 0);
        o.addProperty("shareUrl", shareUrl(feedId));
        o.addProperty("uid", uid);
        o.addProperty("name", author == null ? "" : author.get("nickname").getAsString());
        o.addProperty("icon", author == null ? "" : abs(author.get("icon").getAsString()));
        o.addProperty("follow", followState(viewer, uid) - 1);
        String video = f.has("videoUrl") ? f.get("videoUrl").getAsString() : "/media/f" + feedId + ".mp4";
        o.add("videoUrls", array(abs(video)));
        o.add("resolutions", array(f.get("width").getAsInt() + "_" + f.get("height").getAsInt()));
        o.add("durations", array(String.valueOf(f.get("duration").getAsLong())));
        JsonObject v = new JsonObject();
        String thumb = abs("/media/f" + feedId + ".png");
        v.addProperty("tvId", feedId);
        v.addProperty("vid", String.valueOf(feedId));
        v.addProperty("tvTitle", f.get("title").getAsString());
        v.addProperty("thumbnail", thumb);
        v.addProperty("firstFrameThumbnail", thumb);
        v.addProperty("thumbnail_480_640", thumb);
        v.addProperty("thumbnail_300_300", thumb);
        v.addProperty("waterMarkingUrl", abs(video)); // the copy that "save video" downloads
        JsonArray videos = new JsonArray();
        videos.add(v);
        o.add("videos", videos);
        return o;
    }

    private List<JsonObject> liveFeeds(Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : feeds.values()) {
            if (!f.has("deleted") && filter.test(f)) list.add(f);
        }
        return list;
    }

    /** A user's liked feeds, the latest like first. */
    private List<JsonObject> likedFeeds(long uid) {
        List<JsonObject> list = liveFeeds(f -> feedLikes.getOrDefault(id(f), new LinkedHashMap<>()).containsKey(uid));
        list.sort(Comparator.comparingLong(f -> -feedLikes.get(id(f)).get(uid)));
        return list;
    }

    private long likeCount(JsonObject f) {
        return feedLikes.getOrDefault(id(f), new LinkedHashMap<>()).size();
    }

    private long commentCount(JsonObject f) {
        long n = 0;
        for (JsonObject c : comments.values()) {
            if (c.get("feedId").getAsLong() == id(f) && status(c) == 0) n++;
        }
        return n;
    }

    private JsonElement likeFeed(Map<String, String> p, Long viewer, boolean like) {
        if (viewer == null) return notLoggedIn();
        long feedId = p.containsKey("feedId") ? num(p, "feedId") : num(p, "entityId");
        JsonObject f = feeds.get(feedId);
        if (f == null || f.has("deleted")) return error("E00201", "feed not found");
        LinkedHashMap<Long, Long> likers = feedLikes.computeIfAbsent(feedId, k -> new LinkedHashMap<>());
        if (like) likers.putIfAbsent(viewer, now());
        else likers.remove(viewer);
        JsonObject d = new JsonObject();
        d.addProperty("feedId", feedId);
        d.addProperty("likeCount", likers.size());
        d.addProperty("like", like ? 1 : 0);
        return ok(d);
    }

    private String shareUrl(long feedId) {
        return abs("/share/feed/" + feedId);
    }

    // ---------------------------------------------------------------- users and follows

    /** 1 not following (also oneself or nobody logged in), 2 following, 3 following each other. */
    private int followState(Long viewer, long uid) {
        if (viewer == null || viewer == uid) return 1;
        if (!following.getOrDefault(viewer, Collections.emptySet()).contains(uid)) return 1;
        return following.getOrDefault(uid, Collections.emptySet()).contains(viewer) ? 3 : 2;
    }

    private JsonElement userFullInfo(Map<String, String> p, Long viewer) {
        long uid = p.containsKey("uid") ? num(p, "uid") : viewer == null ? -1 : viewer;
        JsonObject u = users.get(uid);
        if (u == null) return error("E00301", "user not found");
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("nickname", u.get("nickname").getAsString());
        user.addProperty("icon", abs(u.get("icon").getAsString()));
        user.addProperty("gender", u.get("gender").getAsInt());
        user.addProperty("selfIntro", u.get("selfIntro").getAsString());
        int followers = 0;
        for (Set<Long> s : following.values()) if (s.contains(uid)) followers++;
        long liked = 0;
        List<JsonObject> works = liveFeeds(f -> f.get("uid").getAsLong() == uid);
        for (JsonObject f : works) liked += likeCount(f);
        JsonObject d = new JsonObject();
        d.add("user", user);
        d.addProperty("followType", viewer != null && viewer == uid ? 0 : followState(viewer, uid));
        d.addProperty("followingCount", following.getOrDefault(uid, Collections.emptySet()).size());
        d.addProperty("followerCount", followers);
        d.addProperty("likedCount", liked);
        d.addProperty("feedCounts", works.size());
        d.addProperty("likeCount", likedFeeds(uid).size());
        return ok(d);
    }

    private JsonElement follow(Map<String, String> p, Long viewer, boolean follow) {
        if (viewer == null) return notLoggedIn();
        long uid = p.containsKey("uid") ? num(p, "uid") : num(p, "followUid");
        if (!users.containsKey(uid)) return error("E00301", "user not found");
        if (uid == viewer) return error("E00402", "cannot follow yourself");
        Set<Long> mine = following.computeIfAbsent(viewer, k -> new HashSet<>());
        if (follow) mine.add(uid);
        else mine.remove(uid);
        JsonObject d = new JsonObject();
        d.addProperty("followType", followState(viewer, uid));
        return ok(d);
    }

    private JsonElement initialLogin(Map<String, String> p) {
        String cookie = p.get("authcookie");
        if (cookie == null || cookie.isEmpty() || !p.containsKey("uid")) return error("E00400", "authcookie and uid needed");
        long uid = num(p, "uid");
        ensureUser(uid, p.get("nickname"), p.get("icon"));
        cookies.put(cookie, uid);
        JsonObject d = new JsonObject();
        d.addProperty("uid", uid);
        d.addProperty("nickname", users.get(uid).get("nickname").getAsString());
        return ok(d);
    }

    private void ensureUser(long uid, String nickname, String icon) {
        JsonObject u = users.get(uid);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("uid", uid);
            u.addProperty("nickname", "user" + uid);
            u.addProperty("icon", "/media/u" + uid + ".png");
            u.addProperty("gender", 2);
            u.addProperty("selfIntro", "");
            users.put(uid, u);
        }
        if (nickname != null && !nickname.isEmpty()) u.addProperty("nickname", nickname);
        if (icon != null && !icon.isEmpty()) u.addProperty("icon", icon);
    }

    // ---------------------------------------------------------------- comments

    private JsonElement commentList(Map<String, String> p, Long viewer) {
        long feedId = num(p, "feedId");
        List<JsonObject> live = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (c.get("feedId").getAsLong() == feedId && status(c) == 0) live.add(c);
        }
        JsonObject d = new JsonObject();
        d.addProperty("totalCount", live.size());
        JsonArray hot = new JsonArray();
        if (!p.containsKey("lastId")) {
            List<JsonObject> byLikes = new ArrayList<>(live);
            byLikes.removeIf(c -> commentLikes.get(id(c)).size() < HOT_COMMENT_LIKES);
            byLikes.sort(Comparator.comparingInt(c -> -commentLikes.get(id(c)).size()));
            for (JsonObject c : byLikes.subList(0, Math.min(3, byLikes.size()))) hot.add(commentJson(c, viewer));
        }
        long lastId = num(p, "lastId", Long.MAX_VALUE);
        JsonArray replies = new JsonArray();
        int more = 0;
        for (JsonObject c : live) {
            if (id(c) >= lastId) continue;
            if (replies.size() == 20) { more = 1; break; }
            replies.add(commentJson(c, viewer));
        }
        d.addProperty("remaining", more);
        d.add("hot", hot);
        d.add("replies", replies);
        return ok(d);
    }

    private JsonObject commentJson(JsonObject c, Long viewer) {
        JsonObject o = commentCore(c);
        o.addProperty("floor", floor(c));
        o.addProperty("likes", commentLikes.get(id(c)).size());
        o.addProperty("agree", viewer != null && commentLikes.get(id(c)).contains(viewer));
        o.addProperty("mainContentId", c.get("feedId").getAsLong());
        long replyId = c.has("replyId") ? c.get("replyId").getAsLong() : 0;
        o.addProperty("replyId", replyId);
        JsonObject quoted = comments.get(replyId);
        if (quoted != null) o.add("replySource", commentCore(quoted));
        return o;
    }

    private JsonObject commentCore(JsonObject c) {
        JsonObject o = new JsonObject();
        long addTime = c.get("addTime").getAsLong();
        o.addProperty("id", id(c));
        o.addProperty("content", status(c) == 0 ? c.get("content").getAsString() : "");
        o.addProperty("addTime", addTime);
        o.addProperty("dt", now() - addTime);
        o.addProperty("status", status(c));
        JsonObject u = users.get(c.get("uid").getAsLong());
        JsonObject info = new JsonObject();
        info.addProperty("uid", c.get("uid").getAsLong());
        info.addProperty("uname", u == null ? "" : u.get("nickname").getAsString());
        info.addProperty("icon", u == null ? "" : abs(u.get("icon").getAsString()));
        o.add("userInfo", info);
        return o;
    }

    /** 1-based place of a comment among all comments of its feed, by time of writing. */
    private int floor(JsonObject c) {
        int n = 0;
        for (JsonObject other : comments.values()) {
            if (other.get("feedId").getAsLong() == c.get("feedId").getAsLong() && id(other) <= id(c)) n++;
        }
        return n;
    }

    private JsonElement publishComment(Map<String, String> p, Long viewer) {
        if (viewer == null) return notLoggedIn();
        String text = p.getOrDefault("text", "").trim();
        if (text.isEmpty()) return error("E00400", "empty comment");
        JsonObject f = feeds.get(num(p, "feedId"));
        if (f == null || f.has("deleted")) return error("E00201", "feed not found");
        long replyId = num(p, "replyId", 0);
        if (replyId != 0) {
            JsonObject quoted = comments.get(replyId);
            if (quoted == null || quoted.get("feedId").getAsLong() != id(f)) return error("E00202", "comment not found");
        }
        JsonObject c = new JsonObject();
        long id = nextId++;
        c.addProperty("id", id);
        c.addProperty("feedId", id(f));
        c.addProperty("uid", viewer);
        c.addProperty("content", text);
        c.addProperty("addTime", now());
        if (replyId != 0) c.addProperty("replyId", replyId);
        comments.put(id, c);
        commentLikes.put(id, new HashSet<>());
        JsonObject d = commentCore(c);
        d.addProperty("floor", floor(c));
        return ok(d);
    }

    private JsonElement deleteComment(Map<String, String> p, Long viewer) {
        if (viewer == null) return notLoggedIn();
        JsonObject c = comments.get(num(p, "commentId"));
        if (c == null || status(c) != 0) return error("E00202", "comment not found");
        long feedOwner = feeds.get(c.get("feedId").getAsLong()).get("uid").getAsLong();
        if (c.get("uid").getAsLong() != viewer && feedOwner != viewer) return error("E00403", "not your comment");
        c.addProperty("status", 1);
        JsonObject d = new JsonObject();
        d.addProperty("commentId", id(c));
        return ok(d);
    }

    private JsonElement likeComment(Map<String, String> p, Long viewer, boolean like) {
        if (viewer == null) return notLoggedIn();
        JsonObject c = comments.get(num(p, "commentId"));
        if (c == null || status(c) != 0) return error("E00202", "comment not found");
        Set<Long> likers = commentLikes.get(id(c));
        if (like) likers.add(viewer);
        else likers.remove(viewer);
        JsonObject d = new JsonObject();
        d.addProperty("commentId", id(c));
        d.addProperty("likes", likers.size());
        return ok(d);
    }

    /** Comments by others on the viewer's feeds, and replies to the viewer's comments, newest first. */
    private JsonElement commentEvents(Map<String, String> p, Long viewer) {
        if (viewer == null) return notLoggedIn();
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (c.get("uid").getAsLong() == viewer) continue;
            JsonObject f = feeds.get(c.get("feedId").getAsLong());
            JsonObject reply = c.has("replyId") ? comments.get(c.get("replyId").getAsLong()) : null;
            if (f.get("uid").getAsLong() == viewer || (reply != null && reply.get("uid").getAsLong() == viewer)) events.add(c);
        }
        long last = p.containsKey("lastMsgId") ? parse(p.get("lastMsgId"), Long.MAX_VALUE) : Long.MAX_VALUE;
        int size = (int) num(p, "num", 20);
        JsonArray list = new JsonArray();
        int more = 0;
        for (JsonObject c : events) {
            if (id(c) >= last) continue;
            if (list.size() == size) { more = 1; break; }
            JsonObject f = feeds.get(c.get("feedId").getAsLong());
            JsonObject e = new JsonObject();
            JsonObject core = commentCore(c);
            JsonObject info = core.getAsJsonObject("userInfo");
            e.addProperty("msgId", String.valueOf(id(c)));
            e.addProperty("timestamp", c.get("addTime").getAsLong());
            e.addProperty("dt", core.get("dt").getAsLong());
            e.addProperty("uid", info.get("uid").getAsLong());
            e.addProperty("icon", info.get("icon").getAsString());
            e.addProperty("name", info.get("uname").getAsString());
            e.addProperty("commentId", id(c));
            e.addProperty("commentContent", core.get("content").getAsString());
            e.addProperty("commentStatus", status(c));
            e.addProperty("feedId", id(f));
            e.addProperty("feedUid", f.get("uid").getAsLong());
            e.addProperty("feedStatus", f.has("deleted") ? 1 : 2);
            e.addProperty("thumbnail", abs("/media/f" + id(f) + ".png"));
            JsonObject reply = c.has("replyId") ? comments.get(c.get("replyId").getAsLong()) : null;
            if (reply != null) {
                JsonObject rc = commentCore(reply);
                e.addProperty("replyId", id(reply));
                e.addProperty("replyContent", rc.get("content").getAsString());
                e.addProperty("replyStatus", status(reply));
                e.addProperty("replyUid", rc.getAsJsonObject("userInfo").get("uid").getAsLong());
                e.addProperty("replyUIcon", rc.getAsJsonObject("userInfo").get("icon").getAsString());
                e.addProperty("replyUName", rc.getAsJsonObject("userInfo").get("uname").getAsString());
            }
            list.add(e);
        }
        JsonObject d = new JsonObject();
        d.addProperty("num", events.size());
        d.addProperty("remaining", more);
        d.add("events", list);
        return ok(d);
    }

    private JsonElement report(String type, long target, String reason, String other, Long viewer) {
        if (viewer == null) return notLoggedIn();
        if ("feed".equals(type) ? !feeds.containsKey(target) : !comments.containsKey(target)) {
            return error("E00404", type + " not found");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId++);
        r.addProperty("type", type);
        r.addProperty("target", target);
        r.addProperty("reporter", viewer);
        r.addProperty("reason", reason);
        r.addProperty("otherReason", other);
        reports.add(r);
        int count = 0;
        for (JsonObject o : reports) {
            if (o.get("type").getAsString().equals(type) && o.get("target").getAsLong() == target) count++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("reportId", r.get("id").getAsLong());
        d.addProperty("reportCount", count);
        return ok(d);
    }

    // ---------------------------------------------------------------- search

    private JsonElement searchFeeds(Map<String, String> p, Long viewer) {
        String kw = p.getOrDefault("keyword", "");
        List<JsonObject> hits = liveFeeds(f -> matches(f.get("title").getAsString() + " " + f.get("description").getAsString(), kw));
        int page = (int) Math.max(1, num(p, "page", 1));
        JsonArray items = new JsonArray();
        for (JsonObject f : slice(hits, page, 10)) {
            JsonObject o = new JsonObject();
            o.addProperty("feedId", id(f));
            o.addProperty("feedTitle", f.get("title").getAsString());
            o.addProperty("hlFeedTitle", highlight(f.get("title").getAsString(), kw));
            o.addProperty("description", f.get("description").getAsString());
            o.addProperty("hlDescription", highlight(f.get("description").getAsString(), kw));
            o.addProperty("thumbnail", abs("/media/f" + id(f) + ".png"));
            items.add(o);
        }
        return ok(searchPage(page, hits.size(), 10, items));
    }

    private JsonElement searchUsers(Map<String, String> p, Long viewer) {
        String kw = p.getOrDefault("keyword", "");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (matches(u.get("nickname").getAsString() + " " + u.get("uid").getAsString(), kw)) hits.add(u);
        }
        int page = (int) Math.max(1, num(p, "page", 1));
        JsonArray items = new JsonArray();
        for (JsonObject u : slice(hits, page, 10)) {
            long uid = u.get("uid").getAsLong();
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("uidStr", String.valueOf(uid));
            o.addProperty("hlUidStr", highlight(String.valueOf(uid), kw));
            o.addProperty("nickname", u.get("nickname").getAsString());
            o.addProperty("hlNickname", highlight(u.get("nickname").getAsString(), kw));
            o.addProperty("icon", abs(u.get("icon").getAsString()));
            o.addProperty("selfIntroduction", u.get("selfIntro").getAsString());
            o.addProperty("follow", followState(viewer, uid));
            items.add(o);
        }
        return ok(searchPage(page, hits.size(), 10, items));
    }

    private JsonObject searchPage(int page, int total, int size, JsonArray items) {
        JsonObject d = new JsonObject();
        d.addProperty("page", page);
        d.addProperty("num", total);
        d.addProperty("remaining", page * size < total ? 1 : 0);
        d.addProperty("type", total > 0 ? 1 : 0); // 1: these are hits for the keyword
        d.add("items", items);
        return d;
    }

    private JsonElement searchMaterials(Map<String, String> p, Long viewer) {
        String kw = p.getOrDefault("query", "");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : hotMaterials()) {
            StringBuilder text = new StringBuilder(m.get("description").getAsString());
            for (long t : ids(m, "topics")) if (topics.containsKey(t)) text.append(' ').append(topics.get(t).get("name").getAsString());
            if (matches(text.toString(), kw)) hits.add(m);
        }
        int page = (int) Math.max(1, num(p, "currentPage", 1));
        JsonArray vos = new JsonArray();
        for (JsonObject m : slice(hits, page, 10)) {
            JsonObject o = new JsonObject();
            JsonObject author = users.get(m.get("uid").getAsLong());
            o.addProperty("materialId", id(m));
            o.addProperty("qipuId", m.get("qipuId").getAsLong());
            o.addProperty("picUrl", abs(m.get("picUrl").getAsString()));
            o.addProperty("videoUrl", abs(m.get("videoUrl").getAsString()));
            o.addProperty("description", m.get("description").getAsString());
            o.addProperty("hlDescription", highlight(m.get("description").getAsString(), kw));
            o.addProperty("hot", m.get("hot").getAsDouble());
            o.addProperty("uid", m.get("uid").getAsLong());
            o.addProperty("nickName", author == null ? "" : author.get("nickname").getAsString());
            o.addProperty("icon", author == null ? "" : abs(author.get("icon").getAsString()));
            o.addProperty("videoFileSize", m.get("fileSize").getAsInt());
            o.addProperty("videoDuration", m.get("duration").getAsInt());
            vos.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("remaining", page * 10 < hits.size() ? 1 : 0);
        d.addProperty("lastBPage", page);
        d.addProperty("query", kw);
        d.addProperty("realQuery", p.getOrDefault("realQuery", kw));
        d.add("searchVos", vos);
        return ok(d);
    }

    private static boolean matches(String text, String kw) {
        return !kw.isEmpty() && text.toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT));
    }

    private static String highlight(String text, String kw) {
        int at = kw.isEmpty() ? -1 : text.toLowerCase(Locale.ROOT).indexOf(kw.toLowerCase(Locale.ROOT));
        if (at < 0) return text;
        return text.substring(0, at) + "<font color=\"#ff3366\">" + text.substring(at, at + kw.length()) + "</font>"
                + text.substring(at + kw.length());
    }

    // ---------------------------------------------------------------- materials and topics

    private List<JsonObject> hotMaterials() {
        List<JsonObject> list = new ArrayList<>(materials.values());
        list.sort(Comparator.comparingDouble(m -> -m.get("hot").getAsDouble()));
        return list;
    }

    private JsonElement materialPage(Map<String, String> p, Long viewer, Predicate<JsonObject> filter) {
        List<JsonObject> list = hotMaterials();
        list.removeIf(filter.negate());
        int page = (int) Math.max(1, num(p, "page", 1));
        int size = (int) num(p, "pageSize", 10);
        JsonArray items = new JsonArray();
        for (JsonObject m : slice(list, page, size)) {
            JsonObject o = materialCore(m);
            JsonArray tags = new JsonArray();
            for (long t : ids(m, "topics")) {
                if (!topics.containsKey(t)) continue;
                JsonObject tag = new JsonObject();
                tag.addProperty("id", t);
                tag.addProperty("tagName", topics.get(t).get("name").getAsString());
                tags.add(tag);
            }
            o.add("tags", tags);
            o.add("categories", categoryArray(m));
            items.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("remaining", page * size < list.size() ? 1 : 0);
        d.add("materials", items);
        return ok(d);
    }

    private JsonObject materialCore(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(m));
        o.addProperty("hot", m.get("hot").getAsDouble());
        o.addProperty("videoUrl", abs(m.get("videoUrl").getAsString()));
        o.addProperty("picUrl", abs(m.get("picUrl").getAsString()));
        o.addProperty("description", m.get("description").getAsString());
        o.addProperty("videoDuration", m.get("duration").getAsInt());
        o.addProperty("videoFileSize", m.get("fileSize").getAsInt());
        o.addProperty("qipuId", m.get("qipuId").getAsLong());
        o.addProperty("channelId", m.get("channelId").getAsInt());
        o.addProperty("baselineQipuId", m.get("qipuId").getAsLong());
        return o;
    }

    private JsonArray categoryArray(JsonObject m) {
        JsonArray cats = new JsonArray();
        for (long c : ids(m, "categories")) {
            JsonObject cat = categories.get(c);
            if (cat != null) cats.add(categoryJson(cat));
        }
        return cats;
    }

    private JsonObject categoryJson(JsonObject cat) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(cat));
        o.addProperty("categoryIndex", cat.get("index").getAsInt());
        o.addProperty("categoryName", cat.get("name").getAsString());
        o.addProperty("categoryIcon", abs(cat.get("icon").getAsString()));
        return o;
    }

    private JsonElement allCategories() {
        JsonArray list = new JsonArray();
        for (JsonObject cat : categories.values()) list.add(categoryJson(cat));
        JsonObject d = new JsonObject();
        d.add("categories", list);
        return ok(d);
    }

    private JsonElement materialDetail(Map<String, String> p, Long viewer) {
        JsonObject m = materials.get(num(p, "materialId"));
        if (m == null) return error("E00501", "material not found");
        JsonObject o = materialCore(m);
        o.addProperty("materialIndex", 0);
        o.addProperty("feedNum", liveFeeds(f -> f.get("mid").getAsLong() == id(m)).size());
        o.addProperty("hasFollowed", viewer != null && materialFavorites.getOrDefault(viewer, Collections.emptySet()).contains(id(m)));
        o.addProperty("h5Url", abs("/share/material/" + id(m)));
        JsonObject author = users.get(m.get("uid").getAsLong());
        if (author != null) {
            JsonObject a = new JsonObject();
            a.addProperty("uid", author.get("uid").getAsLong());
            a.addProperty("nickname", author.get("nickname").getAsString());
            a.addProperty("icon", abs(author.get("icon").getAsString()));
            o.add("userInfoAVo", a);
        }
        JsonArray tags = new JsonArray();
        for (long t : ids(m, "topics")) {
            if (!topics.containsKey(t)) continue;
            JsonObject tag = new JsonObject();
            tag.addProperty("hid", t);
            tag.addProperty("hashtagName", topics.get(t).get("name").getAsString());
            tags.add(tag);
        }
        o.add("hashtagMVos", tags);
        o.add("categories", categoryArray(m));
        return ok(o);
    }

    private JsonElement favoriteMaterial(Map<String, String> p, Long viewer, boolean add) {
        if (viewer == null) return notLoggedIn();
        long id = num(p, "id");
        if (!materials.containsKey(id)) return error("E00501", "material not found");
        Set<Long> mine = materialFavorites.computeIfAbsent(viewer, k -> new HashSet<>());
        if (add) mine.add(id);
        else mine.remove(id);
        JsonObject d = new JsonObject();
        d.addProperty("followType", add ? 2 : 1);
        return ok(d);
    }

    private JsonElement publishMaterial(Map<String, String> p, Long viewer) {
        if (viewer == null) return notLoggedIn();
        JsonObject m = new JsonObject();
        long id = nextId++;
        m.addProperty("id", id);
        m.addProperty("description", p.getOrDefault("description", ""));
        m.addProperty("picUrl", p.getOrDefault("picUrl", "/media/m" + id + ".png"));
        m.addProperty("videoUrl", p.getOrDefault("videoUrl", "/media/m" + id + ".mp4"));
        m.addProperty("hot", 0.0);
        m.addProperty("qipuId", num(p, "qipuId", id));
        m.addProperty("uid", viewer);
        m.addProperty("duration", (int) num(p, "videoDuration", 0));
        m.addProperty("fileSize", (int) num(p, "videoFileSize", 0));
        m.addProperty("channelId", 0);
        m.add("categories", new JsonArray());
        m.add("topics", new JsonArray());
        materials.put(id, m);
        JsonObject d = new JsonObject();
        d.addProperty("materialId", id);
        return ok(d);
    }

    /** DASH step 1: the address list of a material's parts, by its qipu id. */
    private JsonElement dashInfo(Map<String, String> p) {
        long tvid = num(p, "tvid");
        for (JsonObject m : materials.values()) {
            if (m.get("qipuId").getAsLong() != tvid) continue;
            JsonObject fs = new JsonObject();
            fs.addProperty("l", "/dashpart/" + id(m));
            JsonObject video = new JsonObject();
            video.add("fs", arrayOf(fs));
            JsonObject program = new JsonObject();
            program.add("video", arrayOf(video));
            JsonObject d = new JsonObject();
            d.addProperty("dd", "http://" + host);
            d.add("program", program);
            return ok(d);
        }
        return error("E00501", "video not found");
    }

    /** DASH step 2: the download address of one part. */
    private JsonElement dashPart(String materialId) {
        JsonObject m = materials.get(parse(materialId, -1));
        if (m == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("l", abs(m.get("videoUrl").getAsString()));
        return o;
    }

    private JsonObject topicByName(String name) {
        if (name == null) return null;
        for (JsonObject t : topics.values()) if (t.get("name").getAsString().equalsIgnoreCase(name.trim())) return t;
        return null;
    }

    private JsonObject newTopic(String name, String desc, Long creator) {
        JsonObject t = new JsonObject();
        long id = nextId++;
        t.addProperty("id", id);
        t.addProperty("name", name);
        t.addProperty("desc", desc);
        t.addProperty("createTime", now());
        t.addProperty("creator", creator);
        topics.put(id, t);
        return t;
    }

    private JsonObject topicJson(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(t));
        o.addProperty("hashtagName", t.get("name").getAsString());
        o.addProperty("hashtagDesc", t.get("desc").getAsString());
        o.addProperty("feedNum", liveFeeds(f -> ids(f, "tags").contains(id(t))).size());
        o.addProperty("createTime", t.get("createTime").getAsLong());
        return o;
    }

    private List<JsonObject> topicsByFeeds() {
        List<JsonObject> list = new ArrayList<>(topics.values());
        list.sort(Comparator.comparingInt((JsonObject t) -> -liveFeeds(f -> ids(f, "tags").contains(id(t))).size()).thenComparingLong(t -> id(t)));
        return list;
    }

    /** "first": every topic by feed count, paged; "second": the three with most feeds. */
    private JsonElement recommendTopics(Map<String, String> p) {
        List<JsonObject> list = topicsByFeeds();
        int page = (int) Math.max(1, num(p, "page", 1));
        int size = (int) num(p, "pageSize", 20);
        JsonArray first = new JsonArray();
        for (JsonObject t : slice(list, page, size)) first.add(topicJson(t));
        JsonArray second = new JsonArray();
        for (JsonObject t : list.subList(0, Math.min(3, list.size()))) second.add(topicJson(t));
        JsonObject d = new JsonObject();
        d.add("first", first);
        d.add("second", second);
        d.addProperty("page", page);
        d.addProperty("remaining", page * size < list.size() ? 1 : 0);
        return ok(d);
    }

    private JsonElement suggestTopics(Map<String, String> p) {
        String kw = p.containsKey("keyword") ? p.get("keyword") : p.getOrDefault("hashtagName", "");
        JsonArray list = new JsonArray();
        for (JsonObject t : topicsByFeeds()) if (matches(t.get("name").getAsString(), kw)) list.add(topicJson(t));
        JsonObject d = new JsonObject();
        d.addProperty("search", kw);
        d.add("list", list);
        return ok(d);
    }

    private JsonElement addTopic(Map<String, String> p, Long viewer) {
        if (viewer == null) return notLoggedIn();
        String name = p.getOrDefault("hashtagName", "").trim();
        if (name.isEmpty()) return error("E00400", "topic name needed");
        if (topicByName(name) != null) return error("E00409", "topic already exists");
        return ok(topicJson(newTopic(name, p.getOrDefault("hashtagDesc", ""), viewer)));
    }

    /** Topics ("H") and materials ("M") by how many feeds they have, each with its newest feeds. */
    private JsonElement plaza(Map<String, String> p, Long viewer) {
        List<JsonObject> sections = new ArrayList<>();
        for (JsonObject t : topics.values()) {
            List<JsonObject> list = liveFeeds(f -> ids(f, "tags").contains(id(t)));
            if (!list.isEmpty()) sections.add(section(id(t), t.get("name").getAsString(), t.get("desc").getAsString(), "H00001", "hashtag", list, viewer));
        }
        for (JsonObject m : materials.values()) {
            List<JsonObject> list = liveFeeds(f -> f.get("mid").getAsLong() == id(m));
            if (!list.isEmpty()) sections.add(section(id(m), m.get("description").getAsString(), "", "M00001", "material", list, viewer));
        }
        sections.sort(Comparator.comparingLong((JsonObject s) -> -s.get("feedNum").getAsLong()).thenComparingLong(s -> s.get("id").getAsLong()));
        int page = (int) Math.max(1, num(p, "page", 1));
        int size = (int) num(p, "pageSize", 10);
        JsonArray items = new JsonArray();
        for (JsonObject s : slice(sections, page, size)) items.add(s);
        JsonObject d = new JsonObject();
        d.addProperty("totalCounts", sections.size());
        d.addProperty("remaining", page * size < sections.size() ? 1 : 0);
        d.addProperty("currentPage", page);
        d.add("squareInfo", items);
        return ok(d);
    }

    private JsonObject section(long id, String name, String desc, String typeCode, String typeDesc, List<JsonObject> list, Long viewer) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("name", name);
        s.addProperty("desc", desc);
        s.addProperty("typeCode", typeCode);
        s.addProperty("typeDesc", typeDesc);
        s.addProperty("feedNum", list.size());
        long likes = 0;
        for (JsonObject f : list) likes += likeCount(f);
        s.addProperty("score", likes);
        JsonArray feedList = new JsonArray();
        for (JsonObject f : list.subList(0, Math.min(6, list.size()))) feedList.add(feedJson(f, viewer));
        s.add("feedList", feedList);
        return s;
    }

    // ---------------------------------------------------------------- app services

    /** Offers the data file's version when the app's "app_v" is older. */
    private JsonElement upgrade(Map<String, String> p) {
        JsonObject up = data.getAsJsonObject("upgrade");
        JsonObject d = new JsonObject();
        if (compareVersions(p.getOrDefault("app_v", ""), up.get("version").getAsString()) < 0) {
            JsonObject full = new JsonObject();
            full.addProperty("type", up.get("type").getAsInt());
            full.addProperty("msg", up.get("msg").getAsString());
            full.addProperty("target_version", up.get("version").getAsString());
            full.addProperty("url", abs(up.get("url").getAsString()));
            full.addProperty("notify_times", up.get("notifyTimes").getAsInt());
            full.addProperty("md5", up.get("md5").getAsString());
            full.addProperty("task", "");
            d.add("up_full", full);
        }
        JsonObject answer = ok(d);
        answer.addProperty("code", "0"); // UpgradeChecker reads "0" as success
        return answer;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? parse(x[i], 0) : 0, v = i < y.length ? parse(y[i], 0) : 0;
            if (u != v) return u < v ? -1 : 1;
        }
        return 0;
    }

    private JsonElement uploadToken(Long viewer) {
        if (viewer == null) return notLoggedIn();
        String token = UUID.randomUUID().toString();
        uploadTokens.put(token, viewer);
        JsonObject d = new JsonObject();
        d.addProperty("access_token", token);
        d.addProperty("expires_in", "3600");
        d.addProperty("refresh_token", UUID.randomUUID().toString());
        return ok(d);
    }

    private JsonElement recordLog(Map<String, String> p, Long viewer) {
        logs.add(p.getOrDefault("log", ""));
        JsonObject d = new JsonObject();
        d.addProperty("logs", logs.size());
        return ok(d);
    }

    /** "/v5/ppq/BLOCK" and the older "/BLOCK" pingbacks are counted by block, the passport's "/v5/alt/BLOCK" as "alt/BLOCK". */
    private JsonElement pingback(String path) {
        String block = path.startsWith("/v5/ppq/") || path.startsWith("/v5/alt/") ? path.substring(8) : path.substring(1);
        if (block.isEmpty() || block.contains("/")) return null;
        pingbacks.merge(path.startsWith("/v5/alt/") ? "alt/" + block : block, 1, Integer::sum);
        return new JsonObject();
    }

    /** The web page a shared link opens: "feed/ID" (counted as a share) or "material/ID". */
    private void sharePage(HttpExchange ex, String what) throws IOException {
        String html = null;
        synchronized (this) {
            long id = parse(what.substring(what.indexOf('/') + 1), -1);
            JsonObject f = what.startsWith("feed/") ? feeds.get(id) : null;
            JsonObject m = what.startsWith("material/") ? materials.get(id) : null;
            if (f != null && !f.has("deleted")) {
                f.addProperty("shared", (f.has("shared") ? f.get("shared").getAsLong() : 0) + 1);
                JsonObject author = users.get(f.get("uid").getAsLong());
                html = "<html><body><h1>" + f.get("title").getAsString() + "</h1><p>" + f.get("description").getAsString()
                        + "</p><p>" + (author == null ? "" : author.get("nickname").getAsString()) + "</p></body></html>";
            } else if (m != null) {
                html = "<html><body><h1>" + m.get("description").getAsString() + "</h1><video src=\""
                        + abs(m.get("videoUrl").getAsString()) + "\"></video></body></html>";
            }
        }
        if (html == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A one-colour 64x64 PNG for any image name, its colour taken from the name; for an mp4 name,
     * 64 KB of bytes drawn from the name.
     */
    private void media(HttpExchange ex, String name) throws IOException {
        if (name.endsWith(".mp4")) {
            byte[] video = new byte[64 * 1024];
            new java.util.Random(name.hashCode()).nextBytes(video);
            send(ex, 200, "video/mp4", video);
            return;
        }
        if (!name.endsWith(".png") && !name.endsWith(".jpg")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && (type == null || type.contains("urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!k.isEmpty()) p.put(k, v);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject ok(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.addProperty("msg", "");
        o.add("data", d);
        return o;
    }

    private static JsonObject error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject notLoggedIn() {
        return error("A00101", "please log in");
    }

    /** Paths in the data file ("/media/...") become addresses on this server. */
    private String abs(String url) {
        return url.startsWith("/") ? "http://" + host + url : url;
    }

    /** Wall-clock time: Instant, because Robolectric turns System.currentTimeMillis in instrumented classes into its paused clock. */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static long id(JsonObject o) {
        return o.has("id") ? o.get("id").getAsLong() : o.get("feedId").getAsLong();
    }

    private static int status(JsonObject c) {
        return c.has("status") ? c.get("status").getAsInt() : 0;
    }

    private static List<Long> ids(JsonObject o, String key) {
        List<Long> list = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsLong());
        return list;
    }

    private static <T> List<T> slice(List<T> list, int page, int size) {
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static JsonArray array(String value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    private static JsonArray arrayOf(JsonObject value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    private static long num(Map<String, String> p, String key) {
        return num(p, key, -1);
    }

    private static long num(Map<String, String> p, String key, long fallback) {
        return parse(p.get(key), fallback);
    }

    private static long parse(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
