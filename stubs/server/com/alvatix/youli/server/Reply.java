package com.alvatix.youli.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** A status-0 answer with its result and any further top-level keys the client reads (hasNext...). */
public class Reply {
    final Object result;
    final Map<String, Object> extra = new LinkedHashMap<String, Object>();

    public Reply(Object result) {
        this.result = result;
    }

    public Reply with(String key, Object value) {
        extra.put(key, value);
        return this;
    }
}
