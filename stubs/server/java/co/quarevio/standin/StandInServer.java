/*
 * Stand-in for the Spectar client API backend of HOME.TV TO GO: a small HTTP server on the JDK's
 * com.sun.net.httpserver answering the app's calls (client_api.php/<module>/<action>/key/value...,
 * the EPG SQLite file, the XLIFF captions, images, streams and the weather feed) from the data in
 * stubs/server/data. Devices, sessions, favourites, reminders, purchases and ratings are kept in memory.
 */
package co.quarevio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer {
    /** System property key (per port) of the running server: shared by every class loader of the JVM. */
    private static final String RUNNING = "co.quarevio.standin.server.";

    private final int port;
    private final HttpServer http;
    private final ExecutorService executor;
    /** The running server when it was started by another class loader (Robolectric loads test classes in its own). */
    private final Object remote;
    final Catalog data;
    boolean paid;
    private long seq;
    private List<Map<String, String>> users;
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<Long, String[]> reminders = new LinkedHashMap<>();
    /** Each purchase: user id, video id, price, bought at, runs out at. */
    final List<Object[]> purchases = new ArrayList<>();
    /** Grades by video id, then by user id. */
    final Map<Integer, Map<String, Integer>> ratings = new HashMap<>();
    private final List<Map<String, String>> errorReports = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    private static final class Session {
        String id, uuid, token, stream;
        Map<String, String> user;
    }

    /** One request: its method, the base URLs seen by the client, the path and query parameters, the body. */
    static final class Call {
        String method, base, api, remote;
        final Map<String, String> params = new HashMap<>();
        byte[] body;

        /** A parameter, or null when it is missing, empty, "0" or "null". */
        String p(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() || v.equals("0") || v.equals("null") ? null : v;
        }
    }

    record Reply(int code, String type, byte[] body, String lastModified) {
        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8), null);
        }

        Reply(int code, String type, byte[] body) {
            this(code, type, body, null);
        }
    }

    private StandInServer(int port, Object remote) {
        this.port = port;
        this.remote = remote;
        http = null;
        executor = null;
        data = null;
    }

    private StandInServer(int port) throws Exception {
        this.port = port;
        remote = null;
        data = new Catalog(Paths.get(System.getProperty("standin.data", "stubs/server/data")));
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stand-in-server-" + port);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running there. */
    public static synchronized StandInServer start(int port) {
        Object running = System.getProperties().get(RUNNING + port);
        if (running instanceof StandInServer) {
            return (StandInServer) running;
        } else if (running != null) {
            return new StandInServer(port, running);
        }
        try {
            StandInServer server = new StandInServer(port);
            System.getProperties().put(RUNNING + port, server);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start on port " + port, e);
        }
    }

    private Object forward(String method, Object... args) {
        try {
            for (java.lang.reflect.Method m : remote.getClass().getMethods()) {
                if (m.getName().equals(method)) {
                    return m.invoke(remote, args);
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        if (remote != null) {
            forward("stop");
            return;
        }
        System.getProperties().remove(RUNNING + port);
        http.stop(0);
        executor.shutdownNow();
        data.db.delete();
    }

    /** Purchases are declined unless this is set. */
    public synchronized void setPaid(boolean paid) {
        if (remote != null) {
            forward("setPaid", paid);
        }
        this.paid = paid;
    }

    /** Changes (or, with null, drops) a setting of config.properties, which identify sends; returns the one it had. */
    public synchronized String setConfig(String key, String value) {
        if (remote != null) {
            return (String) forward("setConfig", key, value);
        }
        return (String) (value == null ? data.config.remove(key) : data.config.setProperty(key, value));
    }

    /** The error reports received (error/report_exception): the fields of each and its session_id. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, String>> errorReports() {
        return remote != null ? (List<Map<String, String>>) forward("errorReports") : new ArrayList<>(errorReports);
    }

    /** The requests received since the last reset: the method, then the path and query. */
    @SuppressWarnings("unchecked")
    public synchronized List<String> requests() {
        return remote != null ? (List<String>) forward("requests") : new ArrayList<>(requests);
    }

    /** Lays out the guide anew, every programme moved by the given seconds (reset moves them back). */
    public synchronized void shiftGuide(long seconds) {
        if (remote != null) {
            forward("shiftGuide", seconds);
            return;
        }
        data.shift = seconds;
        try {
            data.buildGuide();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in guide could not be written", e);
        }
    }

    /** Forgets every device, session, reminder, purchase, rating and user change, and lays out the guide anew. */
    public synchronized void reset() {
        if (remote != null) {
            forward("reset");
            return;
        }
        try {
            users = data.csv("users.csv");
            data.shift = 0;
            data.buildGuide();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data could not be read", e);
        }
        devices.clear();
        sessions.clear();
        reminders.clear();
        purchases.clear();
        ratings.clear();
        errorReports.clear();
        requests.clear();
        for (Map<String, String> u : users) {
            u.put("updated_at", now());
            favourites.put(u.get("id"), new LinkedHashSet<>(List.of(u.get("favorites").split(","))));
            favourites.get(u.get("id")).remove("");
        }
        paid = false;
        seq = 0;
    }

    /** Runs the server on the port given, else on the port of client_api_base_url in the app's flavor.properties. */
    public static void main(String[] args) throws Exception {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            Properties flavor = new Properties();
            flavor.load(new InputStreamReader(new FileInputStream("src/main/assets/flavor.properties"),
                    StandardCharsets.UTF_8));
            port = URI.create(flavor.getProperty("client_api_base_url")).getPort();
        }
        start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        Reply reply;
        try (ex) {
            try {
                Call c = new Call();
                c.method = ex.getRequestMethod();
                String host = ex.getRequestHeaders().getFirst("Host");
                c.base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
                c.api = c.base + "client_api.php/";
                c.remote = ex.getRemoteAddress().getAddress().getHostAddress();
                c.body = ex.getRequestBody().readAllBytes();
                String query = ex.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    String[] kv = (pair + "=").split("=", -1);
                    c.params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
                synchronized (this) {
                    requests.add(c.method + " " + ex.getRequestURI());
                    reply = route(c, ex.getRequestURI().getRawPath());
                }
            } catch (Exception e) {
                reply = error(500, 4, String.valueOf(e));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            if (reply.lastModified() != null) {
                ex.getResponseHeaders().set("Last-Modified", reply.lastModified());
            }
            boolean head = ex.getRequestMethod().equals("HEAD") || reply.body().length == 0;
            ex.sendResponseHeaders(reply.code(), head ? -1 : reply.body().length);
            if (!head) {
                ex.getResponseBody().write(reply.body());
            }
        } catch (Exception e) {
            System.err.println("stand-in server: " + e);
        }
    }

    private Reply route(Call c, String path) throws Exception {
        String[] seg = path.replaceFirst("^/(client_api\\.php/)+", "/api/").substring(1).split("/");
        switch (seg[0]) {
            case "api":
                for (int i = 3; i + 1 < seg.length; i += 2) {
                    c.params.put(seg[i], URLDecoder.decode(seg[i + 1], "UTF-8"));
                }
                return seg.length < 3 ? error(404, 1, "Unknown method.") : api(c, seg[1] + "/" + seg[2]);
            case "epg":
                if (seg.length < 2 || !seg[1].replace(".zip", "").equals(data.config.getProperty("epg_db_name"))) {
                    return error(404, 1, "No such database.");
                }
                if (!data.db.exists()) {
                    data.buildGuide();
                }
                SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                rfc.setTimeZone(TimeZone.getTimeZone("GMT"));
                return new Reply(200, "application/octet-stream", Files.readAllBytes(data.db.toPath()),
                        rfc.format(new Date(data.dbModified)));
            case "l10n":
                return new Reply(200, "application/xml; charset=UTF-8", data.translations);
            case "uploads":
                return new Reply(200, "image/png", Catalog.PNG);
            case "weather":
                return weather();
            case "stream":
            case "vod":
                return stream(c, seg);
            default:
                return error(404, 1, "Unknown method.");
        }
    }

    private Reply api(Call c, String call) throws Exception {
        switch (call) {
            case "config/identify":
                return c.method.equals("POST") ? identifyPost(c) : c.method.equals("PUT") ? identifyPut(c)
                        : error(405, 1, "Method not allowed.");
            case "user/login":
                return login(c);
            case "user/logout":
                boolean known = sessions.remove(c.params.get("session_id")) != null;
                return known ? ok() : error(401, 8, "Session is not valid.");
            case "image/transform":
                return new Reply(200, "image/png", Catalog.PNG);
            case "error/report_exception":
                Map<String, String> report = body(c);
                report.put("session_id", c.params.get("session_id"));
                errorReports.add(report);
                return ok();
            default:
        }
        Session s = session(c);
        boolean devicesCall = call.startsWith("application_installation/");
        boolean json = devicesCall || call.startsWith("vod_") || call.startsWith("purchase/");
        if (s == null) {
            return json ? jsonError(devicesCall ? 401 : 200, 8, "Not identified.")
                    : error(call.equals("channel/list") ? 200 : 401, 8, "Not identified.");
        }
        String userId = s.user.get("id");
        switch (call) {
            case "user/profile":
                return profile(s.user);
            case "user/update":
                return update(c, s.user);
            case "channel/list":
            case "channel/home":
                return channels(c, s, call.endsWith("home"));
            case "favorite_channel/list":
                StringBuilder x = new StringBuilder();
                for (String id : favourites.get(userId)) {
                    el(x.append("<favorite_channel>"), "id", id).append("</favorite_channel>");
                }
                return xml(200, x.toString());
            case "reminder/list":
                x = new StringBuilder();
                for (Map.Entry<Long, String[]> e : reminders.entrySet()) {
                    if (e.getValue()[0].equals(userId) && (c.p("id") == null || c.p("id").equals("" + e.getKey()))) {
                        reminder(x, c, e.getKey());
                    }
                }
                return xml(200, x.toString());
            case "reminder/create":
                return reminderCreate(c, userId);
            case "reminder/delete":
                String[] r = c.p("id") == null ? null : reminders.get(Long.parseLong(c.p("id")));
                if (r == null || !r[0].equals(userId)) {
                    return error(404, 4, "Sadržaj je već izbrisan");
                }
                reminders.remove(Long.parseLong(c.p("id")));
                return ok();
            case "application_installation/list":
                return devices(s);
            case "application_installation/delete":
                return deviceDelete(c, userId);
            case "vod_catalog/structure":
                JsonArray list = new JsonArray();
                for (JsonElement e : data.vod.getAsJsonArray("categories")) {
                    JsonObject cat = e.getAsJsonObject();
                    list.add(obj("id", cat.get("id"), "parent_id", cat.get("parent_id"), "uriid", cat.get("uriid"),
                            "name", cat.get("name"), "url", searchBase(c) + "/category_id/" + cat.get("id"),
                            "thumbnail", c.api + "image/transform/vod_category_id/" + cat.get("id")));
                }
                return json(obj("categories", list));
            case "vod_catalog/search":
                return Vod.search(this, c);
            case "purchase/content_buy_options":
                return Vod.buyOptions(this, c);
            case "purchase/create":
                return Vod.purchase(this, c, userId);
            case "purchase/list":
                return json(Vod.purchased(this, userId, new JsonObject()));
            case "purchase/transaction_log":
                return Vod.transactions(this, userId);
            case "vod_rating/create":
                return Vod.rate(this, c, userId);
            case "vod_rating/list":
                return json(Vod.rated(this, userId, new JsonObject()));
            default:
                return json ? jsonError(200, 1, "Unknown method.") : error(404, 1, "Unknown method.");
        }
    }

    // ---- identify, login, user ----

    private Reply identifyPost(Call c) throws Exception {
        Map<String, String> b = body(c), d = new LinkedHashMap<>();
        if (!data.config.getProperty("application_publication_id").equals(b.get("application_publication_id"))) {
            return error(403, 2, "Wrong application publication id.");
        }
        d.put("id", String.valueOf(++seq));
        d.put("uuid", UUID.nameUUIDFromBytes(("device-" + seq + "-" + b.get("uuid")).getBytes()).toString());
        d.put("os", b.getOrDefault("os", "android"));
        d.put("os_version", b.get("os_version"));
        d.put("application_version", b.get("application_version"));
        d.put("push_notification_token", b.get("push_notification_token"));
        d.put("model", b.getOrDefault("device_model_string_id", "Android"));
        d.put("installation_date", now());
        d.put("last_access_date", now());
        d.put("remote_address", c.remote);
        d.put("user", "");
        devices.put(d.get("uuid"), d);
        return xml(200, el(new StringBuilder(), "uuid", d.get("uuid")).toString());
    }

    /** Opens a session for a known device and sends the whole client configuration. */
    private Reply identifyPut(Call c) throws Exception {
        Map<String, String> b = body(c);
        Properties k = data.config;
        Map<String, String> d = devices.get(b.get("uuid"));
        if (!k.getProperty("application_publication_id").equals(b.get("application_publication_id"))) {
            return error(403, 2, "Wrong application publication id.");
        } else if (b.get("uuid") == null || b.get("uuid").isEmpty()) {
            return error(400, 11, "UUID is missing.");
        } else if (d == null) {
            return error(406, 5, "UUID unknown.");
        }
        d.put("last_access_date", now());
        d.put("remote_address", c.remote);
        Session s = new Session();
        s.id = sha1("session-" + ++seq + d.get("uuid")).substring(0, 20);
        s.uuid = d.get("uuid");
        sessions.put(s.id, s);
        StringBuilder x = el(el(new StringBuilder(), "session_id", s.id), "uuid", s.uuid);
        // application_id: this installation's id, which the app marks as the current one among the active devices
        el(x, "application_id", d.get("id"));
        for (String key : new String[] {"subscriber_id", "auto_login", "login_required", "legal", "help", "currency",
                "allow_any_subscriber_login", "delivery_method", "default_language",
                "error_reporting_level", "hide_login_subscriber_id"}) {
            el(x, key, k.getProperty(key));
        }
        if (older(d.get("application_version"), k.getProperty("app_latest_version"))) {
            el(el(x, "application_update_url", k.getProperty("app_update_url")), "application_new_version",
                    k.getProperty("app_latest_version"));
            el(x, "application_force_update", older(d.get("application_version"), k.getProperty("app_min_version")));
        }
        el(x, "epg_icon_base_url", c.base + "uploads/epg");
        el(x, "epg_program_category_icon_base_url", c.base + "uploads/categories");
        el(x, "genre_icon_base_url", c.base + "uploads/genres");
        el(x, "epg_sqlite_url", c.base + "epg/" + k.getProperty("epg_db_name"));
        el(x, "language_source", c.base + "l10n/translations-" + data.translationsVersion + ".xml");
        x.append("<languages>");
        for (String l : k.getProperty("languages").split(",")) {
            String[] v = l.split(":");
            el(el(x.append("<language>"), "code", v[0]), "name", v[1]);
            el(x, "flag", c.base + "uploads/flags/" + v[0] + ".png").append("</language>");
        }
        x.append("</languages><bitrates>");
        for (String l : k.getProperty("bitrates").split(",")) {
            String[] v = l.split(":");
            el(el(el(x.append("<bitrate>"), "id", v[0]), "name", v[1]), "value", v[2]).append("</bitrate>");
        }
        pairs(x.append("</bitrates>"), "application_branding", k.getProperty("branding")
                + ",app_branding_logo:" + c.base + "uploads/branding/logo.png");
        x.append("<modules>");
        for (String key : new TreeSet<>(k.stringPropertyNames())) {
            if (key.startsWith("module.")) {
                String module = key.substring(7);
                x.append('<').append(module).append("><resources>");
                for (String spec : k.getProperty(key).split(" ")) {
                    String[] v = (spec + ":").split(":", -1);
                    String interval = v[1].replaceAll("\\D", "");
                    x.append("<resource name=\"").append(v[0]).append('"')
                            .append(interval.isEmpty() ? "" : " refresh_interval=\"" + interval + "\"")
                            .append(v[1].contains("S") ? " use_session=\"1\">" : ">")
                            .append(esc(resource(c, module + "/" + v[0], v[1]))).append("</resource>");
                }
                x.append("</resources></").append(module).append('>');
            }
        }
        x.append("</modules><variables><variable name=\"{vsc}\">")
                .append(esc(resource(c, "vod_catalog/search", "SJ"))).append("</variable></variables>");
        return xml(200, pairs(x, "services", k.getProperty("services")).toString());
    }

    /** Whether a version ("1.2.1 HOME.TV TO GO") is below another, compared number by number. */
    static boolean older(String version, String than) {
        String[] a = version == null ? new String[0] : version.replaceAll("[^0-9.].*", "").split("\\."),
                b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return version != null && x < y;
            }
        }
        return false;
    }

    /** A resource URL template; flags as in config.properties. */
    private static String resource(Call c, String call, String flags) {
        String url = c.api + call + (flags.matches(".*[ST].*") ? "/session_id/{session_id}/access_token/{access_token}"
                : flags.contains("L") ? "/session_id/{session_id}" : "");
        return flags.contains("J") ? url + "/format/json" : url;
    }

    private Reply login(Call c) throws Exception {
        Session s = sessions.get(c.params.get("session_id"));
        if (s == null) {
            return error(401, 8, "Session is not valid.");
        }
        Map<String, String> b = body(c), user = null;
        String social = b.getOrDefault("facebook_token", b.get("jwt_token"));
        if (social != null && !social.isEmpty()) {
            user = user(data.config.getProperty("social_login_user"));
        } else if (b.get("username") == null || b.get("username").isEmpty() || b.get("password") == null) {
            return error(400, 7, "Username or password missing.");
        } else if ((user = user(b.get("username"))) != null && !user.get("password").equals(b.get("password"))) {
            user = null;
        }
        if (user == null) {
            return error(401, 9, "Wrong username or password.");
        } else if (user.get("suspended").equals("1")) {
            return error(403, 10, "User is suspended.");
        } else if (devices(user).size() - (user.get("id").equals(devices.get(s.uuid).get("user")) ? 1 : 0)
                >= Integer.parseInt(user.get("max_allowed_devices"))) {
            return error(403, 12, "Maximum number of devices reached.");
        }
        s.user = user;
        s.token = sha1("token-" + ++seq + s.id).substring(0, 16);
        s.stream = "stk-" + sha1("stream-" + seq + s.id).substring(0, 12);
        devices.get(s.uuid).put("user", user.get("id"));
        StringBuilder x = el(el(el(new StringBuilder(), "id", user.get("id")), "session_token", s.token),
                "secure_streaming_token", s.stream);
        for (String key : new String[] {"first_name", "last_name", "pin", "rating", "email", "rating_type",
                "parental_control_mode"}) {
            el(x, key, user.get(key));
        }
        x.append("<use_mobile_networks read-only=\"").append(user.get("mobile_read_only")).append("\">")
                .append(user.get("use_mobile_networks")).append("</use_mobile_networks>");
        pairs(x, "services", data.config.getProperty("services"));
        pairs(x, "application_branding", data.config.getProperty("branding"));
        return xml(200, x.append("<drm><protected>0</protected></drm>").toString());
    }

    /** The user named exactly or by e-mail, or as name@subscriber_id or name@external_id. */
    private Map<String, String> user(String login) {
        String[] t = login.split("@");
        Map<String, String> found = null;
        for (Map<String, String> u : users) {
            String last = t[t.length - 1];
            if (u.get("username").equals(login) || u.get("email").equals(login)) {
                return u;
            } else if (t.length > 1 && u.get("username").equals(t[0]) && (last.equals(u.get("subscriber_id"))
                    || last.equals(u.get("external_id"))
                    || data.config.getProperty("allow_any_subscriber_login").equals("1"))) {
                found = u;
            }
        }
        return found;
    }

    private List<Map<String, String>> devices(Map<String, String> user) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> d : devices.values()) {
            if (d.get("user").equals(user.get("id"))) {
                out.add(d);
            }
        }
        return out;
    }

    private Reply profile(Map<String, String> u) {
        StringBuilder x = new StringBuilder();
        for (String key : new String[] {"subscriber_id", "external_id", "first_name", "last_name", "username", "email",
                "rating", "rating_type", "adult_enable", "subtitle_language", "audio_language", "active_filters",
                "application_language", "max_allowed_devices", "picture_format", "subscription_expiration_date",
                "parental_control_mode", "push_notifications"}) {
            el(x, key, u.get(key));
        }
        el(el(x, "pin_code", u.get("pin")), "purchase_pin_code", u.get("purchase_pin"));
        el(x, "active_devices", devices(u).size());
        x.append("<packages>");
        for (String p : u.get("packages").split(",")) {
            el(el(x.append("<package>"), "code", p.replaceAll(":.*", "")), "name", p.replaceAll("^[^:]*:", ""));
            x.append("</package>");
        }
        return xml(200, el(x.append("</packages>"), "updated_at", u.get("updated_at")).toString());
    }

    /** Merges the fields sent into the user. */
    private Reply update(Call c, Map<String, String> u) throws Exception {
        Map<String, String> b = body(c);
        if (!u.get("id").equals(c.params.get("id"))) {
            return error(403, 8, "Not allowed.");
        }
        for (String key : new String[] {"active_filters", "pin_code", "rating", "use_mobile_networks",
                "push_notifications", "application_language", "picture_format", "bitrate"}) {
            if (b.containsKey(key) && !(key.equals("use_mobile_networks") && u.get("mobile_read_only").equals("1"))) {
                u.put(key.equals("pin_code") ? "pin" : key, b.get(key));
            }
        }
        u.put("updated_at", now());
        return ok();
    }

    // ---- channels, reminders, devices ----

    private Map<String, String> channel(String key, Object value) {
        for (Map<String, String> ch : data.channels) {
            if (ch.get(key).equals(String.valueOf(value))) {
                return ch;
            }
        }
        return null;
    }

    private Reply channels(Call c, Session s, boolean home) {
        StringBuilder x = new StringBuilder();
        for (Map<String, String> ch : data.channels) {
            String id = ch.get("id"), catchup = ch.get("catchup");
            if (home && !ch.get("home").equals("1")) {
                continue;
            }
            x.append("<channel>");
            for (String key : new String[] {"id", "number", "name", "epg_channel_id", "rating", "audio_only",
                    "description"}) {
                el(x, key, ch.get(key));
            }
            el(x, "img", c.api + "image/transform/channel_id/" + id);
            el(x, "live_img", c.api + "image/transform/live_channel_id/" + id);
            el(el(x, "url", c.base + "stream/" + id + "/index.m3u8?token=" + s.stream), "available", 1);
            el(el(x, "force_pin", ch.get("adult")), "favorite", favourites.get(s.user.get("id")).contains(id) ? 1 : 0);
            el(el(x, "display_aspect_width", 16), "display_aspect_height", 9);
            el(x, "share_url", c.base + "share/linear/" + id);
            el(x.append("<content_audience>"), "adult", ch.get("adult")).append("</content_audience><catchup>");
            el(el(el(x, "enabled", catchup.equals("0") ? 0 : 1), "duration", catchup), "duration_unit", "days");
            x.append("</catchup><drm><protected>0</protected></drm></channel>");
        }
        return xml(200, x.toString());
    }

    private void reminder(StringBuilder x, Call c, long id) {
        Catalog.Programme p = data.programmes.get(Long.parseLong(reminders.get(id)[1]));
        el(el(x.append("<reminder>"), "id", id), "channel_id", channel("epg_channel_id", p.epgChannelId()).get("id"));
        el(x, "programe_id", p.id());
        el(el(x, "title", p.row().get("title")), "category", data.lookup("category", p.row().get("category")));
        el(el(el(x, "description", p.row().get("description")), "start", p.start().format(Catalog.TIME)), "stop",
                p.stop().format(Catalog.TIME));
        el(x, "icon", c.api + "image/transform/epg_program_id/" + p.id()).append("</reminder>");
    }

    /** Sets a reminder on a programme still to come (once per user and programme) and answers it. */
    private Reply reminderCreate(Call c, String userId) throws Exception {
        Map<String, String> b = body(c);
        Catalog.Programme p = data.programmes.get(Long.parseLong(b.getOrDefault("programe_id", "0")));
        if (p == null || b.get("channel_id") != null
                && channel("id", b.get("channel_id")) != channel("epg_channel_id", p.epgChannelId())) {
            return error(404, 4, "Unknown programme.");
        } else if (!p.start().isAfter(LocalDateTime.now())) {
            return error(400, 4, "The programme has already started.");
        }
        long id = ++seq;
        for (Map.Entry<Long, String[]> e : reminders.entrySet()) {
            id = e.getValue()[0].equals(userId) && e.getValue()[1].equals("" + p.id()) ? e.getKey() : id;
        }
        reminders.put(id, new String[] {userId, "" + p.id()});
        StringBuilder x = new StringBuilder();
        reminder(x, c, id);
        return xml(200, x.toString());
    }

    private Reply devices(Session s) {
        JsonArray list = new JsonArray();
        for (Map<String, String> d : devices(s.user)) {
            JsonObject o = obj("Application", obj("id", data.config.getProperty("application_id"),
                    "name", data.config.getProperty("app_name")),
                    "DeviceModel", obj("id", d.get("id"), "name", d.get("model")));
            for (String key : new String[] {"id", "uuid", "os", "os_version", "application_version",
                    "installation_date", "last_access_date", "remote_address", "push_notification_token"}) {
                o.addProperty(key, d.get(key));
            }
            list.add(o);
        }
        return json(obj("application_installations", list, "subscriber_info", obj("max_allowed_devices",
                s.user.get("max_allowed_devices"), "is_app_install_delete_enabled", deleteEnabled())));
    }

    private boolean deleteEnabled() {
        return data.config.getProperty("app_install_delete_enabled").equals("1");
    }

    /** Removes one of the user's devices and the sessions opened on it. */
    private Reply deviceDelete(Call c, String userId) {
        Map<String, String> d = null;
        for (Map<String, String> x : devices.values()) {
            d = x.get("id").equals(c.p("active_device_id")) && x.get("user").equals(userId) ? x : d;
        }
        if (d == null || !deleteEnabled()) {
            return jsonError(403, 4, "Unable to delete active device.");
        }
        String uuid = d.get("uuid");
        devices.remove(uuid);
        sessions.values().removeIf(s -> s.uuid.equals(uuid));
        return json(obj("message", "ok"));
    }

    // ---- streams, weather ----

    /** HLS playlists: live channels and VOD previews need a valid streaming token, VOD movies an entitlement. */
    private Reply stream(Call c, String[] seg) {
        if (seg.length > 2 && seg[2].endsWith(".ts")) {
            byte[] ts = new byte[188 * 8];
            for (int i = 0; i < ts.length; i += 188) {
                System.arraycopy(new byte[] {0x47, 0x1F, (byte) 0xFF, 0x10}, 0, ts, i, 4);
            }
            return new Reply(200, "video/mp2t", ts);
        }
        Session s = null;
        for (Session x : sessions.values()) {
            s = x.stream != null && x.stream.equals(c.params.get("token")) ? x : s;
        }
        boolean live = seg[0].equals("stream");
        if (s == null || seg.length < 3 || (live ? channel("id", seg[1]) == null : !seg[2].startsWith("preview")
                && !Vod.entitled(this, s.user.get("id"), Integer.parseInt(seg[1])))) {
            return error(403, 8, "Not allowed.");
        }
        long first = live ? System.currentTimeMillis() / 6000 : 0;
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n")
                .append("#EXT-X-MEDIA-SEQUENCE:").append(first);
        for (long i = first; i < first + 3; i++) {
            m.append("\n#EXTINF:6.0,\nseg-").append(i).append(".ts");
        }
        return new Reply(200, "application/vnd.apple.mpegurl", m.append(live ? "\n" : "\n#EXT-X-ENDLIST\n").toString());
    }

    /** The DHMZ feed (hrvatska_n.xml): weather.csv columns are its element names, the first three per town. */
    private Reply weather() {
        LocalDateTime now = LocalDateTime.now();
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Hrvatska><DatumTermin>");
        el(el(x, "Datum", now.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))), "Termin", now.getHour());
        x.append("</DatumTermin>");
        for (Map<String, String> town : data.weather) {
            int i = 0;
            x.append("<Grad autom=\"0\">");
            for (Map.Entry<String, String> e : town.entrySet()) {
                el(x.append(i++ == 3 ? "<Podatci>" : ""), e.getKey(), e.getValue());
            }
            x.append("</Podatci></Grad>");
        }
        return new Reply(200, "application/xml; charset=UTF-8", x.append("</Hrvatska>").toString());
    }

    // ---- XML and JSON ----

    /** The session named by the call, if logged in and the access token is sha1(uuid + session token). */
    private Session session(Call c) {
        Session s = sessions.get(c.params.get("session_id"));
        return s != null && s.user != null && devices.containsKey(s.uuid)
                && sha1(s.uuid + s.token).equals(c.params.get("access_token")) ? s : null;
    }

    /** The text of every leaf element of an XML body, whatever its root. */
    private static Map<String, String> body(Call c) throws Exception {
        Map<String, String> leaves = new HashMap<>();
        if (c.body.length > 0) {
            leaves(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(c.body)).getDocumentElement(), leaves);
        }
        return leaves;
    }

    private static void leaves(Element e, Map<String, String> out) {
        boolean leaf = true;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                leaf = false;
                leaves((Element) n, out);
            }
        }
        if (leaf) {
            out.put(e.getTagName(), e.getTextContent().trim());
        }
    }

    static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return LocalDateTime.now().format(Catalog.TIME);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static StringBuilder el(StringBuilder x, String name, Object value) {
        return value == null ? x : x.append('<').append(name).append('>').append(esc(String.valueOf(value)))
                .append("</").append(name).append('>');
    }

    /** An element holding one child per name:value pair of a comma separated setting. */
    private static StringBuilder pairs(StringBuilder x, String name, String setting) {
        x.append('<').append(name).append('>');
        for (String pair : setting.split(",")) {
            el(x, pair.substring(0, pair.indexOf(':')), pair.substring(pair.indexOf(':') + 1));
        }
        return x.append("</").append(name).append('>');
    }

    private static Reply xml(int code, String inner) {
        return new Reply(code, "application/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>" + inner + "</response>\n");
    }

    private static Reply ok() {
        return xml(200, "<message>ok</message>");
    }

    /** The error format the app reads: HTTP status plus status code and message. */
    private static Reply error(int code, int status, String message) {
        return xml(code, "<error status=\"" + status + "\"><message>" + esc(message) + "</message></error>");
    }

    /** A JSON object from name, value pairs (values: JSON elements, numbers, booleans or text). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null || v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive("" + v));
        }
        return o;
    }

    static JsonObject jsonBody(Call c) {
        try {
            return JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String searchBase(Call c) {
        return c.api + "vod_catalog/search/session_id/" + c.params.get("session_id") + "/access_token/"
                + c.params.get("access_token") + "/format/json";
    }

    static Reply json(JsonObject o) {
        return new Reply(200, "application/json; charset=UTF-8", o.toString());
    }

    /** A VOD or device error: VOD calls answer 200 with the error inside and the lists its screens read, empty. */
    static Reply jsonError(int code, int status, String message) {
        JsonObject out = obj("error", obj("status", status, "message", message), "message", message);
        for (String list : new String[] {"categories", "video_listings", "videos", "packages", "transactions"}) {
            out.add(list, new JsonArray());
        }
        return new Reply(code, "application/json; charset=UTF-8", out.toString());
    }
}
