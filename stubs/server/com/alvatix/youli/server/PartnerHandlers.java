package com.alvatix.youli.server;

/** Partner program: levels, applying, upgrading, partner info, profit. */
class PartnerHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;
    }
}
