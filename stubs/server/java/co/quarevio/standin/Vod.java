/*
 * Stand-in for the Spectar client API backend: the VOD catalogue pages, buy options, purchases,
 * transaction log and ratings (JSON with HTTP 200; a purchase that fails answers its message as text with an
 * error status), built from stubs/server/data/vod.json.
 */
package co.quarevio.standin;

import static co.quarevio.standin.StandInServer.json;
import static co.quarevio.standin.StandInServer.jsonError;
import static co.quarevio.standin.StandInServer.obj;

import co.quarevio.standin.StandInServer.Call;
import co.quarevio.standin.StandInServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Vod {
    private static final String[] ROLES = {"actors", "directors", "producers", "recording_artists", "studio_display",
            "author", "editor", "writers"};

    private Vod() {
    }

    private static List<JsonObject> videos(StandInServer s, Predicate<JsonObject> which) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.data.vod.getAsJsonArray("videos")) {
            if (which.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** Whether the video's list (genres, tags or a credit role) holds the id. */
    private static boolean has(JsonObject v, String list, String id) {
        return v.has(list) && v.getAsJsonArray(list).contains(new JsonPrimitive(Integer.parseInt(id)));
    }

    private static double rating(StandInServer s, int videoId) {
        Map<String, Integer> grades = s.ratings.getOrDefault(videoId, Map.of());
        return grades.values().stream().mapToInt(Integer::intValue).average().orElse(0);
    }

    /** The catalogue page picked by the search parameters: a video, a category, a genre, tag or person, or a title. */
    static Reply search(StandInServer s, Call c) {
        JsonObject out = new JsonObject();
        JsonArray listings = new JsonArray(), shown = new JsonArray();
        String vid = c.p("video_id"), cat = c.p("category_id"), title = c.p("video_title");
        if (vid != null) {
            List<JsonObject> one = videos(s, v -> str(v, "id").equals(vid));
            if (one.isEmpty()) {
                return jsonError(200, 4, "Unknown video.");
            }
            JsonArray video = new JsonArray();
            video.add(video(s, c, one.get(0)));
            out.add("video", video);
            listing(s, c, listings, shown, 500 + one.get(0).get("id").getAsInt(), "Slično", 3, videos(s, v ->
                    str(v, "category").equals(str(one.get(0), "category")) && !str(v, "id").equals(vid)));
        }
        for (JsonElement e : cat == null ? new JsonArray() : s.data.vod.getAsJsonArray("categories")) {
            JsonObject sub = e.getAsJsonObject();
            if (str(sub, "parent_id").equals(cat) || str(sub, "id").equals(cat)) {
                List<String> tree = new ArrayList<>(List.of(str(sub, "id")));
                boolean child = !str(sub, "id").equals(cat);
                for (JsonElement d : child ? s.data.vod.getAsJsonArray("categories") : new JsonArray()) {
                    if (tree.contains(str(d.getAsJsonObject(), "parent_id"))) {
                        tree.add(str(d.getAsJsonObject(), "id"));
                    }
                }
                listing(s, c, listings, shown, sub.get("id").getAsInt(), str(sub, "name"),
                        sub.get("template").getAsInt(), videos(s, v -> tree.contains(str(v, "category"))));
            }
        }
        for (String[] k : new String[][] {{"genre_id", "genres", "100"}, {"tag_id", "tags", "200"},
                {"credit_id", "people", "300"}}) {
            String id = c.p(k[0]);
            if (id != null && s.data.vod.getAsJsonObject(k[1]).has(id)) {
                listing(s, c, listings, shown, Integer.parseInt(k[2]) + Integer.parseInt(id),
                        str(s.data.vod.getAsJsonObject(k[1]), id), 3, videos(s, v -> k[1].equals("people")
                                ? Arrays.stream(ROLES).anyMatch(role -> has(v, role, id)) : has(v, k[1], id)));
            }
        }
        if (title != null) {
            listing(s, c, listings, shown, 400, title, 3,
                    videos(s, v -> str(v, "title").toLowerCase().contains(title.toLowerCase())));
        }
        out.add("video_listings", listings);
        out.add("videos", shown);
        return json(out);
    }

    /** Adds a listing with two orders (newest first, best rated first) and its videos to the page. */
    private static void listing(StandInServer s, Call c, JsonArray listings, JsonArray shown, int id, String name,
            int template, List<JsonObject> videos) {
        if (videos.isEmpty()) {
            return;
        }
        JsonArray alternatives = new JsonArray();
        Map<String, Comparator<JsonObject>> orders = Map.of(
                "Najnovije", Comparator.comparing((JsonObject v) -> str(v, "year")),
                "Najbolje ocijenjeno", Comparator.comparingDouble((JsonObject v) -> rating(s, v.get("id").getAsInt())));
        for (String order : new String[] {"Najnovije", "Najbolje ocijenjeno"}) {
            List<JsonObject> sorted = new ArrayList<>(videos);
            sorted.sort(orders.get(order).reversed());
            JsonArray ids = new JsonArray();
            sorted.forEach(v -> ids.add(v.get("id")));
            alternatives.add(obj("name", order, "list", ids));
        }
        listings.add(obj("id", id, "name", name, "display_template", template, "alternatives", alternatives));
        for (JsonObject v : videos) {
            JsonObject item = video(s, c, v);
            if (!shown.contains(item)) {
                shown.add(item);
            }
        }
    }

    /** {id, name, url} of each id in the video's list, named from the catalogue's table. */
    private static JsonArray refs(StandInServer s, JsonObject v, String list, String table, String url) {
        JsonArray out = new JsonArray();
        for (JsonElement e : v.has(list) ? v.getAsJsonArray(list) : new JsonArray()) {
            out.add(obj("id", e.getAsInt(), "name", str(s.data.vod.getAsJsonObject(table), e.getAsString()), "url",
                    url + e.getAsString()));
        }
        return out;
    }

    private static JsonObject video(StandInServer s, Call c, JsonObject v) {
        int id = v.get("id").getAsInt();
        String search = StandInServer.searchBase(c), img = c.api + "image/transform/video_id/" + id + "/format/";
        String t = str(v, "title"), sum = str(v, "summary"), vod = c.base + "vod/" + id + "/";
        JsonObject credits = new JsonObject();
        for (String role : ROLES) {
            credits.add(role, refs(s, v, role, "people", search + "/credit_id/"));
        }
        JsonArray preview = new JsonArray(), movie = new JsonArray();
        preview.add(obj("name", "00:02:00", "closed_captioning", false, "url", vod + "preview.m3u8?token={TOKEN}"));
        movie.add(obj("name", str(v, "runtime"), "closed_captioning", false,
                "url", vod + "movie.m3u8?token={TOKEN}&dm={DM}"));
        return obj("id", id, "url", search + "/video_id/" + id, "share_url", c.base + "share/video/" + id,
                "title", obj("title_long", t, "title_medium", t, "title_brief", str(v, "brief"),
                        "summary_long", "<p>" + sum + "</p>", "summary_medium", sum, "summary_short", sum),
                "still_images", obj("thumbnail", obj("url", img + "thumbnail"), "poster", obj("url", img + "poster"),
                        "box-cover", obj("url", img + "cover")),
                "properties", obj("genres", refs(s, v, "genres", "genres", search + "/genre_id/"),
                        "display_run_time", str(v, "runtime"), "year", str(v, "year"),
                        "country_of_origin", str(v, "country"), "show_type", str(v, "type"),
                        "tags", refs(s, v, "tags", "tags", search + "/tag_id/")),
                "parental_control", obj("system", "HR", "rating", str(v, "rating")),
                "user_rating", String.valueOf(Math.round(rating(s, id) * 10) / 10.0),
                "video_assets", obj("barker", new JsonArray(), "preview", preview, "movie", movie),
                "credits", credits);
    }

    static Reply buyOptions(StandInServer s, Call c) {
        JsonArray packages = new JsonArray();
        for (JsonObject v : videos(s, v -> str(v, "id").equals(c.p("video_id")) && v.has("offers"))) {
            JsonArray offers = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("offers")) {
                JsonObject offer = e.getAsJsonObject().deepCopy();
                offer.remove("hours");
                offer.addProperty("start_date", LocalDateTime.now().toLocalDate().atStartOfDay().format(Catalog.TIME));
                offer.addProperty("end_date", LocalDateTime.now().plusYears(1).format(Catalog.TIME));
                offers.add(offer);
            }
            packages.add(obj("name", "Najam", "offers", offers));
        }
        return json(obj("packages", packages));
    }

    /** Free videos, and bought ones until their rental runs out, play as movie; the rest only as preview. */
    static boolean entitled(StandInServer s, String userId, int videoId) {
        boolean free = !videos(s, v -> v.get("id").getAsInt() == videoId && !v.has("offers")).isEmpty();
        for (Object[] p : s.purchases) {
            free |= p[0].equals(userId) && (int) p[1] == videoId && ((LocalDateTime) p[4]).isAfter(LocalDateTime.now());
        }
        return free;
    }

    static JsonObject purchased(StandInServer s, String userId, JsonObject out) {
        JsonArray list = new JsonArray();
        videos(s, v -> entitled(s, userId, v.get("id").getAsInt())).forEach(v -> list.add(obj("id", v.get("id"))));
        out.add("purchased_contents", list);
        return out;
    }

    /** The value of the first key of that name, at any depth (the body may be wrapped in nameValuePairs). */
    private static String find(JsonElement e, String key) {
        JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        for (Map.Entry<String, JsonElement> m : o.entrySet()) {
            String found = m.getKey().equals(key) && m.getValue().isJsonPrimitive() ? m.getValue().getAsString()
                    : find(m.getValue(), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Buys an offer; the billing side declines unless the server was set paid. */
    static Reply purchase(StandInServer s, Call c, String userId) {
        String code = find(StandInServer.jsonBody(c), "offer_code");
        for (JsonObject v : videos(s, v -> v.has("offers"))) {
            for (JsonElement e : v.getAsJsonArray("offers")) {
                JsonObject offer = e.getAsJsonObject();
                if (!str(offer, "code").equals(code)) {
                    continue;
                } else if (!s.paid) {
                    return new Reply(402, "text/plain; charset=UTF-8", "Plaćanje nije odobreno.");
                }
                LocalDateTime now = LocalDateTime.now();
                s.purchases.add(new Object[] {userId, v.get("id").getAsInt(), str(offer, "price"), now,
                        now.plusHours(offer.get("hours").getAsInt())});
                return json(purchased(s, userId, obj("message", "ok")));
            }
        }
        return new Reply(404, "text/plain; charset=UTF-8", "Unknown offer.");
    }

    static Reply transactions(StandInServer s, String userId) {
        JsonArray list = new JsonArray();
        for (Object[] p : s.purchases) {
            if (p[0].equals(userId)) {
                list.add(obj("title", str(videos(s, v -> v.get("id").getAsInt() == (int) p[1]).get(0), "title"),
                        "date", ((LocalDateTime) p[3]).format(Catalog.TIME).substring(0, 16),
                        "price", p[2] + " " + s.data.config.getProperty("currency")));
            }
        }
        return json(obj("transactions", list));
    }

    static JsonObject rated(StandInServer s, String userId, JsonObject out) {
        JsonArray list = new JsonArray();
        s.ratings.forEach((video, grades) -> {
            if (grades.containsKey(userId)) {
                list.add(obj("id", video));
            }
        });
        out.add("rated_contents", list);
        return out;
    }

    /** Stores the user's grade (1..5) of a video and answers the new average. */
    static Reply rate(StandInServer s, Call c, String userId) {
        JsonObject body = StandInServer.jsonBody(c);
        String video = find(body, "video_id"), grade = find(body, "grade");
        if (video == null || grade == null || !grade.matches("[1-5]")
                || videos(s, v -> str(v, "id").equals(video)).isEmpty()) {
            return jsonError(200, 4, "Ocjena nije valjana.");
        }
        Map<String, Integer> grades = s.ratings.computeIfAbsent(Integer.parseInt(video), k -> new HashMap<>());
        grades.put(userId, Integer.parseInt(grade));
        int sum = grades.values().stream().mapToInt(Integer::intValue).sum();
        return json(rated(s, userId, obj("grade", String.valueOf(Math.round((double) sum / grades.size())),
                "grade_sum", String.valueOf(sum), "number_of_votes", String.valueOf(grades.size()),
                "message", "Hvala na ocjeni.")));
    }
}
