package com.alvatix.youli.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.List;

/**
 * Voucher appreciation: products, investing, packages, records. An order takes vouchers (the user's score)
 * for FDays days; each day since StartDate earns TotalScore * FHence / FDays back into the vouchers, and at
 * the end the vouchers put in come back. Days are credited (history row + ledger row) when the user's
 * appreciation is next read.
 */
class VoucherHandlers {
    static final String PRODUCTS = "scoreproducts", ORDERS = "scoreorders", HISTORY = "scorehistory";
    static final String RUNNING = "增值中", DONE = "已到期";

    static void register(final StubServer server) {
        final Store store = server.store;

        server.on("GetMotorScoreProductList", req ->
                Reply.page(store.rows(PRODUCTS), req.integer("pageNo", 1), req.integer("pageSize", 10)));

        server.on("GetMotorScoreProductDetail", req -> {
            JsonObject detail = product(store, req.str("Id")).deepCopy();
            detail.addProperty("ProductDescUrl", server.base() + Store.text(detail, "ProductDescUrl"));
            JsonObject out = new JsonObject();
            out.add("detail", detail);
            out.addProperty("motorScoreAgreementUrl", server.base() + "/page/motorscoreagreement");
            return out;
        });

        server.on("AddMotorScoreProductOrder", req -> {
            JsonObject user = req.user();
            JsonObject product = product(store, req.str("productId"));
            double amount = req.number("score");
            if (amount <= 0) {
                throw new Refusal("请输入转入现金券数量");
            }
            if (amount < Store.num(product, "FBasePrice")) {
                throw new Refusal("起投" + Store.text(product, "FBasePrice") + "现金券");
            }
            if (amount > Store.num(user, "score")) {
                throw new Refusal("可转入现金券不足");
            }
            JsonObject order = new JsonObject();
            order.addProperty("OrderId", store.nextId(ORDERS, "OrderId"));
            order.addProperty("userid", Store.text(user, "id"));
            for (String key : new String[] {"ProductName", "SupplierName", "ProductLogo", "FHence"}) {
                order.add(key, product.get(key));
            }
            order.add("Days", product.get("FDays"));
            order.addProperty("TotalScore", fmt(amount));
            order.addProperty("StartDate", LocalDate.now().toString());
            order.addProperty("OrderStatus", RUNNING);
            order.addProperty("credited", 0);
            store.insert(ORDERS, order);
            record(store, user, order, "转入增值", -amount, Store.now(), "in");
            return "转入成功";
        });

        server.on("GetUserMotorScoreProductOrderList", req -> {
            List<JsonObject> rows = store.where(ORDERS, "userid", Store.text(settle(store, req.user()), "id"));
            rows.sort(Comparator.comparingDouble((JsonObject o) -> -Store.num(o, "OrderId")));
            return Reply.page(rows, req.integer("pageNo", 1), req.integer("pageSize", 10));
        });

        server.on("GetUserMotorScoreHistoryList", req -> {
            List<JsonObject> rows = store.where(HISTORY, "userid", Store.text(settle(store, req.user()), "id"));
            rows.sort(Comparator.comparing((JsonObject h) -> Store.text(h, "CreateTime"))
                    .thenComparingDouble(h -> Store.num(h, "id")).reversed());
            return Reply.page(rows, req.integer("pageNo", 1), req.integer("pageSize", 10));
        });

        // today's and total appreciation, and the vouchers held
        server.on("GetUserMotorScoreDetail", req -> {
            JsonObject user = settle(store, req.user());
            String today = LocalDate.now().toString();
            double todays = 0, total = 0;
            for (JsonObject h : store.where(HISTORY, "userid", Store.text(user, "id"))) {
                if ("gain".equals(Store.text(h, "kind"))) {
                    total += Store.num(h, "Score");
                    todays += Store.text(h, "CreateTime").startsWith(today) ? Store.num(h, "Score") : 0;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("TodayMotorScore", fmt(todays));
            out.addProperty("TotalMotorScore", fmt(total));
            out.addProperty("MotorScore", fmt(Store.num(user, "score")));
            return out;
        });
    }

    static JsonObject product(Store store, String id) {
        JsonObject product = store.find(PRODUCTS, "Id", id);
        if (product == null) {
            throw new Refusal("增值产品不存在");
        }
        return product;
    }

    /** Credits the days the user's running orders have earned since last read, and ends the finished ones. */
    static JsonObject settle(Store store, JsonObject user) {
        for (JsonObject o : store.where(ORDERS, "userid", Store.text(user, "id"))) {
            if (!RUNNING.equals(Store.text(o, "OrderStatus"))) {
                continue;
            }
            LocalDate start = LocalDate.parse(Store.text(o, "StartDate"));
            int days = (int) Store.num(o, "Days"), credited = (int) Store.num(o, "credited");
            double amount = Store.num(o, "TotalScore");
            double gain = Store.round(amount * Double.parseDouble(Store.text(o, "FHence").replace("%", "")) / 100 / days);
            long due = Math.min(days, ChronoUnit.DAYS.between(start, LocalDate.now()));
            for (int d = credited + 1; d <= due; d++) {
                record(store, user, o, "增值收益", gain, start.plusDays(d) + " 00:00:00", "gain");
                o.addProperty("credited", d);
            }
            if (due >= days) {
                o.addProperty("OrderStatus", DONE);
                record(store, user, o, "增值到期转回", amount, start.plusDays(days) + " 00:00:01", "back");
            }
        }
        return user;
    }

    /** Moves vouchers in or out of the user's score: a history row and a ledger row (feetype 3). */
    static void record(Store store, JsonObject user, JsonObject order, String title, double score, String time, String kind) {
        Store.add(user, "score", score);
        store.ledger(user, 3, 2, score, "现金券" + title).addProperty("createtime", time);
        JsonObject row = new JsonObject();
        row.addProperty("userid", Store.text(user, "id"));
        row.add("OrderId", order.get("OrderId"));
        row.addProperty("kind", kind);
        row.addProperty("Title", title + "：" + Store.text(order, "ProductName"));
        row.addProperty("Score", (score > 0 ? "+" : "") + fmt(score));
        row.addProperty("CreateTime", time);
        store.insert(HISTORY, row);
    }

    static String fmt(double v) {
        return BigDecimal.valueOf(Store.round(v)).stripTrailingZeros().toPlainString();
    }
}
