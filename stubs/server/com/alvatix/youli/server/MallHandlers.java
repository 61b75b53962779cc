package com.alvatix.youli.server;

/** Mall: ads, types, products, details, prices, cart, ordering, specialty products, addresses for ordering. */
class MallHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;
    }
}
