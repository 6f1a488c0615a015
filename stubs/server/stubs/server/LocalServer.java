/*
 * Stand-in for the app's servers (a local replacement, not the real services): one small HTTP
 * server on 127.0.0.1 answering every endpoint the app's code calls (the Retrofit interfaces of
 * com.tormeren.duobao.api and com.dratetia.module.feedback.api, the entrance-icon and ad servers,
 * the host config, the update check, the ad-statistics and analytics uploads, the picture host).
 * Set the system property duobao.server to its base URL and the app replaces every server host it
 * names by it; the path stays, so requests are routed by path. State is kept in memory: accounts
 * (created from the WeChat auth code, kept by ac_token), coins and cash with their ledger,
 * sign-ins, boxes, videos, activities with poker hands, invites, withdrawals, messages, captchas,
 * SMS codes (printed to the log), uploads, pages that web pages post, and feedback. Settings:
 * system properties duobao.server.<key> or key=value arguments of main (see SETTINGS).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class LocalServer {

    /** Server settings; each key can be overridden by the system property duobao.server.<key>. */
    static final Properties SETTINGS = new Properties();

    static {
        String[] defaults = {
                "release.versionCode", "0", "release.versionName", "2.0.0",
                "release.force", "false", "release.file", "", "release.title", "发现新版本",
                "release.content", "修复已知问题，提升稳定性", "release.interval", "86400",
                "period.seconds", "600", "coin.rate", "1000", "new.user.coin", "500",
                "invite.register.coin", "1000", "dividend.percent", "10",
                "host.key", "local-host-key16", "ad.pos.video", "3101", "ad.pos.splash", "3102",
                "ad.pos.popup", "3103", "ad.via.video", "pangle", "ad.via.splash", "pangle", "ad.via.popup", "pangle"};
        for (int i = 0; i < defaults.length; i += 2) SETTINGS.setProperty(defaults[i], defaults[i + 1]);
    }

    private static HttpServer server;
    private static String baseUrl;

    /** Starts the server once on a free port of 127.0.0.1 and points the app at it. */
    public static synchronized String start() {
        return start(0);
    }

    static synchronized String start(int port) {
        if (baseUrl != null) {
            // the host may have restored the system properties since the first start
            System.setProperty("duobao.server", baseUrl);
            return baseUrl;
        }
        System.setProperty("java.awt.headless", "true");
        for (String key : SETTINGS.stringPropertyNames()) {
            String v = System.getProperty("duobao.server." + key);
            if (v != null) SETTINGS.setProperty(key, v);
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the local server", e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", LocalServer::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("duobao.server", baseUrl);
        log("local server at " + baseUrl);
        return baseUrl;
    }

    /** Changes one setting of the running server (a test's part, e.g. a newer release). */
    public static void set(String key, String value) {
        SETTINGS.setProperty(key, value);
    }

    /** Usage: LocalServer [port] [key=value ...] */
    public static void main(String[] args) throws InterruptedException {
        int port = 0;
        for (String a : args) {
            int eq = a.indexOf('=');
            if (eq > 0) System.setProperty("duobao.server." + a.substring(0, eq), a.substring(eq + 1));
            else port = Integer.parseInt(a);
        }
        start(port);
        Thread.currentThread().join();
    }

    static void log(String s) {
        System.out.println("[server] " + s);
    }

    // ---------------------------------------------------------------- state

    static final Object LOCK = new Object();
    static final Random RANDOM = new Random();
    static final Gson GSON = new Gson();

    static final class Entry {
        long id, amount, time;
        String desc, currency;
    }

    static final class Withdrawal {
        long id, amountFen, time;
        String type, name, desc, kind;
    }

    static final class Message {
        String title, sub, content, link, type;
        long time;
    }

    static final class User {
        long id, coins, cashFen, earnedCoins, inviter, created, lastActive, rowVersion = 1;
        long bonusSince, pendingInviteCoins, pendingRegisterCoins; // invite coins to claim, and the sign-ups' part of them
        String openid, token, nick, avatar, phone = "", unionid, wxBound;
        int signedNum, level = 1, readMessages;
        String lastSignDay, openAppDay = "";
        boolean newUserPending = true, loggedIn;
        Map<String, Long> boxOpened = new HashMap<>(); // box id -> time opened
        Map<String, Long> more = new HashMap<>();      // reward kind -> amount a "more" call doubles
        Map<String, Long> todayContribute = new HashMap<>();
        long totalContribute;
        String contributeDay = "";
        List<Entry> ledger = new ArrayList<>();
        List<Withdrawal> withdrawals = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<String> pushTokens = new ArrayList<>();
        boolean usedFirstTier;
    }

    static final class Hand {
        int[] cards = new int[5];     // 0..51: rank = c % 13 (0 = two), suit = c / 13
        int exchanges = 3, videos = 2;
        String rewardStatus = "0";    // 0 no reward, 1 claimable, 2 claimed
    }

    static final class Period {
        String base;
        long number;
        Map<Long, Hand> hands = new LinkedHashMap<>();
        Long winner;
        boolean settled;
    }

    static final String[][] ACTIVITIES = {
            // base id, title, subtitle, prize in fen, join price in coins, capacity
            {"1", "话费红包", "集齐最大牌型赢话费", "1000", "100", "50"},
            {"2", "现金大奖", "同花顺最高赢现金", "500", "50", "30"},
            {"3", "流量礼包", "每期一人独得", "300", "20", "20"}};

    static final Map<Long, User> USERS = new LinkedHashMap<>();
    static final Map<String, User> BY_TOKEN = new HashMap<>();
    static final Map<String, User> BY_OPENID = new HashMap<>();
    static final Map<String, Period> PERIODS = new HashMap<>();
    static final Map<String, String> CAPTCHAS = new HashMap<>();  // ticket -> answer
    static final Map<String, String> SMS = new HashMap<>();       // phone -> code
    static final Map<String, byte[]> PICTURES = new HashMap<>();
    static final Map<String, String> PAGES = new HashMap<>();     // path -> html a page posted there
    static final List<JsonObject> FEEDBACK = new ArrayList<>();
    static final Map<String, Integer> COUNTS = new LinkedHashMap<>(); // uploads, stats, ad events
    static final Map<String, Map<String, String>> DEVICES = new HashMap<>();
    static final List<String> WINNERS = new ArrayList<>();
    static long nextId = 1000;

    /** What the server has counted under a key (uploads, stats, ad events), for the app's tests. */
    public static int counted(String key) {
        synchronized (LOCK) {
            Integer c = COUNTS.get(key);
            return c == null ? 0 : c;
        }
    }

    static void count(String key, int n) {
        Integer c = COUNTS.get(key);
        COUNTS.put(key, (c == null ? 0 : c) + n);
        log(key + ": " + n + " received, " + COUNTS.get(key) + " in all");
    }

    // ---------------------------------------------------------------- request plumbing

    static final class Req {
        String method, path;
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        byte[] body;
        HttpExchange ex;
        User user;
        boolean badToken;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }
    }

    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Map<String, String> headers = new HashMap<>();
    }

    interface Route {
        Object handle(Req r) throws Exception;
    }

    static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    static final List<String> ROUTE_KEYS = new ArrayList<>();

    static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            synchronized (LOCK) {
                reply = dispatch(r);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reply = json(err(500, "服务器错误：" + t));
            reply.status = 500;
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("X-Server", "examplecorp");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        r.path = decode(path.replaceAll("^/+|/+$", ""));
        form(ex.getRequestURI().getRawQuery(), r.p);
        r.body = readAll(ex.getRequestBody());
        if (r.body.length > 1 && (r.body[0] & 0xff) == 0x1f && (r.body[1] & 0xff) == 0x8b) {
            r.body = readAll(new GZIPInputStream(new ByteArrayInputStream(r.body)));
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            form(new String(r.body, StandardCharsets.UTF_8), r.p);
        } else if (ct != null && ct.startsWith("multipart/")) {
            multipart(r, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        }
        String token = r.p.get("ac_token");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (token == null && cookie != null) {
            for (String c : cookie.split(";\\s*")) if (c.startsWith("ac_token=")) token = c.substring(9);
        }
        if (token != null && !token.isEmpty()) {
            synchronized (LOCK) {
                r.user = BY_TOKEN.get(token);
            }
            r.badToken = r.user == null;
        }
        return r;
    }

    static Reply dispatch(Req r) throws Exception {
        Route route = ROUTES.get(r.path);
        if (route == null) {
            for (String key : ROUTE_KEYS) {
                boolean files = key.equals("pic") || key.equals("img") || key.equals("download");
                if (!key.isEmpty() && (r.path.endsWith("/" + key) || files && (r.path.startsWith(key + "/") || r.path.contains("/" + key + "/")))) {
                    route = ROUTES.get(key);
                    break;
                }
            }
        }
        if (route == null) {
            log(r.method + " /" + r.path + " -> 404");
            return notFound("没有这个接口：/" + r.path);
        }
        if (r.user != null) r.user.lastActive = System.currentTimeMillis();
        Object result = route.handle(r);
        Reply reply = result instanceof Reply ? (Reply) result : json((JsonElement) result);
        if (r.badToken) reply.headers.put("dratetia-cookie-status", "1");
        log(r.method + " /" + r.path + " -> " + reply.status);
        return reply;
    }

    static void route(Route handler, String... paths) {
        for (String p : paths) ROUTES.put(p, handler);
        ROUTE_KEYS.clear();
        ROUTE_KEYS.addAll(ROUTES.keySet());
        Collections.sort(ROUTE_KEYS, (a, b) -> b.length() - a.length());
    }

    /** Routes that a guest sees as a new account's (its home, sign-in, video boxes, invite card). */
    static void guestRoute(Route handler, String... paths) {
        route(r -> {
            if (r.user == null) { // a new account, not kept, with the new-user reward to sign in for
                r.user = new User();
                r.user.id = -1; // no one's inviter
                r.user.created = r.user.bonusSince = now();
                r.user.more.put("user", setting("new.user.coin"));
            }
            return handler.handle(r);
        }, paths);
    }

    /** Routes that need a signed-in user answer code 10001 without one. */
    static void userRoute(Route handler, String... paths) {
        route(r -> r.user == null ? err(10001, "请先登录") : handler.handle(r), paths);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
            if (!into.containsKey(k)) into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static void multipart(Req r, String boundary) {
        byte[] b = r.body;
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(b, sep, start);
            if (next < 0 || start >= b.length) break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, next - 2);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                r.parts.put(name, content);
                if (!head.contains("filename=")) r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject ok(Object data) {
        return o("code", 0, "msg", "成功", "message", "成功", "data", data);
    }

    static JsonObject err(int code, String msg) {
        return o("code", code, "msg", msg, "message", msg);
    }

    static Reply json(JsonElement e) {
        Reply r = new Reply();
        r.body = e.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    static Reply notFound(String msg) {
        Reply r = json(err(404, msg));
        r.status = 404;
        return r;
    }

    static Reply bytes(String type, byte[] body) {
        Reply r = new Reply();
        r.type = type;
        r.body = body;
        return r;
    }

    static String s(long v) {
        return String.valueOf(v);
    }

    static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    /** Coins at their worth in yuan ("0" for none), as the app shows money fields with 元. */
    static String coinYuan(long coins) {
        return new java.math.BigDecimal(coins).divide(new java.math.BigDecimal(SETTINGS.getProperty("coin.rate")), java.math.MathContext.DECIMAL64)
                .stripTrailingZeros().toPlainString();
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }

    static long setting(String key) {
        return Long.parseLong(SETTINGS.getProperty(key));
    }

    static int intOr(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** A page of a list: pos is the offset of the first item, pages hold 20 items. */
    static JsonObject page(List<?> items, String pos) {
        int from = Math.min(Math.max(intOr(pos, 0), 0), items.size());
        int to = Math.min(from + 20, items.size());
        return o("pos", s(to), "more", to < items.size() ? "1" : "0", "list", new ArrayList<>(items.subList(from, to)));
    }

    // ---------------------------------------------------------------- money rules

    static long now() {
        return System.currentTimeMillis();
    }

    /** Adds coins (negative to spend), books the entry and pays the inviter's dividend. */
    static void coins(User u, long amount, String desc) {
        u.coins += amount;
        u.rowVersion++;
        book(u, amount, desc, "coin");
        if (amount > 0) {
            u.earnedCoins += amount;
            User inviter = USERS.get(u.inviter);
            long cut = amount * setting("dividend.percent") / 100;
            if (inviter != null && cut > 0) {
                String today = day(now());
                if (!today.equals(u.contributeDay)) {
                    u.todayContribute.clear();
                    u.contributeDay = today;
                }
                u.todayContribute.merge(today, cut, Long::sum);
                u.totalContribute += cut;
                inviter.pendingInviteCoins += cut;
            }
        }
    }

    static void cash(User u, long fen, String desc) {
        u.cashFen += fen;
        u.rowVersion++;
        book(u, fen, desc, "cash");
    }

    static void book(User u, long amount, String desc, String currency) {
        Entry e = new Entry();
        e.id = nextId++;
        e.amount = amount;
        e.desc = desc;
        e.currency = currency;
        e.time = now();
        u.ledger.add(0, e);
    }

    static void message(User u, String title, String content) {
        Message m = new Message();
        m.title = title;
        m.sub = content;
        m.content = content;
        m.link = "";
        m.type = "1";
        m.time = now();
        u.messages.add(0, m);
    }

    static JsonObject reward(String type, long amount, String more) {
        String money = "cash".equals(type) ? yuan(amount) : s(amount);
        // the app reads reward type "1" as flow coins and "2" as cash (RewardController, MainItemProvider)
        return o("type", "cash".equals(type) ? "2" : "1", "money", money, "more", more, "text", ("cash".equals(type) ? money + "元" : money + "金币"));
    }

    /** The multiple that the reward's "more" claim brings it to (paid once more: twice), "" when no claim is left. */
    static String multiple(User u, String kind) {
        return u.more.containsKey(kind) ? "2" : "";
    }

    /** RewardDetailInfo of a coin reward; "more" is the multiple still to claim. */
    static JsonObject detail(User u, String kind, long amount, String adId) {
        String more = multiple(u, kind);
        return ok(o("adId", adId, "videoId", "v" + kind, "openType", "1", "showType", "1", "more", more,
                "reward", reward("coin", amount, more)));
    }

    /** A "more" claim pays the last reward of that kind once more. */
    static JsonObject more(User u, String kind, String desc) {
        Long amount = u.more.remove(kind);
        if (amount == null) return err(1, "没有可翻倍的奖励");
        coins(u, amount, desc);
        return detail(u, kind, amount, "3120");
    }

    // ---------------------------------------------------------------- users

    static User account(String openid) {
        User u = BY_OPENID.get(openid);
        if (u == null) {
            u = new User();
            u.id = nextId++;
            u.openid = openid;
            u.unionid = "union-" + openid;
            u.nick = "用户" + u.id;
            u.avatar = baseUrl + "/img/avatar_" + u.id + "_120_120.png";
            u.created = now();
            u.bonusSince = now();
            USERS.put(u.id, u);
            BY_OPENID.put(openid, u);
            long gift = setting("new.user.coin");
            coins(u, gift, "新用户奖励");
            u.more.put("user", gift);
            message(u, "欢迎加入", "新用户奖励" + gift + "金币已到账");
            log("new account " + u.id + " for " + openid);
        }
        return u;
    }

    static JsonObject userInfo(User u, boolean login) {
        String isNew = login && u.newUserPending ? "1" : "0";
        if (login) u.newUserPending = false;
        String today = day(now());
        long todayContribute = today.equals(u.contributeDay) && u.todayContribute.containsKey(today) ? u.todayContribute.get(today) : 0;
        return o("id", s(u.id), "dratetia_uid", s(u.id), "nick_name", u.nick, "avatar", u.avatar, "status", "1",
                "fortune_coin", s(u.coins), "source", "wechat", "phone", u.phone, "wallet", yuan(u.cashFen),
                "cash", yuan(u.cashFen), "user_type", "1", "inviter_id", u.inviter == 0 ? "" : s(u.inviter),
                "ban_reason", "", "today_contribute_coins", s(todayContribute),
                "total_contribute_coins", s(u.totalContribute), "new_user", isNew, "ext", "",
                "create_time", time(u.created), "update_time", time(now()), "row_version", s(u.rowVersion),
                "last_active_time", time(u.lastActive), "isNewUser", isNew, "coinRate", java.math.BigDecimal.ONE.divide(new java.math.BigDecimal(SETTINGS.getProperty("coin.rate"))).toPlainString(),
                "newUserCoin", SETTINGS.getProperty("new.user.coin"), "more", multiple(u, "user"),
                "reward", isNew.equals("1") ? SETTINGS.getProperty("new.user.coin") : "0");
    }

    /** WeChat codes of the stand-in WeChat app are "openid" or "openid:nonce". */
    static JsonObject loginWithCode(Req r) {
        String code = r.get("code");
        if (code.isEmpty()) return err(0, "授权码为空");
        String openid = code.contains(":") ? code.substring(0, code.indexOf(':')) : code;
        User u = account(openid);
        if (u.inviter == 0 && !r.get("inviter").isEmpty()) invite(u, intOr(r.get("inviter"), 0));
        if (u.token != null) BY_TOKEN.remove(u.token);
        u.token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(u.id);
        u.loggedIn = true;
        BY_TOKEN.put(u.token, u);
        return o("code", 1, "msg", "登录成功", "message", "登录成功",
                "data", o("ac_token", u.token, "uid", s(u.id), "nick_name", u.nick));
    }

    static void invite(User u, long inviterId) {
        User inviter = USERS.get(inviterId);
        if (inviter == null || inviter == u) return;
        u.inviter = inviterId;
        inviter.pendingInviteCoins += setting("invite.register.coin");
        inviter.pendingRegisterCoins += setting("invite.register.coin");
        message(inviter, "好友加入", u.nick + "接受了你的邀请");
    }

    static Reply withToken(JsonObject body, User u) {
        Reply reply = json(body);
        if (u != null && u.token != null) reply.headers.put("Set-Cookie", "ac_token=" + u.token + "; Path=/");
        return reply;
    }

    // ---------------------------------------------------------------- sign-in, boxes, bonus

    static final long[] SIGN = {10, 20, 30, 50, 80, 100, 200};
    static final long[] BOX = {30, 50, 80, 120};
    static final long BOX_WAIT = 30 * 60 * 1000L;

    static int streak(User u) {
        if (u.lastSignDay == null) return 0;
        String today = day(now()), yesterday = day(now() - 86400000L);
        return today.equals(u.lastSignDay) || yesterday.equals(u.lastSignDay) ? u.signedNum : 0;
    }

    static JsonObject signInfo(User u, JsonObject extra) {
        // each day's box tier ("1" copper .. "4" diamond), which the sign-in row draws and the reward dialog opens
        List<String> types = Arrays.asList("1", "1", "2", "2", "3", "3", "4");
        JsonObject j = o("typeList", types, "signedNum", s(streak(u)),
                "todaySigned", day(now()).equals(u.lastSignDay) ? "1" : "0");
        if (extra != null) for (Map.Entry<String, JsonElement> e : extra.entrySet()) j.add(e.getKey(), e.getValue());
        return ok(j);
    }

    static JsonObject signIn(User u) {
        if (day(now()).equals(u.lastSignDay)) return err(1, "今天已经签到过了");
        int n = streak(u) % SIGN.length + 1;
        u.signedNum = n;
        u.lastSignDay = day(now());
        long amount = SIGN[n - 1];
        coins(u, amount, "第" + n + "天签到");
        u.more.put("sign", amount);
        message(u, "签到成功", "连续签到第" + n + "天，获得" + amount + "金币");
        return signInfo(u, o("adId", "3121", "videoId", "vsign", "more", multiple(u, "sign"), "reward", reward("coin", amount, multiple(u, "sign"))));
    }

    /**
     * When a box opens today: the first from the day's (or the account's) start, the next BOX_WAIT after the one
     * before it was opened. A video box, which the app shows by its countdown alone, opens BOX_WAIT after an
     * unopened one before it opened; a home box waits for it (Long.MAX_VALUE).
     */
    static long opensAt(User u, String kind, int index) {
        if (index == 0) return Math.max(u.created, java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond() * 1000);
        Long prev = u.boxOpened.get(kind + day(now()) + "#" + (index - 1));
        if (prev != null) return prev + BOX_WAIT;
        return kind.equals("video") ? opensAt(u, kind, index - 1) + BOX_WAIT : Long.MAX_VALUE;
    }

    /** -1: opened today, 0: open, else the milliseconds until it opens (Long.MAX_VALUE: behind an unopened box). */
    static long boxWait(User u, String kind, int index) {
        if (u.boxOpened.containsKey(kind + day(now()) + "#" + index)) return -1;
        long at = opensAt(u, kind, index);
        return at == Long.MAX_VALUE ? at : Math.max(0, at - now());
    }

    static JsonObject openBox(User u, String id, String kind) {
        int i = intOr(id, 0) - 1;
        if (i < 0 || i >= BOX.length) return err(1, "宝箱不存在");
        long wait = boxWait(u, kind, i);
        if (wait < 0) return err(1, "宝箱已经领取过了");
        if (wait > 0) return err(1, "宝箱还未开启");
        u.boxOpened.put(kind + day(now()) + "#" + i, now());
        coins(u, BOX[i], "开启宝箱");
        u.more.put(kind + id, BOX[i]);
        return null;
    }

    static JsonArray boxes(User u, boolean models) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < BOX.length; i++) {
            long wait = boxWait(u, models ? "video" : "box", i);
            // the app's box states: "-1" locked, "0" ready, "1" opened
            String status = wait < 0 ? "1" : wait == 0 ? "0" : "-1";
            // seconds until the video box opens: an opened box opens again tomorrow
            long secs = wait < 0 ? java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond() - now() / 1000 : wait / 1000;
            a.add(models ? o("posId", s(i + 1), "name", "宝箱" + (i + 1), "countdown", s(secs), "showType", s(i + 1), "adId", "312" + i)
                    : o("id", s(i + 1), "status", status, "text", status.equals("1") ? "已领取" : BOX[i] + "金币", "adId", "312" + i));
        }
        return a;
    }

    /** The running bonus grows by one coin a minute for at most an hour. */
    static long bonusSeconds(User u) {
        return Math.min(3600, (now() - u.bonusSince) / 1000);
    }

    // ---------------------------------------------------------------- activities and poker

    static long periodNumber(long t) {
        return t / (setting("period.seconds") * 1000);
    }

    static Period period(String base, long number) {
        String key = base + "_" + number;
        Period p = PERIODS.get(key);
        if (p == null) {
            p = new Period();
            p.base = base;
            p.number = number;
            PERIODS.put(key, p);
        }
        settle(p);
        return p;
    }

    static String[] activity(String base) {
        for (String[] a : ACTIVITIES) if (a[0].equals(base)) return a;
        return null;
    }

    /** A finished period's best hand wins the prize; ties go to the first to join. */
    static void settle(Period p) {
        if (p.settled || p.number >= periodNumber(now())) return;
        p.settled = true;
        long best = -1;
        for (Map.Entry<Long, Hand> e : p.hands.entrySet()) {
            long score = score(e.getValue().cards);
            if (score > best) {
                best = score;
                p.winner = e.getKey();
            }
        }
        String[] a = activity(p.base);
        for (Map.Entry<Long, Hand> e : p.hands.entrySet()) {
            User u = USERS.get(e.getKey());
            if (u == null) continue;
            boolean win = e.getKey().equals(p.winner);
            e.getValue().rewardStatus = win ? "1" : "0";
            message(u, a[1] + "第" + p.number + "期开奖", win ? "恭喜你获得" + yuan(Long.parseLong(a[3])) + "元，快去领取吧" : "很遗憾本期未中奖");
            if (win) u.messages.get(0).link = baseUrl + "/Activity/join?activityId=" + p.base + "_" + p.number; // to claim
            if (win) WINNERS.add(0, u.nick + " 获得" + a[1] + yuan(Long.parseLong(a[3])) + "元");
        }
    }

    /** Poker hand value: category * 13^5 plus the ranks ordered by count, then rank. */
    static long score(int[] cards) {
        int[] n = new int[13];
        boolean flush = true;
        for (int c : cards) {
            n[c % 13]++;
            flush &= c / 13 == cards[0] / 13;
        }
        List<Integer> order = new ArrayList<>();
        for (int r = 12; r >= 0; r--) if (n[r] > 0) order.add(r);
        Collections.sort(order, (x, y) -> n[y] != n[x] ? n[y] - n[x] : y - x);
        boolean straight = order.size() == 5 && (order.get(0) - order.get(4) == 4 || order.get(0) == 12 && order.get(1) == 3);
        int top = n[order.get(0)], second = order.size() > 1 ? n[order.get(1)] : 0;
        int cat = straight && flush ? 8 : top == 4 ? 7 : top == 3 && second == 2 ? 6 : flush ? 5 : straight ? 4
                : top == 3 ? 3 : top == 2 && second == 2 ? 2 : top == 2 ? 1 : 0;
        long v = cat;
        for (int i = 0; i < 5; i++) v = v * 13 + (i < order.size() ? order.get(i) : 0);
        return v;
    }

    static void deal(Hand h, int index) {
        while (true) {
            int c = RANDOM.nextInt(52);
            boolean used = false;
            for (int x : h.cards) used |= x == c;
            if (!used) {
                h.cards[index] = c;
                return;
            }
        }
    }

    static JsonObject pokerModel(Period p, Hand h, long userId) {
        JsonArray cards = new JsonArray();
        for (int c : h.cards) cards.add(o("number", s(c % 13 + 2), "color", s(c / 13 + 1))); // suit 1-4, point 2-14 (ace)
        return o("poker", cards, "exchange_num", s(h.exchanges), "video_num", s(h.videos), "video_id", "vpoker",
                "competition_tips", standing(p, h));
    }

    /** The hand's place among the period's hands. */
    static String standing(Period p, Hand h) {
        int rank = 1;
        long mine = score(h.cards);
        for (Map.Entry<Long, Hand> e : p.hands.entrySet()) if (score(e.getValue().cards) > mine) rank++;
        return "当前排名第" + rank + "名，共" + p.hands.size() + "人参与";
    }

    /** The join page's hand as its script hands it to the app's poker dialog: "suit,point" cards, the exchanges left (a video's once the free ones are used). */
    static JsonObject pokerPage(Period p, Hand h) {
        List<String> cards = new ArrayList<>();
        for (int c : h.cards) cards.add(c / 13 + 1 + "," + (c % 13 + 2));
        return o("poker", cards, "isGet", "1", "number", s(h.exchanges + h.videos), "video", h.exchanges > 0 ? "0" : "1",
                "text", standing(p, h), "money", "0", "activityId", p.base + "_" + p.number);
    }

    static JsonObject playItem(Period p, User u) {
        String[] a = activity(p.base);
        Hand h = u == null ? null : p.hands.get(u.id);
        boolean running = !p.settled;
        int capacity = Integer.parseInt(a[5]);
        String status = running ? "1" : "4";
        String isPlay = h != null ? "1" : running && p.hands.size() >= capacity ? "2" : "0";
        String id = p.base + "_" + p.number;
        JsonObject userReward = h == null ? null : o("rewardStatus", h.rewardStatus, "rewardIds", id, "rewardType", "2",
                "rewardAmount", u.id == (p.winner == null ? -1 : p.winner) ? yuan(Long.parseLong(a[3])) : "0", "rewardMore", "");
        return o("id", id, "base_id", p.base, "image", baseUrl + "/img/activity_" + p.base + "_690_300.png", "title", a[1],
                "subTitle", a[2], "tags", Collections.singletonList(o("img", baseUrl + "/img/tag_" + p.base + "_40_40.png", "desc", a[2])),
                "reward", reward("cash", Long.parseLong(a[3]), ""), "unitPrice", o("type", "coin", "money", a[4]),
                "currentProgress", s(Math.min(100, p.hands.size() * 100 / capacity)),
                "gameIcon", Collections.singletonList(o("text", "扑克", "borderColor", "#FF6A3D", "textcolor", "#FF6A3D")),
                "period", "第" + p.number + "期", "pastRecordsUrl", baseUrl + "/Activity/pastList?baseActivityId=" + p.base,
                "isPlay", isPlay, "joinUrl", baseUrl + "/Activity/join?activityId=" + id, "status", status,
                "isWin", p.winner != null && u != null && p.winner == u.id ? "1" : "0",
                "rewardTime", time((p.number + 1) * setting("period.seconds") * 1000), "userReward", userReward);
    }

    static Period periodOf(String id) {
        int us = id.indexOf('_');
        if (us < 0 || activity(id.substring(0, us)) == null) return null;
        long n = intOr(id.substring(us + 1), -1);
        return n < 0 || n > periodNumber(now()) ? null : period(id.substring(0, us), n);
    }

    static List<Period> userPeriods(User u) {
        List<Period> list = new ArrayList<>();
        for (Period p : new ArrayList<>(PERIODS.values())) {
            settle(p);
            if (p.hands.containsKey(u.id)) list.add(p);
        }
        Collections.sort(list, (x, y) -> Long.compare(y.number, x.number));
        return list;
    }

    // ---------------------------------------------------------------- withdrawals

    static final String[] CASH_TIERS = {"0.3", "1", "5", "10"};

    static long fen(String yuan) {
        try {
            return Math.round(Double.parseDouble(yuan.trim()) * 100);
        } catch (Exception e) {
            return -1;
        }
    }

    static JsonObject withdraw(User u, Req r, boolean coin) {
        long amount = fen(r.get("amount"));
        JsonObject check = checkWithdraw(u, r.get("type"), amount, coin);
        if (check != null) return check;
        if (coin) {
            long need = amount * setting("coin.rate") / 100;
            coins(u, -need, "金币提现" + yuan(amount) + "元");
        } else {
            cash(u, -amount, "现金提现" + yuan(amount) + "元");
        }
        if (amount == 30) u.usedFirstTier = true;
        Withdrawal w = new Withdrawal();
        w.id = nextId++;
        w.amountFen = amount;
        w.time = now();
        w.type = r.get("type");
        w.name = r.get("name");
        w.desc = r.get("desc");
        w.kind = coin ? "coin" : "wallet";
        u.withdrawals.add(0, w);
        message(u, "提现申请已提交", "提现" + yuan(amount) + "元，预计1分钟内到账");
        return ok(o("title", "提现申请成功", "content", "提现" + yuan(amount) + "元已提交，预计1分钟内到账"));
    }

    static JsonObject checkWithdraw(User u, String type, long amount, boolean coin) {
        if (amount <= 0) return err(1, "请选择提现金额");
        if (!Arrays.asList(CASH_TIERS).contains(yuan(amount).replaceAll("\\.?0+$", "")) && amount != 30) return err(1, "不支持的提现金额");
        if (amount == 30 && u.usedFirstTier) return err(1, "新人专享档位只能提现一次");
        if (coin && u.coins < amount * setting("coin.rate") / 100) return err(1, "金币不足");
        if (!coin && u.cashFen < amount) return err(1, "余额不足");
        if (u.phone.isEmpty()) return err(10035, "请先绑定手机号");
        return null;
    }

    /** Withdrawals are paid a minute after they were made. */
    static JsonObject withdrawModel(Withdrawal w) {
        boolean paid = now() - w.time > 60000;
        return o("id", s(w.id), "status", paid ? "2" : "1", "desc", (w.kind.equals("coin") ? "金币提现" : "现金提现") + (paid ? "已到账" : "审核中"),
                "amount", yuan(w.amountFen), "ctime", s(w.time / 1000));
    }

    // ---------------------------------------------------------------- images

    /** A plain PNG of one colour derived from the name, with optional seven-segment digits. */
    static byte[] png(int w, int h, String name, String digits) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int colour = digits != null ? 0xF4F4F4 : (name.hashCode() & 0x7F7F7F) | 0x404040;
        fill(img, 0, 0, w, h, colour);
        if (digits != null) {
            int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
            Random noise = new Random(name.hashCode());
            for (int i = 0; i < 150; i++) img.setRGB(noise.nextInt(w), noise.nextInt(h), 0x999999);
            for (int d = 0; d < digits.length(); d++) {
                int m = masks[digits.charAt(d) - '0'], x = 10 + d * 28, y = 7, t = 4, sw = 18, sh = 16;
                int c = 0x203080 + d * 0x301000;
                if ((m & 1) != 0) fill(img, x, y, sw, t, c);
                if ((m & 2) != 0) fill(img, x + sw - t, y, t, sh, c);
                if ((m & 4) != 0) fill(img, x + sw - t, y + sh, t, sh, c);
                if ((m & 8) != 0) fill(img, x, y + 2 * sh - t, sw, t, c);
                if ((m & 16) != 0) fill(img, x, y + sh, t, sh, c);
                if ((m & 32) != 0) fill(img, x, y, t, sh, c);
                if ((m & 64) != 0) fill(img, x, y + sh - t / 2, sw, t, c);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int i = Math.max(x, 0); i < Math.min(x + w, img.getWidth()); i++)
            for (int j = Math.max(y, 0); j < Math.min(y + h, img.getHeight()); j++) img.setRGB(i, j, rgb);
    }

    // ---------------------------------------------------------------- host config

    /** The hosts JSON, encrypted as CipherHelper decrypts it (AES/ECB/PKCS5Padding, its key), Base64 unwrapped. */
    static String encodedHosts() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SETTINGS.getProperty("host.key").getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(hosts().toString().getBytes(StandardCharsets.UTF_8)));
    }

    static JsonObject hosts() {
        return o("dratetia", baseUrl, "chaweizhang", baseUrl, "welfare_huodong", baseUrl);
    }

    // ---------------------------------------------------------------- ads

    /** The app's kind of a zone id (splash, video, popup: its ad.pos.* setting), or null for another zone. */
    static String zoneKind(String zone) {
        for (String kind : new String[]{"splash", "video", "popup"}) if (zone.equals(String.valueOf(setting("ad.pos." + kind)))) return kind;
        return null;
    }

    /** How a zone is served (its ad.via.* setting: gdt, pangle, ks, baidu, image or video); any other zone by its image. */
    static String via(String zone) {
        String kind = zoneKind(zone);
        return kind == null ? "image" : SETTINGS.getProperty("ad.via." + kind);
    }

    static JsonObject adItem(String zone) {
        String img = baseUrl + "/img/ad_" + zone + "_640_360.png";
        String track = baseUrl + "/advert/track?zone=" + zone + "&e=";
        JsonObject supplier = o("displayType", "2", "imgURL", img, "imgUrls", Collections.singletonList(img),
                "showUrls", Collections.singletonList(track + "show"), "clickUrls", Collections.singletonList(track + "click"),
                "advertId", "ad" + zone, "adLogo", baseUrl + "/img/adlogo_40_20.png", "render", 0, "closeWait", 3,
                "packageName", "com.example.ad" + zone, "instUrls", Collections.singletonList(track + "install"));
        JsonObject item = o("zoneid", intOr(zone, 0), "status", 0, "type", "img", "title", "广告" + zone, "name", "广告" + zone,
                "text", "示例广告位" + zone, "imgURL", img, "imgWidth", 640, "imgHeight", 360, "imgType", 0,
                "showURL", track + "show", "openURL", baseUrl + "/advert/landing?zone=" + zone, "openURLType", "url",
                "reportShowPercent", "0", "key", "ad" + zone, "ad_source_mark", "广告", "supplierAdvert", supplier);
        // an SDK zone names its slot (sdkId 1 GDT "appId;posId", the stand-in's posId kind 2 splash, 3 reward video, 1 native;
        // 2 Pangle code id; 3 Kuaishou numeric posId; 4 Baidu "appId;slotId"); the library's own image or video creative shows
        // only once it is cached: its image in the disk cache (fetched after its first answer), its video from the preload list
        String via = via(zone), kind = zoneKind(zone);
        int sdkId = Arrays.asList("gdt", "pangle", "ks", "baidu").indexOf(via) + 1;
        if (sdkId > 0) {
            String gdtKind = "splash".equals(kind) ? "2" : "video".equals(kind) ? "3" : "1";
            String advertId = new String[]{"1101;" + gdtKind + zone, "9" + zone, "8" + zone, "bd1101;7" + zone}[sdkId - 1];
            item.add("sdkResponse", o("sdkId", sdkId, "supplierAdvert", o("advertId", advertId,
                    "showUrls", Collections.singletonList(track + "show&src=sdk"), "clickUrls", Collections.singletonList(track + "click&src=sdk"))));
        } else if ("video".equals(via)) {
            item.addProperty("videoURL", baseUrl + "/advert/video?zone=" + zone);
        }
        return item;
    }

    /** A video creative: a placeholder MP4 (its file-type box alone, no frames) that names its zone. */
    static byte[] video(String zone) {
        byte[] brand = ("isom\0\0\2\0isommp41" + zone).getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8 + brand.length;
        out.write(new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 'f', 't', 'y', 'p'}, 0, 8);
        out.write(brand, 0, brand.length);
        return out.toByteArray();
    }

    /** The preload entry of a zone's video creative, as the ad library's ResourceManager reads it (lazy 0: on any network). */
    static JsonObject preload(String zone) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(video(zone))) md5.append(String.format("%02x", b & 0xff));
        return o("key", "ad" + zone, "md5", md5.toString(), "resourceURL", baseUrl + "/advert/video?zone=" + zone, "lazy", 0,
                "expiredTime", 0, "fileType", 1, "zoneIds", Collections.singletonList(zone));
    }

    // ---------------------------------------------------------------- routes

    static {
        // passport
        route(r -> {
            JsonObject body = loginWithCode(r);
            return withToken(body, BY_TOKEN.get(body.has("data") ? body.getAsJsonObject("data").get("ac_token").getAsString() : ""));
        }, "api_v2/login_with_thirdparty");
        route(r -> {
            if (r.user == null) return err(0, "未登录");
            return withToken(o("code", 1, "msg", "成功", "data", o("uid", s(r.user.id))), r.user);
        }, "api_v2/refresh_auth_cookie");
        route(r -> {
            if (r.user != null) {
                BY_TOKEN.remove(r.user.token);
                r.user.token = null;
                r.user.loggedIn = false;
            }
            return o("code", 1, "msg", "已退出");
        }, "api_v2/logout");

        // user
        userRoute(r -> ok(userInfo(r.user, true)), "User/login");
        userRoute(r -> ok(userInfo(r.user, false)), "User/getUserInfo");
        userRoute(r -> {
            if (!r.get("nickName").isEmpty()) r.user.nick = r.get("nickName");
            if (!r.get("avatar").isEmpty()) r.user.avatar = r.get("avatar");
            r.user.rowVersion++;
            return ok(null);
        }, "User/updateUserInfo");
        userRoute(r -> {
            User u = r.user;
            USERS.remove(u.id);
            BY_TOKEN.remove(u.token);
            BY_OPENID.remove(u.openid);
            log("account " + u.id + " cancelled");
            return ok(null);
        }, "User/cancelAccount");
        userRoute(r -> {
            User u = r.user;
            int activity = 0;
            for (Period p : userPeriods(u)) if ("1".equals(p.hands.get(u.id).rewardStatus)) activity++;
            if (u.pendingInviteCoins > 0) activity++;
            return ok(o("redDot", o("activity", s(activity), "notification", s(u.messages.size() - u.readMessages))));
        }, "User/personalCenter");
        userRoute(r -> {
            User u = r.user;
            userPeriods(u); // the periods that ended tell their results first
            if (intOr(r.get("pos"), 0) == 0) u.readMessages = u.messages.size();
            JsonObject pg = page(messageModels(u), r.get("pos"));
            return ok(o("pos", o("commonPos", "0", "userPos", pg.get("pos"), "commonMore", "0", "userMore", pg.get("more")),
                    "more", pg.get("more"), "list", pg.get("list")));
        }, "User/messageList");
        userRoute(r -> ok(page(friends(r.user), r.get("pos"))), "User/friendDetailList");
        guestRoute(r -> ok(inviteStats(r.user)), "User/inviteFriendsReward");
        userRoute(r -> ok(inviteStats(r.user)), "User/friendsDetail");
        userRoute(r -> {
            User u = r.user;
            String ids = r.get("ids");
            if (!ids.isEmpty()) {
                long paid = 0;
                for (String id : ids.split(",")) {
                    Period p = periodOf(id.trim());
                    Hand h = p == null ? null : p.hands.get(u.id);
                    if (h == null) return err(1, "奖励不存在");
                    if ("2".equals(h.rewardStatus)) return err(10035, "奖励已领取");
                    if (!"1".equals(h.rewardStatus)) return err(1, p.settled ? "本期未中奖" : "尚未开奖");
                    h.rewardStatus = "2";
                    long prize = Long.parseLong(activity(p.base)[3]);
                    cash(u, prize, activity(p.base)[1] + "第" + p.number + "期奖励");
                    paid += prize;
                }
                return o("code", 0, "msg", "领取成功" + yuan(paid) + "元");
            }
            if (u.pendingInviteCoins <= 0) return err(1, "暂无可领取的邀请奖励");
            long amount = u.pendingInviteCoins;
            u.pendingInviteCoins = u.pendingRegisterCoins = 0;
            coins(u, amount, "邀请好友奖励");
            return o("code", 0, "msg", "领取成功" + amount + "金币");
        }, "reward/receive");

        // sign-in, index, boxes, videos
        guestRoute(r -> signInfo(r.user, null), "sign/info");
        userRoute(r -> signIn(r.user), "sign/sign");
        userRoute(r -> more(r.user, "sign", "签到奖励翻倍"), "Sign/more");
        guestRoute(r -> {
            User u = r.user;
            long secs = bonusSeconds(u);
            List<String> news = new ArrayList<>();
            for (Message m : u.messages.subList(0, Math.min(3, u.messages.size()))) news.add(m.content);
            news.addAll(WINNERS.subList(0, Math.min(3, WINNERS.size())));
            // one operation entry: the daily open-app coins (type 3, action 9 with its id)
            JsonArray ops = new JsonArray();
            ops.add(o("index", "1", "id", "1", "adId", "3123", "amount", "+20", "type", "3", "text", "打开有礼",
                    "icon", baseUrl + "/img/op_1_80_80.png", "url", "", "time", "", "rate", "0"));
            return ok(o("bonus_box", boxes(u, false), "flow_operation", ops,
                    "bonus", o("amount", 60, "total_time", 3600, "time", 3600 - secs, "adId", "3125"),
                    "login_reward", o("amount", u.more.containsKey("user") ? setting("new.user.coin") : 0, "total_time", 0, "time", 0, "adId", "3126"),
                    "message", news));
        }, "Index/index");
        userRoute(r -> {
            long amount = bonusSeconds(r.user) / 60;
            if (amount < 1) return err(1, "奖励还在积累中");
            r.user.bonusSince = now();
            coins(r.user, amount, "时段奖励");
            r.user.more.put("bonus", amount);
            return detail(r.user, "bonus", amount, "3125");
        }, "Bonus/receive");
        userRoute(r -> more(r.user, "bonus", "时段奖励翻倍"), "Bonus/more");
        userRoute(r -> {
            JsonObject e = openBox(r.user, r.get("id"), "box");
            return e != null ? e : detail(r.user, "box" + r.get("id"), BOX[intOr(r.get("id"), 1) - 1], "312" + (intOr(r.get("id"), 1) - 1));
        }, "BonusBox/receive");
        userRoute(r -> more(r.user, "box" + r.get("id"), "宝箱奖励翻倍"), "BonusBox/more");
        userRoute(r -> more(r.user, "user", "新用户奖励翻倍"), "User/more");
        guestRoute(r -> {
            List<JsonObject> rewards = new ArrayList<>();
            for (long b : BOX) rewards.add(reward("coin", b, ""));
            return ok(o("list", boxes(r.user, true), "reward", rewards));
        }, "video/info");
        userRoute(r -> {
            JsonObject e = openBox(r.user, r.get("id"), "video");
            if (e != null) return e;
            long amount = BOX[intOr(r.get("id"), 1) - 1];
            return ok(o("showType", "1", "openType", "1", "reward", reward("coin", amount, multiple(r.user, "video" + r.get("id")))));
        }, "video/receive");
        userRoute(r -> { // action 5 after a video box's reward video: opens the box of that posId
            JsonObject e = openBox(r.user, r.get("id"), "video");
            return e != null ? e : detail(r.user, "video" + r.get("id"), BOX[intOr(r.get("id"), 1) - 1], "3124");
        }, "Video/receive");
        userRoute(r -> more(r.user, "video" + r.get("id"), "视频奖励翻倍"), "Video/more");
        userRoute(r -> {
            if (day(now()).equals(r.user.openAppDay)) return err(1, "今天已经领取过了");
            r.user.openAppDay = day(now());
            coins(r.user, 20, "打开应用奖励");
            r.user.more.put("open" + r.get("id"), 20L);
            return detail(r.user, "open" + r.get("id"), 20, "3123");
        }, "OpenApp/receive");
        userRoute(r -> more(r.user, "open" + r.get("id"), "打开应用奖励翻倍"), "OpenApp/more");

        // levels
        userRoute(r -> ok(levelInfo(r.user)), "level/info");
        userRoute(r -> {
            User u = r.user;
            if (earnedLevel(u) <= u.level) return err(1, "还不能升级");
            u.level++;
            long prize = 100L * u.level;
            coins(u, prize, "升级到" + u.level + "级");
            JsonObject info = levelInfo(u);
            info.addProperty("coinReward", s(prize));
            return ok(info);
        }, "level/upgrade");

        // activities
        route(r -> {
            List<JsonObject> banners = new ArrayList<>();
            for (String[] a : ACTIVITIES) banners.add(o("imgUrl", baseUrl + "/img/banner_" + a[0] + "_690_200.png", "link", baseUrl + "/Activity/join?activityId=" + a[0] + "_" + periodNumber(now())));
            return ok(o("banner", banners, "winnerList", new ArrayList<>(WINNERS.subList(0, Math.min(10, WINNERS.size())))));
        }, "Activity/config");
        route(r -> {
            List<JsonObject> items = new ArrayList<>();
            for (String[] a : ACTIVITIES) items.add(playItem(period(a[0], periodNumber(now())), r.user));
            return ok(page(items, r.get("pos")));
        }, "Activity/homePageList");
        route(r -> {
            String base = r.get("baseActivityId");
            if (activity(base) == null) return err(1, "活动不存在");
            List<JsonObject> items = new ArrayList<>();
            for (long n = periodNumber(now()) - 1; n >= Math.max(0, periodNumber(now()) - 50); n--) {
                Period p = PERIODS.containsKey(base + "_" + n) ? period(base, n) : null;
                if (p != null) items.add(playItem(p, r.user));
            }
            return ok(page(items, r.get("pos")));
        }, "Activity/pastList");
        userRoute(r -> {
            List<JsonObject> won = new ArrayList<>(), other = new ArrayList<>();
            for (Period p : userPeriods(r.user)) (r.user.id == (p.winner == null ? -1 : p.winner) ? won : other).add(playItem(p, r.user));
            int from = intOr(r.get("pos"), 0);
            List<JsonObject> all = new ArrayList<>(won);
            all.addAll(other);
            int to = Math.min(all.size(), from + 20);
            return ok(o("pos", s(to), "more", to < all.size() ? "1" : "0",
                    "awardLists", won.subList(Math.min(from, won.size()), Math.min(to, won.size())),
                    "noAwardLists", other.subList(Math.min(Math.max(from - won.size(), 0), other.size()), Math.min(Math.max(to - won.size(), 0), other.size()))));
        }, "Activity/userParticipationList");
        userRoute(r -> {
            Period p = periodOf(r.get("activityId"));
            if (p == null || p.settled) return err(1, "本期活动已结束");
            User u = r.user;
            Hand h = p.hands.get(u.id);
            if (h == null) {
                String[] a = activity(p.base);
                if (p.hands.size() >= Integer.parseInt(a[5])) return err(1, "本期人数已满");
                long price = Long.parseLong(a[4]);
                if (u.coins < price) return err(1, "金币不足");
                coins(u, -price, "参与" + a[1] + "第" + p.number + "期");
                h = new Hand();
                Arrays.fill(h.cards, -1);
                for (int i = 0; i < 5; i++) deal(h, i);
                p.hands.put(u.id, h);
            }
            return pokerPage(p, h);
        }, "Activity/join");
        userRoute(r -> {
            Period p = periodOf(r.get("activityId"));
            Hand h = p == null ? null : p.hands.get(r.user.id);
            if (h == null) return err(1, "你还没有参与本期活动");
            if (p.settled) return err(1, "本期活动已结束");
            if ("1".equals(r.get("video"))) {
                if (h.videos <= 0) return err(1, "今日视频换牌次数已用完");
                h.videos--;
                h.exchanges++;
            }
            if (r.get("cardsIndex").isEmpty()) return ok(pokerModel(p, h, r.user.id));
            if (h.exchanges <= 0) return err(1, "换牌次数已用完");
            for (String i : r.get("cardsIndex").split(",")) {
                int index = intOr(i, 0) - 1; // the app counts card positions from 1
                if (index < 0 || index > 4) return err(1, "牌位不正确");
                deal(h, index);
            }
            h.exchanges--;
            return ok(pokerModel(p, h, r.user.id));
        }, "Poker/changePoker");

        // coins ledger and wallet
        userRoute(r -> {
            List<JsonObject> list = new ArrayList<>();
            String currency = "2".equals(r.get("type")) ? "cash" : "1".equals(r.get("type")) ? "coin" : null;
            for (Entry e : r.user.ledger) {
                if (currency != null && !currency.equals(e.currency)) continue;
                list.add(o("id", s(e.id), "type", e.amount >= 0 ? "1" : "2", "desc", e.desc, "currency_type", e.currency,
                        "amount", e.currency.equals("cash") ? yuan(e.amount) : s(e.amount), "ctime", s(e.time / 1000)));
            }
            return ok(page(list, r.get("pos")));
        }, "log/list");
        userRoute(r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Withdrawal w : r.user.withdrawals) {
                JsonObject m = withdrawModel(w);
                String type = r.get("type"), status = r.get("status");
                if ((type.equals("coin") || type.equals("wallet")) && !type.equals(w.kind)) continue;
                if (!status.isEmpty() && !status.equals("3") && !status.equals(m.get("status").getAsString())) continue;
                list.add(m);
            }
            return ok(page(list, r.get("pos")));
        }, "wallet/withdrawlog");
        userRoute(r -> ok(o("list", Collections.singletonList(o("name", "微信提现", "type", "1", "enable", r.user.cashFen >= 30 ? "1" : "0",
                "amountList", Arrays.asList(CASH_TIERS))))), "wallet/config");
        userRoute(r -> {
            List<JsonObject> items = new ArrayList<>();
            for (String t : CASH_TIERS) {
                long f = fen(t), need = f * setting("coin.rate") / 100;
                boolean valid = r.user.coins >= need && !(f == 30 && r.user.usedFirstTier);
                items.add(o("amount", t, "requireCoin", s(need), "tag", f == 30 ? o("text", "新人专享", "bgColor", "#FF5A3C", "textColor", "#FFFFFF") : null,
                        "isValid", valid ? "1" : "0"));
            }
            return ok(o("list", Collections.singletonList(o("name", "金币提现", "type", "2", "enable", "1", "amountList", items))));
        }, "wallet/coinconfig");
        userRoute(r -> {
            // the phone is asked for by the withdrawal itself (10035 opens phone binding there)
            JsonObject e = checkWithdraw(r.user, r.get("type"), fen(r.get("amount")), true);
            return e != null && e.get("code").getAsInt() != 10035 ? e : o("code", 0, "msg", "可以提现");
        }, "wallet/coinWithdrawCheck");
        userRoute(r -> withdraw(r.user, r, false), "wallet/withdraw");
        userRoute(r -> withdraw(r.user, r, true), "wallet/coinwithdraw");

        // captcha, SMS and phone
        route(r -> {
            String ticket = Long.toHexString(RANDOM.nextLong());
            String answer = String.format("%04d", RANDOM.nextInt(10000));
            CAPTCHAS.put(ticket, answer);
            log("captcha " + ticket + " shows " + answer);
            return ok(o("api_ticket", ticket, "url", baseUrl + "/Common/captchaImage?ticket=" + ticket));
        }, "Common/getVerifyCode");
        route(r -> {
            String answer = CAPTCHAS.get(r.get("ticket"));
            if (answer == null) return json(err(1, "验证码已过期"));
            Reply image = bytes("image/png", png(130, 46, r.get("ticket"), answer));
            image.headers.put("Set-Cookie", "captchaid=" + r.get("ticket") + "; Path=/"); // the dialog's token
            return image;
        }, "Common/captchaImage");
        route(r -> {
            String phone = r.get("phone");
            if (!phone.matches("1\\d{10}")) return err(1, "手机号格式不正确");
            String answer = CAPTCHAS.remove(r.get("apiTicket"));
            if (answer == null || !answer.equals(r.get("code").trim())) return err(1, "图形验证码错误");
            String sms = String.format("%06d", RANDOM.nextInt(1000000));
            SMS.put(phone, sms);
            log("SMS to " + phone + ": 【多宝】您的验证码是" + sms + "，5分钟内有效。");
            return o("code", 0, "msg", "验证码已发送");
        }, "Common/sendCaptcha");
        userRoute(r -> {
            String phone = r.get("phone");
            String sms = SMS.get(phone);
            if (sms == null || !sms.equals(r.get("captcha").trim())) return err(1, "短信验证码错误");
            SMS.remove(phone);
            r.user.phone = phone;
            r.user.rowVersion++;
            message(r.user, "手机绑定成功", "已绑定手机号" + phone.substring(0, 3) + "****" + phone.substring(7));
            return o("code", 0, "msg", "绑定成功");
        }, "User/bindPhone");

        // uploads and pictures
        route(r -> {
            byte[] file = r.parts.get("temp");
            if (file == null || file.length == 0) return err(1, "没有收到图片");
            String name = "pic/" + (nextId++) + ".jpg";
            PICTURES.put(name, file);
            count("upload.type" + r.get("type"), 1);
            return o("code", 0, "msg", "上传成功", "temp", name, "url", baseUrl + "/" + name, "data", o("temp", name, "url", baseUrl + "/" + name));
        }, "upload3.php");
        route(r -> { // a web page posts its html to the app's own site (the bridge's postHtml)
            if (r.body.length == 0) return err(1, "页面内容为空");
            PAGES.put(r.path, new String(r.body, StandardCharsets.UTF_8));
            count("page.saved", 1);
            return o("code", 0, "msg", "保存成功");
        }, "page/save");
        route(r -> {
            byte[] pic = PICTURES.get(r.path.substring(r.path.indexOf("pic/")));
            return pic == null ? json(err(404, "图片不存在")) : bytes("image/jpeg", pic);
        }, "pic");
        route(r -> {
            String[] parts = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "").split("_");
            int w = 200, h = 200;
            if (parts.length >= 3) {
                w = Math.min(2000, intOr(parts[parts.length - 2], 200));
                h = Math.min(2000, intOr(parts[parts.length - 1], 200));
            }
            return bytes("image/png", png(w, h, r.path, null));
        }, "img");

        // feedback
        userRoute(r -> {
            JsonObject f = o("id", s(nextId++), "uid", s(r.user.id), "carNumber", r.get("carNumber"), "category", r.get("category"),
                    "subCategory", r.get("subCategory"), "subCategory3", r.get("subCategory3"), "content", r.get("content"),
                    "contactInfo", r.get("contactInfo"), "imageUrl", r.get("imageUrl"), "extraInfo", r.get("extraInfo"),
                    "createTime", time(now()), "reply", "", "isRead", "1");
            if (r.get("content").trim().isEmpty()) return err(1, "请填写反馈内容");
            FEEDBACK.add(0, f);
            return o("code", 0, "msg", "提交成功", "data", o("id", f.get("id")));
        }, "feedBack/submit");
        route(r -> {
            String[][] cats = {{"1", "账号问题"}, {"2", "金币与提现"}, {"3", "活动问题"}, {"4", "其他"}};
            List<JsonObject> list = new ArrayList<>();
            for (String[] c : cats) list.add(o("id", c[0], "name", c[1], "subCategories", new JsonArray()));
            return o("code", 0, "msg", "成功", "data", list, "list", list);
        }, "feedBack/getCategories");
        userRoute(r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject f : FEEDBACK) if (f.get("uid").getAsString().equals(s(r.user.id))) mine.add(f);
            int size = Math.max(1, intOr(r.get("pageSize"), 20)), pageNo = Math.max(1, intOr(r.get("currentPage"), 1));
            List<JsonObject> list = mine.subList(Math.min((pageNo - 1) * size, mine.size()), Math.min(pageNo * size, mine.size()));
            return o("code", 0, "msg", "成功", "data", o("list", list, "total", mine.size(), "currentPage", pageNo, "pageSize", size));
        }, "feedBack/getList");
        userRoute(r -> {
            int unread = 0;
            for (JsonObject f : FEEDBACK) if (f.get("uid").getAsString().equals(s(r.user.id)) && f.get("isRead").getAsString().equals("0")) unread++;
            return o("code", 0, "msg", "成功", "data", o("unread", unread, "isRead", unread == 0 ? "1" : "0"));
        }, "feedBack/isReadCheck");

        // WeChat binding and open-API auth
        userRoute(r -> r.user.wxBound == null ? o("code", 1, "msg", "未绑定微信")
                : o("code", 1, "msg", "已绑定", "data", o("uid", s(r.user.id), "oauthid", r.user.wxBound, "unionid", r.user.unionid)), "oauth/get_wechat_bind");
        userRoute(r -> {
            if (r.get("access_token").isEmpty() || r.get("openid").isEmpty()) return err(0, "微信授权信息不完整");
            r.user.wxBound = r.get("openid");
            if (!r.get("unionid").isEmpty()) r.user.unionid = r.get("unionid");
            return o("code", 1, "msg", "绑定成功");
        }, "oauth/bind_weixin");
        // WeChat's own code-for-token exchange (the stand-in WeChat app's codes are "openid[:nonce]")
        route(r -> {
            String code = r.get("code"), openid = code.contains(":") ? code.substring(0, code.indexOf(':')) : code;
            return openid.isEmpty() ? o("errcode", 40029, "errmsg", "invalid code")
                    : o("access_token", Long.toHexString(RANDOM.nextLong()), "expires_in", 7200, "openid", openid, "unionid", "union-" + openid);
        }, "sns/oauth2/access_token");
        userRoute(r -> {
            AppToken t = appToken(r.user, r.get("app_id"));
            return ok(o("appid", r.get("app_id"), "name", "第三方服务", "access_token", t.token, "expires", s(t.expires),
                    "unionUID", t.uid, "tips", Arrays.asList("获取你的公开信息（昵称、头像）"), "status", "1", "logo", baseUrl + "/img/applogo_80_80.png"));
        }, "OpenApi/auth");
        userRoute(r -> {
            AppToken t = appToken(r.user, r.get("app_id"));
            Map<String, String> m = new LinkedHashMap<>();
            m.put("access_token", t.token);
            m.put("unionUID", t.uid);
            m.put("expires", s(t.expires));
            return ok(GSON.toJsonTree(m));
        }, "OpenApi/token");
        userRoute(r -> ok(o("unionUID", appToken(r.user, r.get("app_id")).uid, "openUid", appToken(r.user, r.get("app_id")).uid)), "OpenApi/openUid");

        // push devices
        route(r -> {
            Map<String, String> d = new HashMap<>(r.p);
            DEVICES.put(r.get("device_token"), d);
            return o("code", 0, "msg", "成功");
        }, "user/update");
        route(r -> {
            Map<String, String> d = DEVICES.get(r.get("device_token"));
            if (d != null) d.putAll(r.p);
            return d == null ? err(1, "设备未注册") : o("code", 0, "msg", "成功");
        }, "user/location");
        route(r -> DEVICES.remove(r.get("device_token")) == null ? err(1, "设备未注册") : o("code", 0, "msg", "成功"), "user/unbind");

        // hosts, update check, statistics
        route(r -> hosts(), "q/getHost");
        route(r -> o("code", 1, "msg", "成功", "data", o("hosts", encodedHosts())), "app/host");
        route(r -> {
            int code = intOr(r.get("versionCode"), 0);
            boolean newer = code < setting("release.versionCode");
            return o("code", 1, "msg", "成功", "data", o("new_release", newer, "force_upgrade", newer && Boolean.parseBoolean(SETTINGS.getProperty("release.force")),
                    "version_number", SETTINGS.getProperty("release.versionName"), "release_link", baseUrl + "/download/" + SETTINGS.getProperty("release.versionName") + ".apk",
                    "prompt_title", SETTINGS.getProperty("release.title"), "prompt_content", SETTINGS.getProperty("release.content"),
                    "prompt_cancel_button_text", "以后再说", "prompt_confirm_button_text", "立即更新",
                    "prompt_interval", SETTINGS.getProperty("release.interval")));
        }, "app/release");
        route(r -> {
            File apk = new File(SETTINGS.getProperty("release.file", ""));
            return apk.isFile() ? bytes("application/vnd.android.package-archive", Files.readAllBytes(apk.toPath())) : notFound("安装包不存在");
        }, "download");
        route(r -> {
            JsonObject body = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
            int events = body.has("event") && body.get("event").isJsonArray() ? body.getAsJsonArray("event").size() : 0;
            count("adstat.events", events);
            String cake = r.ex.getRequestHeaders().getFirst("CL-Cake");
            Reply reply = json(o("code", 0, "msg", "成功", "data", o("pos", o("video", setting("ad.pos.video"),
                    "splash", setting("ad.pos.splash"), "popup", setting("ad.pos.popup")))));
            reply.headers.put("X-CL-Cake", cake != null ? cake : Long.toHexString(RANDOM.nextLong()));
            return reply;
        }, "track/event");
        route(r -> {
            JsonElement stats = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
            count("request.stats", stats.isJsonArray() ? stats.getAsJsonArray().size() : 0);
            return o("code", 1, "msg", "成功");
        }, "app/stats");
        route(r -> {
            JsonElement events = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
            count("analytics.events", events.isJsonArray() ? events.getAsJsonArray().size() : 0);
            return o("code", 1, "msg", "成功");
        }, "app/events");
        route(r -> bytes("text/plain; charset=utf-8", r.ex.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8)), "");

        // ads and the entrance icon
        route(r -> {
            JsonObject data = new JsonObject();
            JsonArray preload = new JsonArray();
            for (String zone : r.get("zoneIds").split("[,.]")) {
                if (zone.trim().isEmpty()) continue;
                data.add(zone.trim(), adItem(zone.trim()));
                if (via(zone.trim()).equals("video")) preload.add(preload(zone.trim()));
            }
            count("ad.requests", 1);
            return o("code", 0, "ret", 0, "msg", "成功", "data", data, "oob", o("cookie", "ad" + Long.toHexString(RANDOM.nextLong()), "preload", preload));
        }, "msg/supplier/msgs");
        route(r -> bytes("video/mp4", video(r.get("zone"))), "advert/video");
        route(r -> {
            count(("sdk".equals(r.get("src")) ? "ad.sdk." : "ad.") + r.get("e") + "." + r.get("zone"), 1); // the SDK's pings apart from the item's
            return o("code", 0, "msg", "成功");
        }, "advert/track");
        route(r -> bytes("text/html; charset=utf-8", ("<html><body><h3>广告" + r.get("zone") + "</h3></body></html>").getBytes(StandardCharsets.UTF_8)), "advert/landing");
        route(r -> o("code", 0, "msg", "成功", "data", o("link", baseUrl + "/advert/landing?zone=icon" + r.get("iconId"),
                "url", baseUrl + "/img/icon_" + r.get("iconId") + "_690_505.png", "deeplink", "")), "entranceIcon/geticon");
    }

    static final class AppToken {
        String token, uid;
        long expires;
    }

    static final Map<String, AppToken> APP_TOKENS = new HashMap<>();

    /** One open-API token per user and third-party app id, valid for two hours. */
    static AppToken appToken(User u, String appId) {
        String key = u.id + "/" + appId;
        AppToken t = APP_TOKENS.get(key);
        if (t == null || t.expires < now() / 1000) {
            t = new AppToken();
            t.token = Long.toHexString(RANDOM.nextLong());
            t.uid = Integer.toHexString((key + u.unionid).hashCode());
            t.expires = now() / 1000 + 7200;
            APP_TOKENS.put(key, t);
        }
        return t;
    }

    static List<JsonObject> messageModels(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (Message m : u.messages) {
            list.add(o("title", m.title, "sub_title", m.sub, "content", m.content, "link", m.link, "ext", "",
                    "create_time", time(m.time), "update_time", time(m.time), "msgType", m.type));
        }
        return list;
    }

    static List<JsonObject> friends(User u) {
        List<JsonObject> list = new ArrayList<>();
        String today = day(now());
        for (User f : USERS.values()) {
            if (f.inviter != u.id) continue;
            long todayCoins = today.equals(f.contributeDay) && f.todayContribute.containsKey(today) ? f.todayContribute.get(today) : 0;
            long active = Math.max(f.lastActive, f.created);
            // statusDesc stands in place of the contributions: only a friend away for a day has one
            list.add(o("nickName", f.nick, "avatar", f.avatar, "todayContributeMoney", coinYuan(todayCoins), "totalContributeMoney", coinYuan(f.totalContribute),
                    "lastActiveTime", s(active / 1000), "statusDesc", now() - active < 86400000L ? "" : "未活跃"));
        }
        return list;
    }

    static JsonObject inviteStats(User u) {
        int total = 0, today = 0;
        long totalMoney = 0;
        for (User f : USERS.values()) {
            if (f.inviter != u.id) continue;
            total++;
            if (day(f.created).equals(day(now()))) today++;
            totalMoney += f.totalContribute;
        }
        long register = u.pendingRegisterCoins, active = u.pendingInviteCoins - register;
        String types = (register > 0 ? "register" : "") + (register > 0 && active > 0 ? "," : "") + (active > 0 ? "active" : "");
        return o("friendNum", s(total), "totalNum", s(total), "todayIncreaseNum", s(today), "totalMoney", coinYuan(totalMoney),
                "waitReceiveMoney", coinYuan(u.pendingInviteCoins), "waitReceiveTypes", types,
                "waitReceiveReward", o("register", coinYuan(register), "active", coinYuan(active),
                        "total", coinYuan(u.pendingInviteCoins), "receiveType", u.pendingInviteCoins > 0 ? "1" : "0"));
    }

    /** Every 1000 coins earned open one more level, up to level 10. */
    static int earnedLevel(User u) {
        return (int) Math.min(10, 1 + u.earnedCoins / 1000);
    }

    static JsonObject levelInfo(User u) {
        // collect: coins earned toward the next level, upgrade: coins the level needs (collect >= upgrade: the box opens)
        long collect = Math.max(0, u.earnedCoins - (u.level - 1) * 1000L);
        if (earnedLevel(u) <= u.level) collect = Math.min(collect, 999);
        return o("level", s(u.level), "collect", s(collect),
                "upgrade", "1000", "prizeShowType", "1", "coinReward", s(100L * (u.level + 1)));
    }
}
