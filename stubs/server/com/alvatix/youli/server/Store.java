package com.alvatix.youli.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's in-memory store: named tables of JSON rows (keys = the keys the client reads), seeded
 * from data.json; everything else is made by requests.
 */
public class Store {
    final JsonObject data;
    /** login token -> user id */
    final Map<String, String> tokens = new HashMap<String, String>();
    /** phone -> last SMS code sent */
    final Map<String, String> codes = new HashMap<String, String>();

    public Store(File seed) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    public synchronized JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** A single settings object of the seed (e.g. "appconfig"). */
    public JsonObject object(String name) {
        return data.getAsJsonObject(name);
    }

    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : table(table)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Rows whose field key equals value (compared as text). */
    public List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : rows(table)) {
            if (value.equals(text(row, key))) {
                out.add(row);
            }
        }
        return out;
    }

    public JsonObject find(String table, String key, String value) {
        List<JsonObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The next free number of the table's id column key. */
    public synchronized int nextId(String table, String key) {
        int max = 0;
        for (JsonObject r : rows(table)) {
            max = Math.max(max, (int) num(r, key));
        }
        return max + 1;
    }

    /** Adds a row, giving it the next numeric "id" when it has none. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", nextId(table, "id"));
        }
        table(table).add(row);
        return row;
    }

    public synchronized boolean delete(String table, JsonObject row) {
        return table(table).remove(row);
    }

    /** The SMS code last sent to phone (what the user reads on the phone). */
    public synchronized String codesFor(String phone) {
        return codes.get(phone);
    }

    public synchronized String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, text(user, "id"));
        return token;
    }

    public synchronized JsonObject userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : find("users", "id", id);
    }

    /** Writes a ledger row: feetype 1 share coins, 2 balance, 3 vouchers; fee signed. */
    public JsonObject ledger(JsonObject user, int feetype, int actiontype, double fee, String title) {
        JsonObject row = new JsonObject();
        row.addProperty("userid", text(user, "id"));
        row.addProperty("feetype", feetype);
        row.addProperty("actiontype", actiontype);
        row.addProperty("fee", round(fee));
        row.addProperty("title", title);
        row.addProperty("createtime", now());
        return insert("fees", row);
    }

    public static String text(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double num(JsonObject row, String key) {
        String v = text(row, key);
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds delta to a numeric field, kept to two decimals. */
    public static void add(JsonObject row, String key, double delta) {
        row.addProperty(key, round(num(row, key) + delta));
    }

    public static double round(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
