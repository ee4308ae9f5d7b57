// Part of the stand-in server: its data, in memory. Records are maps of string fields; tables are lists of them.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

    /** uid -> user record (every field user/info gives, plus password and phone) */
    public static final Map<String, Map<String, String>> users = Collections.synchronizedMap(new LinkedHashMap<>());
    /** session id -> uid */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** uploaded files by name, served at /upload/NAME */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** named tables: events, joins, collects, follows, shows, photos, messages, orders ... */
    private static final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(1000);

    public static String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public static List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Adds a record to a table and gives it an "id" if it has none. */
    public static Map<String, String> insert(String table, Map<String, String> row) {
        row.putIfAbsent("id", nextId());
        table(table).add(row);
        return row;
    }

    /** The first row of a table whose field equals value, or null. */
    public static Map<String, String> find(String table, String field, String value) {
        synchronized (table(table)) {
            for (Map<String, String> row : table(table)) {
                if (value.equals(row.get(field))) return row;
            }
        }
        return null;
    }

    /** Every row of a table whose fields equal the given pairs (field, value, field, value ...). */
    public static List<Map<String, String>> where(String table, String... pairs) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (table(table)) {
            rows:
            for (Map<String, String> row : table(table)) {
                for (int i = 0; i < pairs.length; i += 2) {
                    if (!pairs[i + 1].equals(row.get(pairs[i]))) continue rows;
                }
                out.add(row);
            }
        }
        return out;
    }

    /** A record built from pairs: rec("a", "1", "b", "2"). */
    public static Map<String, String> rec(String... pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    /** Stores an uploaded file and gives the URL it is served at. */
    public static String saveFile(byte[] data) {
        String name = nextId() + ".jpg";
        files.put(name, data);
        return IapiServer.fileUrl(name);
    }

    /** Stores a user's uploaded picture: served back by URL ("path"), kept in "uploads" with its size. */
    public static Map<String, String> upload(String uid, byte[] file, String kind) {
        String[] size = imageSize(file);
        return insert("uploads", rec("uid", uid, "path", saveFile(file), "kind", kind, "width", size[0],
                "height", size[1]));
    }

    /** An uploaded picture's width and height, or "0" "0" when it is no picture the JDK reads. */
    private static String[] imageSize(byte[] file) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file));
            if (img != null) return new String[] {String.valueOf(img.getWidth()), String.valueOf(img.getHeight())};
        } catch (Exception | LinkageError e) {
            // not a picture
        }
        return new String[] {"0", "0"};
    }

    /** One page of a list (page from 1). */
    public static <T> List<T> page(List<T> all, String page, String count) {
        int p = Math.max(1, parse(page, 1));
        int c = Math.max(1, parse(count, 20));
        int from = Math.min(all.size(), (p - 1) * c);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + c)));
    }

    public static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
