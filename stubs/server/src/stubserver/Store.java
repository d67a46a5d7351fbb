/* Part of the stub backend, the stand-in for the app's own server (see StubServer). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The server's state, in memory: every NAME.json array of the data directory becomes the table
 * NAME (sections, news, ...), a list of JSON objects. Callers lock the store while they read or
 * change a table.
 */
public final class Store {
    private final File dataDir;
    private final Map<String, List<JSONObject>> tables = new TreeMap<String, List<JSONObject>>();

    public Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        File[] files = dataDir.listFiles();
        if (files == null) {
            throw new IOException("no data directory: " + dataDir);
        }
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || !name.endsWith(".json")) {
                continue;
            }
            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            try {
                JSONArray array = new JSONArray(text);
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (int i = 0; i < array.length(); i++) {
                    rows.add(array.getJSONObject(i));
                }
                tables.put(name.substring(0, name.length() - ".json".length()), rows);
            } catch (JSONException e) {
                throw new IOException(file + ": " + e.getMessage(), e);
            }
        }
    }

    public File dataDir() {
        return dataDir;
    }

    /** The rows of NAME.json (empty when there is no such file); the live list, lock the store. */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The user a request's token (tk) belongs to, or null when the token is unknown or missing. */
    public synchronized JSONObject userByToken(String tk) {
        if (tk == null || tk.length() == 0) {
            return null;
        }
        for (JSONObject user : table("users")) {
            if (tk.equals(user.optString("tk"))) {
                return user;
            }
        }
        return null;
    }

    /** A user by id, or null. */
    public synchronized JSONObject user(String userId) {
        for (JSONObject user : table("users")) {
            if (user.optString("userId").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<JSONObject> sections() {
        return new ArrayList<JSONObject>(table("sections"));
    }

    public synchronized JSONObject section(String id) {
        for (JSONObject section : table("sections")) {
            if (id.equals(section.optString("id"))) {
                return section;
            }
        }
        return null;
    }

    /** A channel's news items, newest first: its banners (banner true) or its list items. */
    public synchronized List<JSONObject> news(String channelId, boolean banners) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject item : table("news")) {
            if (channelId.equals(item.optString("channelId")) && item.optBoolean("banner") == banners) {
                items.add(item);
            }
        }
        Collections.sort(items, NEWEST_FIRST);
        return items;
    }

    /** A channel's newest item, banners included, or null when it has none. */
    public synchronized JSONObject newestNews(String channelId) {
        List<JSONObject> items = news(channelId, false);
        items.addAll(news(channelId, true));
        Collections.sort(items, NEWEST_FIRST);
        return items.isEmpty() ? null : items.get(0);
    }

    /** The latest "time" of a table's rows, in epoch milliseconds; 0 when it has none. */
    public synchronized long newestTime(String table) {
        long newest = 0;
        for (JSONObject row : table(table)) {
            newest = Math.max(newest, timeOf(row));
        }
        return newest;
    }

    /** A row's "time" ("yyyy-MM-dd HH:mm[:ss]" in China time, or epoch ms) in epoch ms; 0 if none. */
    public static long timeOf(JSONObject row) {
        String time = row.optString("time", "").trim();
        if (time.matches("\\d{10,}")) {
            return Long.parseLong(time);
        }
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            format.setLenient(false);
            try {
                return format.parse(time).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        return 0;
    }

    private static long idOf(JSONObject row) {
        try {
            return Long.parseLong(row.optString("id", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static final Comparator<JSONObject> NEWEST_FIRST = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            int byTime = Long.compare(timeOf(b), timeOf(a));
            return byTime != 0 ? byTime : Long.compare(idOf(b), idOf(a));
        }
    };
}
