package com.alvatix.youli.server;

import com.google.gson.JsonObject;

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
    }

    /** Metres between two coordinates (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
