/*
 * Stand-in for the Spectar client API backend: the data it serves, read from the plain files in
 * stubs/server/data (configuration, users, channels, programme day plans, VOD catalogue, captions,
 * weather), with the programme guide laid out around today and written to an SQLite file.
 */
package co.quarevio.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;

class Catalog {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Days of guide kept before and after today. */
    static final int PAST_DAYS = 7, NEXT_DAYS = 7;
    /** The picture answered for every image URL: a 16x9 tile in the branding colour. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAFElEQVR42mOQ63hKEmIY1TAoNAAA/UPeMSDGzhcAAAAASUVORK5CYII=");

    /** One programme of the guide; row is its line of programmes.csv. */
    record Programme(long id, long epgChannelId, LocalDateTime start, LocalDateTime stop, Map<String, String> row) {
    }

    final Path dir;
    final Properties config = new Properties();
    final List<Map<String, String>> channels, weather;
    final List<String[]> lookups = new ArrayList<>();
    final Map<Long, Programme> programmes = new LinkedHashMap<>();
    final JsonObject vod;
    final String translations, translationsVersion;
    File db;
    long dbModified;
    /** Seconds by which the guide is moved from midnight: 0 but while a test watches a programme change. */
    long shift;

    Catalog(Path dir) throws IOException {
        this.dir = dir;
        config.load(new StringReader(read("config.properties")));
        channels = csv("channels.csv");
        weather = csv("weather.csv");
        for (String line : lines("epg.csv")) {
            lookups.add(line.split(";", -1));
        }
        vod = JsonParser.parseString(read("vod.json")).getAsJsonObject();
        translations = xliff();
        CRC32 crc = new CRC32();
        crc.update(translations.getBytes(StandardCharsets.UTF_8));
        translationsVersion = Long.toHexString(crc.getValue());
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }

