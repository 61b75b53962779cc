package com.alvatix.youli.server;

/** Home, nearby and shops: location, shop types, shop lists, shop detail and comments, headlines, red packets. */
class ShopHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;
    }
}
