// Stand-in for the app's API server (which can't be had here): a small working server on 127.0.0.1
// doing the real work for every link in request/Links.java.
package api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.melvevo.cloudvpn.crypto.AESCrypt;

public class ApiServer {

    public static final String DATA_FILE = "stubs/api/api-data.json";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** App version codes below these get error 3 (forced update) / error 2 (update alert). */
    public int updateBelowVersion;
    public int forceUpdateBelowVersion;
    /** VIP days that both the inviter and the invited friend get for an invite code. */
    private int inviteVipDays;
    /** Every feedback received: source, devicedetail, email, sdesc. */
    public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final List<Location> locations = new ArrayList<>();
    private final Map<String, Integer> saleCodes = new HashMap<>();
    private String updateMessage;
    private String urlUpdate;

    private final Map<String, User> users = new HashMap<>();        // "L:"+loginkeys or "U:"+uuid
    private final Map<String, User> latestByUuid = new HashMap<>();
    private final Map<String, User> byScode = new HashMap<>();

    private HttpServer server;
    private ExecutorService executor;

    private static class Location {
        String countryShort, countryLong, config;
        int isvip;
    }

    private static class User {
        String scode;
        String sreferer = "";
        int viptype;
        long vipexpire;
        final Set<String> orders = new HashSet<>();
        final List<Map<String, Object>> invites = new ArrayList<>();
    }

    public static ApiServer start() {
        ApiServer api = new ApiServer();
        api.loadData();
        try {
            api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind the API stand-in server", e);
        }
        api.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        api.server.setExecutor(api.executor);
        api.server.createContext("/", api::handle);
        api.server.start();
        System.setProperty("cloudvpn.api", api.baseUrl());
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.clearProperty("cloudvpn.api");
    }

