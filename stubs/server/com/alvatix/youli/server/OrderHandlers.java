package com.alvatix.youli.server;

/** Orders: mall and shop order lists, order actions, detail, comments with photos, refunds, logistics. */
class OrderHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;
    }
}
