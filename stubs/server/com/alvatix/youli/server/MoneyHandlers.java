package com.alvatix.youli.server;

/** Money: ledger, recharge, withdrawals, bound Alipay and bank accounts. */
class MoneyHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;
    }
}