    private void loadData() {
        Path path = Paths.get(DATA_FILE);
        if (!Files.isRegularFile(path)) {
            throw new IllegalStateException("API data file missing: " + path.toAbsolutePath());
        }
        JsonObject root;
        try {
            root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("API data file unreadable: " + path.toAbsolutePath(), e);
        }
        for (JsonElement el : root.getAsJsonArray("locations")) {
            locations.add(gson.fromJson(el, Location.class));
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("saleCodes").entrySet()) {
            saleCodes.put(e.getKey().toUpperCase(), e.getValue().getAsInt());
        }
        updateBelowVersion = root.get("updateBelowVersion").getAsInt();
        forceUpdateBelowVersion = root.get("forceUpdateBelowVersion").getAsInt();
        inviteVipDays = root.get("inviteVipDays").getAsInt();
        updateMessage = root.get("updateMessage").getAsString();
        urlUpdate = root.get("urlUpdate").getAsString();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            switch (path) {
                case "/vpngate/api/listServer.htm": answer = listServer(); break;
                case "/vpngate/api/getVpn.htm": answer = getVpn(decrypt(query)); break;
                case "/vpngate/api/ping": answer = ping(decrypt(query)); break;
                case "/vpngate/api/userData.htm": {
                    byte[] body = ex.getRequestBody().readAllBytes();
                    query.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                    answer = userData(decrypt(query));
                    break;
                }
                case "/vpn/api/v1/promotion": answer = promotion(decrypt(query)); break;
                case "/vpn/api/v1/referer": answer = referer(decrypt(query)); break;
                case "/vpn/api/v1/feedback": answer = feedback(query); break;
                default:
                    status = 404;
                    answer = fail(1, "Not found: " + path);
            }
        } catch (Exception e) {
            status = 500;
            answer = fail(1, "Server error: " + e);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "k=v&k=v" with URL-encoded values (query string or form body). */
    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null) return map;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                map.put(key, value);   // malformed %xx: keep as is
            }
        }
        return map;
    }

    /** Decrypts "data" into its "k=v&k=v" params (values not encoded); null when unreadable. */
    private static Map<String, String> decrypt(Map<String, String> query) {
        String data = query.get("data");
        if (data == null || data.isEmpty()) return null;
        String plain;
        try {
            plain = AESCrypt.decrypt(null, data);
        } catch (Exception e) {
            plain = null;
        }
        if (plain == null) return null;
        Map<String, String> params = new HashMap<>();
        for (String part : plain.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) params.put(part.substring(0, eq), part.substring(eq + 1));
        }
        return params;
    }

    private static Map<String, Object> fail(int error, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("message", message);
        return m;
    }

    /** {"error":0,"data":[{"data":[items...]}]} plus any extra top-level fields. */
    private static Map<String, Object> nested(List<?> items) {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("data", items);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", 0);
        m.put("data", Collections.singletonList(inner));
        return m;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    // ---- endpoints ----

    private Object listServer() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Location l : locations) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("countryShort", l.countryShort);
            d.put("countryLong", l.countryLong);
            d.put("isvip", l.isvip);
            items.add(d);
        }
        return nested(items);
    }

    private Location location(String countryShort) {
        for (Location l : locations) {
            if (l.countryShort.equalsIgnoreCase(countryShort)) return l;
        }
        return null;
    }

    private Object getVpn(Map<String, String> p) {
        if (p == null) return fail(1, "Unreadable request");
        Location l = location(str(p, "country"));
        if (l == null) return fail(1, "Unknown location: " + str(p, "country"));
        String base64 = Base64.getEncoder().encodeToString(l.config.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("countryShort", l.countryShort);
        d.put("countryLong", l.countryLong);
        d.put("openVpnConfigDataBase64", AESCrypt.encrypt(null, base64));
        Map<String, Object> m = nested(Collections.singletonList(d));
        m.put("message", "");
        return m;
    }

    private Object ping(Map<String, String> p) {
        if (p == null) return fail(1, "Unreadable request");
        if (location(str(p, "country")) == null) return fail(1, "Unknown location: " + str(p, "country"));
        return fail(0, "ok");
    }

    private Object feedback(Map<String, String> q) {
        // The app URL-encodes devicedetail and sdesc once; parseForm's single decoding restores them.
        Map<String, String> f = new LinkedHashMap<>();
        for (String key : new String[] {"source", "devicedetail", "email", "sdesc"}) {
            f.put(key, q.getOrDefault(key, ""));
        }
        feedbacks.add(f);
        return fail(0, "ok");
    }

    // ---- users ----

    /** The user keyed by loginkeys when non-empty, else by uuid; created when missing. */
    private User findOrCreate(Map<String, String> p) {
        String uuid = str(p, "uuid");
        String loginkeys = str(p, "loginkeys");
        String key = loginkeys.isEmpty() ? "U:" + uuid : "L:" + loginkeys;
        User u = users.get(key);
        if (u == null) {
            u = new User();
            u.scode = newScode();
            users.put(key, u);
            byScode.put(u.scode, u);
        }
        if (!uuid.isEmpty()) latestByUuid.put(uuid, u);
        return u;
    }

    private String newScode() {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            String code = sb.toString();
            if (!byScode.containsKey(code) && !saleCodes.containsKey(code)) return code;
        }
    }

    private Map<String, Object> detail(User u, int sale) {
        Map<String, Object> d = new LinkedHashMap<>();
        boolean vip = u.viptype == 2 || u.vipexpire > System.currentTimeMillis();
        d.put("scode", u.scode);
        d.put("sreferer", u.sreferer);
        d.put("isvip", vip ? 1 : 0);
        d.put("viptype", u.viptype);
        d.put("vipexpire", u.vipexpire);
        d.put("sale", sale);
        return d;
    }

    private Map<String, Object> userAnswer(int error, String message, String url, User u, int sale) {
        Map<String, Object> m = nested(Collections.singletonList(detail(u, sale)));
        m.put("error", error);
        m.put("message", message);
        m.put("urlUpdate", url);
        return m;
    }

    private synchronized Object userData(Map<String, String> p) {
        if (p == null) return fail(1, "Unreadable request");
        if (str(p, "uuid").isEmpty() && str(p, "loginkeys").isEmpty()) return fail(1, "Missing uuid");
        int version = Integer.MAX_VALUE;
        try {
            version = Integer.parseInt(str(p, "appversion").trim());
        } catch (NumberFormatException ignored) {
            // no version check without a readable version
        }
        if (version < forceUpdateBelowVersion) {
            Map<String, Object> m = fail(3, updateMessage);
            m.put("urlUpdate", urlUpdate);
            return m;
        }
        JsonArray purchases = new JsonArray();
        String json = str(p, "jsonpurchasedata").trim();
        if (!json.isEmpty()) {
            try {
                purchases = JsonParser.parseString(json).getAsJsonArray();
            } catch (Exception e) {
                return fail(1, "Unreadable purchase data");
            }
        }
        User u = findOrCreate(p);
        Integer promo = saleCodes.get(str(p, "promocode").trim().toUpperCase());
        for (JsonElement el : purchases) {
            if (el.isJsonObject()) applyPurchase(u, el.getAsJsonObject(), promo);
        }
        if (version < updateBelowVersion) return userAnswer(2, updateMessage, urlUpdate, u, 0);
        return userAnswer(0, "", "", u, 0);
    }

    private void applyPurchase(User u, JsonObject purchase, Integer promoPercent) {
        String orderId = purchase.has("orderId") ? purchase.get("orderId").getAsString() : "";
        String productId = purchase.has("productId") ? purchase.get("productId").getAsString() : "";
        if (orderId.isEmpty() || u.orders.contains(orderId)) return;
        if (productId.contains("_sale20") && !Integer.valueOf(20).equals(promoPercent)) return;
        if (productId.contains("_sale50") && !Integer.valueOf(50).equals(promoPercent)) return;
        long days;
        if (productId.contains("consume_1_month")) days = 30;
        else if (productId.contains("consume_3_month")) days = 90;
        else if (productId.contains("subscribe_monthly")) days = 0;
        else return;
        u.orders.add(orderId);
        if (days == 0) {
            u.viptype = 2;
        } else {
            addVipDays(u, days);
        }
    }

    private void addVipDays(User u, long days) {
        u.vipexpire = Math.max(System.currentTimeMillis(), u.vipexpire) + days * DAY_MS;
        if (u.viptype != 2) u.viptype = 1;
    }

    private synchronized Object promotion(Map<String, String> p) {
        if (p == null) return fail(1, "Unreadable request");
        if (str(p, "uuid").isEmpty() && str(p, "loginkeys").isEmpty()) return fail(1, "Missing uuid");
        String code = str(p, "code").trim().toUpperCase();
        if (code.isEmpty()) return fail(1, "Please enter a code");
        User u = findOrCreate(p);
        Integer percent = saleCodes.get(code);
        if (percent != null) return userAnswer(0, "", "", u, percent);
        User friend = byScode.get(code);
        if (friend == null) return fail(1, "This code is not valid");
        if (friend == u) return fail(1, "You cannot use your own invite code");
        if (!u.sreferer.isEmpty()) return fail(1, "You have already used a friend's invite code");
        u.sreferer = code;
        String[] device = str(p, "devicedetail").split("\\|");
        Map<String, Object> invite = new LinkedHashMap<>();
        invite.put("devicename", device.length > 2 ? device[2] : "");
        invite.put("email", "");
        invite.put("inviteTime", System.currentTimeMillis());
        friend.invites.add(invite);
        addVipDays(u, inviteVipDays);
        addVipDays(friend, inviteVipDays);
        return userAnswer(0, "", "", u, 0);
    }

    private synchronized Object referer(Map<String, String> p) {
        if (p == null) return fail(1, "Unreadable request");
        String loginkeys = str(p, "loginkeys");
        User u = loginkeys.isEmpty() ? latestByUuid.get(str(p, "uuid")) : users.get("L:" + loginkeys);
        return nested(u == null ? new ArrayList<>() : new ArrayList<>(u.invites));
    }
}
