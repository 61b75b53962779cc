package com.alvatix.youli.server;

/** Me and settings: profile edits, addresses, messages, follows, invitations, sign-in calendar, coupons, feedback. */
class MeHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;
    }
}
