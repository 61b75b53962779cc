package com.alvatix.youli.server;

/** Paying: shop bills, mall order payment, coupons, order status, bill comments. */
class PayHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;
    }
}
