package com.alvatix.youli.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** A decoded request: the fields of the encrypted content, the plain form fields and any uploaded files. */
public class Request {
    public final String name;
    public final JsonObject content;
    public final Map<String, String> form;
    /** uploaded file part name -> URL the stand-in serves it under */
    public final Map<String, String> files;
    public final Store store;

    Request(String name, JsonObject content, Map<String, String> form, Map<String, String> files, Store store) {
        this.name = name;
        this.content = content;
        this.form = form;
        this.files = files;
        this.store = store;
    }

    /** A content field as text ("" when absent or null). */
    public String str(String key) {
        JsonElement e = content.get(key);
        if (e == null || e.isJsonNull()) {
            String v = form.get(key);
            return v == null ? "" : v;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public int integer(String key, int def) {
        String v = str(key).trim();
        if (v.isEmpty()) {
            return def;
        }
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double number(String key) {
        String v = str(key).trim();
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Refusal("金额格式有误");
        }
    }

    /** The logged-in user of logintoken; an unknown token answers status -1. */
    public JsonObject user() {
        JsonObject u = store.userByToken(str("logintoken"));
        if (u == null) {
            throw new Refusal(-1, "登录已失效，请重新登录");
        }
        return u;
    }
}