    private List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : read(name).split("\r?\n")) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                out.add(line);
            }
        }
        return out;
    }

    /** Semicolon separated rows, keyed by the header line. */
    List<Map<String, String>> csv(String name) throws IOException {
        List<String> lines = lines(name);
        String[] head = lines.get(0).split(";");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(";", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** Repeats each channel's day plan from PAST_DAYS ago to NEXT_DAYS ahead and writes the SQLite guide. */
    void buildGuide() throws Exception {
        List<Map<String, String>> plan = csv("programmes.csv");
        programmes.clear();
        LocalDateTime from = LocalDate.now().minusDays(PAST_DAYS).atStartOfDay().plusSeconds(shift);
        LocalDateTime to = LocalDate.now().plusDays(NEXT_DAYS + 1).atStartOfDay();
        for (Map<String, String> channel : channels) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> row : plan) {
                if (row.get("channel").equals(channel.get("epg_channel_id"))) {
                    rows.add(row);
                }
            }
            LocalDateTime t = from;
            for (int i = 0; !rows.isEmpty() && t.isBefore(to); i++) {
                Map<String, String> row = rows.get(i % rows.size());
                long id = programmes.size() + 1;
                programmes.put(id, new Programme(id, Long.parseLong(row.get("channel")), t,
                        t = t.plusMinutes(Long.parseLong(row.get("minutes"))), row));
            }
        }
        File file = File.createTempFile("standin-epg", ".sqlite");
        file.deleteOnExit();
        file.delete();
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), new Properties());
             Statement st = c.createStatement()) {
            for (String sql : new String[] {"PRAGMA journal_mode=DELETE", "PRAGMA user_version = 1",
                    "CREATE TABLE epg_program (id INTEGER PRIMARY KEY, epg_channel_id INTEGER NOT NULL,"
                        + " program_id TEXT, start TEXT NOT NULL, stop TEXT NOT NULL, title TEXT, sub_title TEXT,"
                        + " original_title TEXT, description TEXT, rating TEXT, epg_program_category_id INTEGER,"
                        + " episode_num TEXT, season TEXT, episode TEXT, part TEXT, parts_num TEXT, date INTEGER,"
                        + " star_rating TEXT)",
                    "CREATE INDEX epg_program_ch_start ON epg_program(epg_channel_id, start)",
                    "CREATE TABLE epg_program_category_set (id INTEGER PRIMARY KEY, name TEXT, icon TEXT,"
                        + " use_as_filter INTEGER NOT NULL DEFAULT 0)",
                    "CREATE TABLE genre (id INTEGER PRIMARY KEY, name TEXT)",
                    "CREATE TABLE epg_program_has_genre (epg_program_id INTEGER, genre_id INTEGER)",
                    "CREATE TABLE credit (id INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, type TEXT)",
                    "CREATE TABLE epg_program_has_credit (epg_program_id INTEGER, credit_id INTEGER)",
                    "CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US')",
                    "INSERT INTO android_metadata VALUES ('en_US')"}) {
                st.execute(sql);
            }
            c.setAutoCommit(false);
            for (String[] l : lookups) {
                String table = l[0].equals("category") ? "epg_program_category_set" : l[0];
                insert(c, table, (Object[]) Arrays.copyOfRange(l, 1, l.length));
            }
            for (Programme p : programmes.values()) {
                Map<String, String> r = p.row();
                insert(c, "epg_program (id, epg_channel_id, program_id, start, stop, title, description, rating,"
                        + " epg_program_category_id, date)", p.id(), p.epgChannelId(),
                        p.epgChannelId() + "-" + p.start().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")),
                        p.start().format(TIME), p.stop().format(TIME), r.get("title"), r.get("description"),
                        r.get("rating"), r.get("category"), r.get("year").isEmpty() ? null : r.get("year"));
                for (String genre : r.get("genre").split(" ")) {
                    if (!genre.isEmpty()) {
                        insert(c, "epg_program_has_genre", p.id(), genre);
                    }
                }
                for (String credit : r.get("credits").split(" ")) {
                    if (!credit.isEmpty()) {
                        insert(c, "epg_program_has_credit", p.id(), credit);
                    }
                }
            }
            c.commit();
        }
        if (db != null) {
            db.delete();
        }
        db = file;
        dbModified = System.currentTimeMillis() / 1000 * 1000;
    }

    private static void insert(Connection c, String table, Object... values) throws Exception {
        String marks = "?" + ",?".repeat(values.length - 1);
        try (PreparedStatement p = c.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
            for (int i = 0; i < values.length; i++) {
                p.setObject(i + 1, values[i]);
            }
            p.executeUpdate();
        }
    }

    String lookup(String kind, String id) {
        for (String[] l : lookups) {
            if (l[0].equals(kind) && l[1].equals(id)) {
                return l[2];
            }
        }
        return "";
    }

    /** The captions as XLIFF 1.2: one file element per block, English source, Croatian target. */
    private String xliff() throws IOException {
        Map<String, StringBuilder> blocks = new LinkedHashMap<>();
        int id = 0;
        for (String line : lines("translations.txt")) {
            int slash = line.indexOf('/'), eq = line.indexOf('='), bar = line.indexOf('|');
            blocks.computeIfAbsent(line.substring(0, slash), b -> new StringBuilder())
                    .append("<trans-unit id=\"").append(++id).append("\" resname=\"").append(line, slash + 1, eq)
                    .append("\"><source xml:lang=\"en\">").append(StandInServer.esc(line.substring(eq + 1, bar)))
                    .append("</source><target xml:lang=\"hr\">").append(StandInServer.esc(line.substring(bar + 1)))
                    .append("</target></trans-unit>\n");
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">\n");
        for (Map.Entry<String, StringBuilder> e : blocks.entrySet()) {
            x.append("<file original=\"").append(e.getKey()).append("\" source-language=\"en\" target-language=\"hr\"")
                    .append(" datatype=\"plaintext\"><body>\n").append(e.getValue()).append("</body></file>\n");
        }
        return x.append("</xliff>\n").toString();
    }
}
