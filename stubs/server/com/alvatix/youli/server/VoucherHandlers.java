package com.alvatix.youli.server;

/** Voucher appreciation: products, investing, packages, records. */
class VoucherHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;
    }
}
