package com.alvatix.youli.server;

/** One endpoint: computes its answer from the store and the request. */
public interface Handler {
    /** Returns the result (any Gson-serialisable value, or a Reply); throws Refusal to refuse. */
    Object handle(Request req);
}
