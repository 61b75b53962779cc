package com.alvatix.youli.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A status-0 answer with its result and any further top-level keys the client reads (hasNext...). */
public class Reply {
    final Object result;
    final Map<String, Object> extra = new LinkedHashMap<String, Object>();

    public Reply(Object result) {
        this.result = result;
    }

    /** One page (from 1) of rows, with hasNext 1 while more follow. */
    public static Reply page(List<?> rows, int page, int size) {
        int from = Math.min(rows.size(), Math.max(0, (page - 1) * size));
        int to = Math.min(rows.size(), from + size);
        return new Reply(rows.subList(from, to)).with("hasNext", to < rows.size() ? 1 : 0);
    }

    public Reply with(String key, Object value) {
        extra.put(key, value);
        return this;
    }
}
