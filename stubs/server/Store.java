/*
 * Part of the stand-in backend (see StubServer): the in-memory data, seeded from the JSON arrays
 * in data/<name>.json, plus what the server learns while it runs (sessions, codes, uploads).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    private final File dir;
    private final Map<String, JsonArray> tables = new HashMap<String, JsonArray>();

    /** session id to user id */
    public final Map<String, String> sessions = new HashMap<String, String>();
    /** captcha cookie to the code drawn for it */
    public final Map<String, String> captchas = new LinkedHashMap<String, String>();
    /** phone number to the SMS code sent to it */
    public final Map<String, String> phoneCodes = new HashMap<String, String>();
    /** image path to the uploaded bytes */
    public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** the counter hits, as "channel url" */
    public final List<String> counts = new ArrayList<String>();
    /** user name to the number of failed logins */
    public final Map<String, Integer> failures = new HashMap<String, Integer>();
    /** the feedback received */
    public final List<JsonObject> feedback = new ArrayList<JsonObject>();

    Store(File dir) {
        this.dir = dir;
    }

    /** The rows of a table; an unknown table starts empty. */
    public synchronized JsonArray table(String name) {
        JsonArray rows = tables.get(name);
        if (rows == null) {
            File file = new File(dir, name + ".json");
            try {
                rows = file.exists()
                        ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()
                        : new JsonArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            tables.put(name, rows);
        }
        return rows;
    }

    /** The rows whose field equals value (compared as text). */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && text(o.get(field)).equals(value)) {
                found.add(o);
            }
        }
        return found;
    }

    public JsonObject first(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** One more than the largest number in that field of the table. */
    public int nextId(String table, String field) {
        int max = 0;
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field)) {
                try {
                    max = Math.max(max, Integer.parseInt(text(o.get(field))));
                } catch (NumberFormatException ignored) {
                    // not a number
                }
            }
        }
        return max + 1;
    }

    /** The user id of the request's session, or null when it is not logged in. */
    public String user(Request request) {
        return sessions.get(request.session());
    }

    static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
