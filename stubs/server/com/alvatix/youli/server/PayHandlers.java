package com.alvatix.youli.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Paying: shop bills, mall order payment, coupons, order status, bill comments. */
class PayHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;

        // the user's coupons; couponsstatus 0 = all, else that state (1 to activate, 2 activated, 3 expired, 4 used)
        server.on("GetUserCoupons", req -> {
            String status = req.str("couponsstatus");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject c : store.where("usercoupons", "userid", Store.text(req.user(), "id"))) {
                if (status.isEmpty() || "0".equals(status) || status.equals(Store.text(c, "couponsstatus"))) {
                    rows.add(c);
                }
            }
            return Reply.page(rows, req.integer("page", 1), 10).with("totalcount", rows.size());
        });
    }
}
