package com.alvatix.youli.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Home, nearby and shops: location, shop types, shop lists, shop detail and comments, headlines, red packets. */
class ShopHandlers {

    static void register(final StubServer server) {
        final Store store = server.store;

        // the seeded city nearest to the sent coordinates
        server.on("GetLocation", req -> {
            double lat = req.number("latitude"), lng = req.number("longitude");
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonObject city : store.rows("cities")) {
                double d = distance(lat, lng, Store.num(city, "latitude"), Store.num(city, "longitude"));
                if (d < best) {
                    best = d;
                    nearest = city;
                }
            }
            if (nearest == null) {
                throw new Refusal("定位失败");
            }
            return nearest;
        });

        // all shop categories in display order (the first, with an empty id, is "all")
        server.on("GetShopType", req -> store.rows("shoptypes"));

        // shops of a city (or province), by category, name, recommendation and radius; four sorts; pages of 10
        server.on("GetShopList", req -> {
            String cityid = id(req, "cityid"), provinceid = id(req, "provinceid"), type = id(req, "shoptypeid");
            String key = req.str("searchkey").trim();
            boolean recommended = "1".equals(req.str("isrecommend"));
            double lat = coordinate(req, "latitude"), lng = coordinate(req, "longitude");
            boolean located = lat != 0 || lng != 0;
            int radius = req.integer("distance", 0);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject shop : store.rows("shops")) {
                double metres = located ? distance(lat, lng, Store.num(shop, "latitude"), Store.num(shop, "longitude")) : 0;
                if ((cityid.isEmpty() ? provinceid.isEmpty() || provinceid.equals(Store.text(shop, "provinceid"))
                        : cityid.equals(Store.text(shop, "cityid")))
                        && (type.isEmpty() || type.equals(Store.text(shop, "shoptypeid")))
                        && Store.text(shop, "shopname").contains(key)
                        && (!recommended || "1".equals(Store.text(shop, "isrecommend")))
                        && (radius <= 0 || !located || metres <= radius)) {
                    JsonObject row = shop.deepCopy();
                    row.addProperty("distance", located ? distanceText(metres) : "");
                    row.addProperty("metres", metres);
                    rows.add(row);
                }
            }
            Comparator<JsonObject> byId = Comparator.comparingDouble(r -> Store.num(r, "shopid"));
            switch (req.integer("ordertype", 0)) {
            case 1: // lowest average spend first
                rows.sort(Comparator.<JsonObject>comparingDouble(r -> Store.num(r, "averagefee")).thenComparing(byId));
                break;
            case 2: // best rated first
                rows.sort(Comparator.<JsonObject>comparingDouble(r -> -Store.num(r, "grade")).thenComparing(byId));
                break;
            case 3: // nearest first
                rows.sort(Comparator.<JsonObject>comparingDouble(r -> Store.num(r, "metres")).thenComparing(byId));
                break;
            default: // "smart": recommended shops first
                rows.sort(Comparator.<JsonObject>comparingDouble(r -> -Store.num(r, "isrecommend")).thenComparing(byId));
            }
            for (JsonObject r : rows) {
                r.remove("metres");
            }
            return Reply.page(rows, req.integer("page", 1), 10);
        });

        // one shop, with its comment counts by class
        server.on("GetShopDetail", req -> {
            JsonObject shop = store.find("shops", "shopid", req.str("shopid"));
            if (shop == null) {
                throw new Refusal("商家不存在");
            }
            JsonObject row = shop.deepCopy();
            int[] counts = new int[4];
            for (JsonObject c : store.where("shopcomments", "shopid", Store.text(shop, "shopid"))) {
                counts[commentClass(c)]++;
            }
            row.addProperty("goodcount", counts[1]);
            row.addProperty("ordinarycount", counts[2]);
            row.addProperty("badcount", counts[3]);
            return row;
        });

        // a shop's comments, newest first: commentstatus 0 all, 1 good (4-5), 2 ordinary (3), 3 bad (below 3)
        server.on("GetShopComment", req -> {
            int status = req.integer("commentstatus", 0);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject c : store.where("shopcomments", "shopid", req.str("shopid"))) {
                if (status == 0 || status == commentClass(c)) {
                    rows.add(c);
                }
            }
            rows.sort(Comparator.comparing((JsonObject c) -> Store.text(c, "createtime"))
                    .thenComparingDouble(c -> Store.num(c, "id")).reversed());
            return Reply.page(rows, req.integer("page", 1), 10);
        });

        // headlines, newest first; the page address is served by the stand-in
        server.on("GetInformationList", req -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject info : store.rows("information")) {
                JsonObject row = info.deepCopy();
                if (Store.text(row, "url").startsWith("/")) {
                    row.addProperty("url", server.base() + Store.text(row, "url"));
                }
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject r) -> Store.text(r, "createtime"))
                    .thenComparingDouble(r -> Store.num(r, "id")).reversed());
            return Reply.page(rows, req.integer("page", 1), 10);
        });

        // opens the oldest red packet waiting for the user: its amount goes to the balance
        server.on("UserOpenRed", req -> {
            JsonObject user = req.user();
            for (JsonObject red : store.where("redpackets", "userid", Store.text(user, "id"))) {
                if ("0".equals(Store.text(red, "status"))) {
                    double fee = Store.num(red, "fee");
                    red.addProperty("status", "1");
                    red.addProperty("opentime", Store.now());
                    Store.add(user, "remainfee", fee);
                    store.ledger(user, 2, 2, fee, "红包");
                    return "恭喜您获得" + String.format("%.2f", fee) + "元红包，已存入余额";
                }
            }
            throw new Refusal("暂无可领取的红包");
        });
    }

    /** An id the client may send as "", "0", "null" or not at all (all meaning "any"). */
    private static String id(Request req, String key) {
        String v = req.str(key).trim();
        return "0".equals(v) || "null".equals(v) ? "" : v;
    }

    /** A coordinate; "", "null" or a failed fix ("0") give 0. */
    private static double coordinate(Request req, String key) {
        try {
            return Double.parseDouble(req.str(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1 good (4 and up), 2 ordinary (3 up to 4), 3 bad (below 3). */
    private static int commentClass(JsonObject comment) {
        double grade = Store.num(comment, "grade");
        return grade >= 4 ? 1 : grade >= 3 ? 2 : 3;
    }

    /** "850m" below a kilometre, else "2.4km". */
    static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
    }

    /** Metres between two coordinates (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
