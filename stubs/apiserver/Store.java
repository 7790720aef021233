package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend data (there is no such server here): an in-memory store of tables
 * of records, seeded from data/seed.json beside this file, plus the files it serves by URL
 * (data/files/ and uploads). One store per server; tests read and change it directly.
 */
public class Store {
    public static final String FILES = "http://img.example/files/";
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** A record: JSON keys to values (Long, Double, String, List, Rec). */
    public static class Rec extends LinkedHashMap<String, Object> {
        public long id() { return num("id"); }
        public long num(String k) { String s = str(k); return s.isEmpty() ? 0 : (long) Double.parseDouble(s); }
        public String str(String k) { return key(get(k)); }
        /** Puts key/value pairs and returns this record. */
        public Rec with(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
            return this;
        }
    }

    public final Map<String, List<Rec>> tables = new LinkedHashMap<>();
    /** Single-valued settings: share_url, version, is_maintenance, link formats. */
    public final Rec settings;
    /** Uploaded files by name (served at FILES + name); seeded files come from data/files/. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Everything /v1/fnapierroradd was sent, in order. */
    public final List<String> errors = new ArrayList<>();
    /** Raw reply bodies a test queues by path: the next request to that path gets it instead of its handler's answer. */
    public final Map<String, String> overrides = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>(); // ids of deleted rows are not given again

    public Store() {
        try (InputStream in = Store.class.getResourceAsStream("data/seed.json")) {
            Map<?, ?> seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
            for (Map.Entry<?, ?> e : seed.entrySet()) {
                if (e.getValue() instanceof List) {
                    List<Rec> rows = new ArrayList<>();
                    for (Object o : (List<?>) e.getValue()) rows.add(rec((Map<?, ?>) o));
                    tables.put((String) e.getKey(), rows);
                }
            }
            settings = rec((Map<?, ?>) seed.get("settings"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Rec rec(Map<?, ?> m) {
        Rec r = new Rec();
        for (Map.Entry<?, ?> e : m.entrySet()) r.put((String) e.getKey(), e.getValue() instanceof Map ? rec((Map<?, ?>) e.getValue()) : e.getValue());
        return r;
    }

    /** The form in which values are compared and read: integral numbers without ".0", null as "". */
    static String key(Object v) {
        if (v instanceof Number && ((Number) v).doubleValue() == ((Number) v).longValue()) return Long.toString(((Number) v).longValue());
        return v == null ? "" : v.toString();
    }

    public List<Rec> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows of a table whose keys equal the given values (pairs key, value), newest (highest id) first. */
    public List<Rec> where(String table, Object... kv) {
        List<Rec> out = new ArrayList<>();
        rows:
        for (Rec r : table(table)) {
            for (int i = 0; i < kv.length; i += 2) if (!key(r.get((String) kv[i])).equals(key(kv[i + 1]))) continue rows;
            out.add(r);
        }
        out.sort(Comparator.comparingLong(Rec::id).reversed());
        return out;
    }

    public Rec first(String table, Object... kv) {
        List<Rec> l = where(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    public Rec get(String table, Object id) {
        return first(table, "id", id);
    }

    public int count(String table, Object... kv) {
        return where(table, kv).size();
    }

    /** Adds a row with the next id of its table and create_time now. */
    public Rec add(String table, Object... kv) {
        long id = lastId(table);
        lastIds.put(table, id + 1);
        Rec r = new Rec().with("id", id + 1, "create_time", now());
        table(table).add(r.with(kv));
        return r;
    }

    private long lastId(String table) {
        long id = lastIds.getOrDefault(table, 0L);
        for (Rec r : table(table)) id = Math.max(id, r.id());
        return id;
    }

    public void remove(String table, Object... kv) {
        lastIds.put(table, lastId(table));
        table(table).removeAll(where(table, kv));
    }

    /** Keeps an upload and returns the URL it is served at. */
    public String saveFile(String fileName, byte[] data) {
        String name = "u" + (uploads.size() + 1) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
        uploads.put(name, data);
        return FILES + name;
    }

    /** The bytes behind a URL of FILES (uploaded or seeded), or null. */
    public byte[] file(String name) throws IOException {
        if (uploads.containsKey(name)) return uploads.get(name);
        try (InputStream in = name.contains("/") ? null : Store.class.getResourceAsStream("data/files/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "刚刚", "5分钟前", "3小时前", "2天前" or the date, as the app shows past_time. */
    static String pastTime(String createTime) {
        try {
            long s = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createTime).getTime()) / 1000;
            return s < 60 ? "刚刚" : s < 3600 ? s / 60 + "分钟前" : s < 86400 ? s / 3600 + "小时前" : s < 30 * 86400 ? s / 86400 + "天前" : createTime.substring(0, 10);
        } catch (Exception e) {
            return createTime;
        }
    }
}
