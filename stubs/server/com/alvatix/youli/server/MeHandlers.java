package com.alvatix.youli.server;

import com.google.gson.JsonObject;

import java.util.List;

/** Me and settings: profile edits, addresses, messages, follows, invitations, sign-in calendar, feedback. */
class MeHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;

        // the user's addresses, the default one first
        server.on("GetUserAddress", req -> {
            List<JsonObject> rows = store.where("addresses", "userid", Store.text(req.user(), "id"));
            rows.sort((a, b) -> Store.text(b, "isdefault").compareTo(Store.text(a, "isdefault")));
            return Reply.page(rows, req.integer("page", 1), 10);
        });
    }
}
