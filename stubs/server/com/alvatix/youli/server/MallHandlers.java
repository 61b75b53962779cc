package com.alvatix.youli.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Mall: ads, floors and types, products (list, search, detail, comments, one colour x model's price), the cart,
 * ordering from the cart or directly, and the specialty products of a city.
 * Tables: mallads, mallfloors, malltypes, mallstores, mallproducts (specialties carry provinceid/cityid),
 * mallcolors, mallmodels, mallprices (one row per colour x model: productproceid, theprice, stockcount),
 * mallcarts (cartid, userid, priceid, bookcount), mallorders, productcomments.
 */
class MallHandlers {
    static final int PRODUCT_PAGE = 4;
    static final int COMMENT_PAGE = 5;

    static void register(final StubServer server) {
        final Store store = server.store;

        // the carousel, in order; a "/page/..." target is answered as an address of this server
        server.on("GetMallAd", req -> {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject ad : sorted(store.rows("mallads"), "sort", false)) {
                JsonObject a = ad.deepCopy();
                a.addProperty("targetcontent", local(server, Store.text(ad, "targetcontent")));
                out.add(a);
            }
            return out;
        });

        // new form: the floors with their types (SubList); old form (positiontype, neednumber): one floor's types
        server.on("GetMallType", req -> {
            List<JsonObject> floors = sorted(store.rows("mallfloors"), "sort", false);
            if (!req.str("positiontype").isEmpty()) {
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonObject f : floors) {
                    if (req.str("positiontype").equals(Store.text(f, "positiontype"))) {
                        for (JsonObject t : store.where("malltypes", "floorid", Store.text(f, "id"))) {
                            if (out.size() < req.integer("neednumber", 8)) {
                                JsonObject o = new JsonObject();
                                o.addProperty("id", Store.text(t, "TypeId"));
                                o.addProperty("typename", Store.text(t, "TypeName"));
                                o.addProperty("typeicon", Store.text(t, "TypeIcon"));
                                o.addProperty("typeicon2", Store.text(t, "TypeIcon2"));
                                out.add(o);
                            }
                        }
                    }
                }
                return out;
            }
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject f : floors) {
                JsonObject o = f.deepCopy();
                o.addProperty("LinkContent", local(server, Store.text(f, "LinkContent")));
                JsonArray sub = new JsonArray();
                for (JsonObject t : store.where("malltypes", "floorid", Store.text(f, "id"))) {
                    sub.add(t);
                }
                o.add("SubList", sub);
                out.add(o);
            }
            return out;
        });

        // products of a type or whose name holds seachKey; ordertype "" recommended, 0 sales, 1 price down, 2 up
        server.on("GetMallProductList", req -> {
            String type = req.str("producttype"), key = req.str("seachKey");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject p : store.rows("mallproducts")) {
                if ((type.isEmpty() || type.equals(Store.text(p, "producttype")))
                        && Store.text(p, "productname").contains(key)) {
                    rows.add(listItem(store, p));
                }
            }
            return Reply.page(arrange(rows, req.str("ordertype"), "0", "1", "2"), req.integer("page", 1), PRODUCT_PAGE);
        });

        // specialty products of a province and city; sortType "" default, 1 sales, 2 price down, 3 up
        server.on("GetSpecialtyProudctList", req -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject p : store.where("mallproducts", "provinceid", req.str("provinceId"))) {
                String city = req.str("cityId");
                if (!req.str("provinceId").isEmpty() && (city.isEmpty() || city.equals(Store.text(p, "cityid")))) {
                    rows.add(listItem(store, p));
                }
            }
            return Reply.page(arrange(rows, req.str("sortType"), "1", "2", "3"), req.integer("pageNo", 1),
                    req.integer("pageSize", PRODUCT_PAGE));
        });

        // a product's comments, newest first
        server.on("GetMallProductCommentList", req -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject c : sorted(store.where("productcomments", "productid", req.str("productid")), "id", true)) {
                JsonObject o = c.deepCopy();
                if (!(c.get("CommentImages") instanceof JsonArray)) {
                    o.add("CommentImages", new JsonArray());
                }
                rows.add(o);
            }
            return Reply.page(rows, req.integer("page", 1), COMMENT_PAGE);
        });

        // the Key/Value array: productDetail (grade and comment count computed), modelnumberList, colorList
        server.on("GetMallProductDetail", req -> {
            JsonObject p = product(store, req.str("productid"));
            JsonObject d = listItem(store, p);
            for (String k : new String[] {"imagearray", "deliveryprice", "isgenuinearticle", "Producer", "classestype"}) {
                d.add(k, p.get(k));
            }
            d.addProperty("productdescurl", local(server, Store.text(p, "productdescurl")));
            List<JsonObject> comments = store.where("productcomments", "productid", Store.text(p, "productid"));
            double grades = 0;
            for (JsonObject c : comments) {
                grades += Store.num(c, "CommentGrade");
            }
            d.addProperty("productgrade", String.format(Locale.US, "%.1f", comments.isEmpty() ? 0 : grades / comments.size()));
            d.addProperty("commentcount", String.valueOf(comments.size()));
            JsonArray models = new JsonArray(), colors = new JsonArray();
            store.where("mallmodels", "productid", Store.text(p, "productid")).forEach(models::add);
            store.where("mallcolors", "productid", Store.text(p, "productid")).forEach(colors::add);
            List<JsonObject> out = new ArrayList<JsonObject>();
            out.add(keyValue("productDetail", d));
            out.add(keyValue("modelnumberList", models));
            out.add(keyValue("colorList", colors));
            return out;
        });

        // price, stock and productproceid of one colour x model ("0" = the dimension is not used)
        server.on("GetMallProductPriceDetail", req -> {
            for (JsonObject s : store.where("mallprices", "productid", req.str("productid"))) {
                if (req.str("colorid").equals(Store.text(s, "colorid")) && req.str("modelid").equals(Store.text(s, "modelid"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("productproceid", Store.text(s, "productproceid"));
                    o.addProperty("stockcount", String.valueOf((int) Store.num(s, "stockcount")));
                    o.addProperty("productlogo", Store.text(s, "productlogo"));
                    o.addProperty("theprice", money(Store.num(s, "theprice")));
                    List<JsonObject> out = new ArrayList<JsonObject>();
                    out.add(o);
                    return out;
                }
            }
            throw new Refusal("没有当前规格的产品");
        });

        // adds bookcount of one colour x model to the cart (joining a line of the same one), within stock
        server.on("AddUserMallProudctCart", req -> {
            JsonObject user = req.user();
            JsonObject sku = sku(store, req.str("priceid"));
            int count = req.integer("bookcount", 0);
            JsonObject line = null;
            for (JsonObject c : store.where("mallcarts", "userid", Store.text(user, "id"))) {
                if (Store.text(c, "priceid").equals(Store.text(sku, "productproceid"))) {
                    line = c;
                }
            }
            int total = count + (line == null ? 0 : (int) Store.num(line, "bookcount"));
            if (count < 1 || total > Store.num(sku, "stockcount")) {
                throw new Refusal("库存不足");
            }
            if (line == null) {
                line = new JsonObject();
                line.addProperty("cartid", String.valueOf(store.nextId("mallcarts", "cartid")));
                line.addProperty("userid", Store.text(user, "id"));
                line.addProperty("priceid", Store.text(sku, "productproceid"));
                line.addProperty("createtime", Store.now());
                store.insert("mallcarts", line);
            }
            line.addProperty("bookcount", total);
            return "添加成功";
        });

        // the user's cart lines, newest first
        server.on("GetUserMallProudctCart", req -> {
            JsonArray lines = new JsonArray();
            for (JsonObject c : sorted(store.where("mallcarts", "userid", Store.text(req.user(), "id")), "cartid", true)) {
                lines.add(cartLine(store, c));
            }
            JsonObject out = new JsonObject();
            out.add("MallList", lines);
            return out;
        });

        // sets a line's quantity (1 to the stock) and answers the line total
        server.on("SetUserMallProudctCartBookCount", req -> {
            JsonObject c = cart(store, req.user(), req.str("cartid"));
            int count = req.integer("bookcount", 0);
            if (count < 1 || count > Store.num(sku(store, Store.text(c, "priceid")), "stockcount")) {
                throw new Refusal("库存不足");
            }
            c.addProperty("bookcount", count);
            JsonObject out = new JsonObject();
            out.addProperty("sumprice", Store.text(cartLine(store, c), "sumprice"));
            return out;
        });

        server.on("DelUserMallProudctCart", req -> {
            JsonObject user = req.user();
            for (String id : req.str("cartidarr").split(",")) {
                store.delete("mallcarts", cart(store, user, id));
            }
            return "删除成功";
        });

        // the chosen lines by store, each store's freight (its dearest delivery), lastprice = lines + freights
        server.on("GetCartInfoBeforePay", req -> {
            List<JsonObject> groups = groups(store, req.user(), req.str("cartidarr"));
            double last = 0;
            for (JsonObject g : groups) {
                last += Store.num(g, "storefreight");
                for (JsonElement l : g.getAsJsonArray("storemsg")) {
                    last += Store.num(l.getAsJsonObject(), "sumprice");
                }
            }
            return new Reply(groups).with("lastprice", money(last));
        });

        // one order of the chosen lines (userdesc: the remarks per store, comma-joined); the lines leave the cart
        server.on("AddMallProductCartOrder", req -> {
            JsonObject user = req.user();
            List<JsonObject> groups = groups(store, user, req.str("cartidarr"));
            String[] remarks = req.str("userdesc").split(",", -1);
            List<JsonObject> details = new ArrayList<JsonObject>();
            double freight = 0;
            for (int i = 0; i < groups.size(); i++) {
                freight += Store.num(groups.get(i), "storefreight");
                for (JsonElement l : groups.get(i).getAsJsonArray("storemsg")) {
                    JsonObject c = cart(store, user, Store.text(l.getAsJsonObject(), "cartid"));
                    details.add(detail(store, Store.text(c, "priceid"), (int) Store.num(c, "bookcount"),
                            i < remarks.length ? remarks[i] : ""));
                }
            }
            JsonObject order = order(store, user, req.str("addressid"), details, freight);
            for (JsonObject g : groups) {
                for (JsonElement l : g.getAsJsonArray("storemsg")) {
                    store.delete("mallcarts", cart(store, user, Store.text(l.getAsJsonObject(), "cartid")));
                }
            }
            return created(order);
        });

        // a direct purchase of buycount of one colour x model, freight = the product's delivery price;
        // the client reads sumprice and orderid at the top level
        server.on("AddMallProductOrder", req -> {
            JsonObject user = req.user();
            JsonObject sku = sku(store, req.str("mallproudctpriceid"));
            if (!Store.text(sku, "productid").equals(req.str("productid"))) {
                throw new Refusal("没有当前规格的产品");
            }
            List<JsonObject> details = new ArrayList<JsonObject>();
            details.add(detail(store, Store.text(sku, "productproceid"), req.integer("buycount", 0), req.str("userdesc")));
            JsonObject order = order(store, user, req.str("useraddressid"), details,
                    Store.num(product(store, req.str("productid")), "deliveryprice"));
            JsonObject out = created(order);
            return new Reply(out).with("sumprice", Store.text(out, "sumprice")).with("orderid", Store.text(out, "orderid"));
        });
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", Store.round(v));
    }

    /** A seed path "/page/x" as an address of this server; anything else as it is. */
    static String local(StubServer server, String target) {
        return target.startsWith("/") ? server.base() + target : target;
    }

    static List<JsonObject> sorted(List<JsonObject> rows, String key, boolean descending) {
        Comparator<JsonObject> c = Comparator.comparingDouble(r -> Store.num(r, key));
        rows.sort(descending ? c.reversed() : c);
        return rows;
    }

    /** Default (productid), or by sales down / price down / price up when type is one of those three codes. */
    static List<JsonObject> arrange(List<JsonObject> rows, String type, String sales, String priceDown, String priceUp) {
        sorted(rows, "productid", false);
        if (type.equals(sales)) {
            return sorted(rows, "salecount", true);
        }
        if (type.equals(priceDown) || type.equals(priceUp)) {
            return sorted(rows, "productprice", type.equals(priceDown));
        }
        return rows;
    }

    static JsonObject keyValue(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("Key", key);
        o.add("Value", value);
        return o;
    }

    static JsonObject product(Store store, String id) {
        JsonObject p = store.find("mallproducts", "productid", id);
        if (p == null) {
            throw new Refusal("商品不存在");
        }
        return p;
    }

    static JsonObject sku(Store store, String id) {
        JsonObject s = id.isEmpty() ? null : store.find("mallprices", "productproceid", id);
        if (s == null) {
            throw new Refusal("没有当前规格的产品");
        }
        return s;
    }

    static JsonObject cart(Store store, JsonObject user, String cartid) {
        JsonObject c = store.find("mallcarts", "cartid", cartid);
        if (c == null || !Store.text(c, "userid").equals(Store.text(user, "id"))) {
            throw new Refusal("购物车中没有该商品");
        }
        return c;
    }

    /** A product as listed: price = its lowest colour x model price, stock = their sum. */
    static JsonObject listItem(Store store, JsonObject p) {
        double low = Double.MAX_VALUE;
        int stock = 0;
        for (JsonObject s : store.where("mallprices", "productid", Store.text(p, "productid"))) {
            low = Math.min(low, Store.num(s, "theprice"));
            stock += (int) Store.num(s, "stockcount");
        }
        JsonObject o = new JsonObject();
        for (String k : new String[] {"productid", "productname", "productlogo", "paycount", "salecount"}) {
            o.addProperty(k, Store.text(p, k));
        }
        o.addProperty("productprice", money(low == Double.MAX_VALUE ? 0 : low));
        o.addProperty("stockcount", String.valueOf(stock));
        return o;
    }

    static String name(Store store, String table, String idKey, String id, String nameKey) {
        JsonObject r = store.find(table, idKey, id);
        return r == null ? "" : Store.text(r, nameKey);
    }

    /** One cart line as CartMallListBean, joined to its colour x model and product. */
    static JsonObject cartLine(Store store, JsonObject c) {
        JsonObject s = sku(store, Store.text(c, "priceid"));
        JsonObject p = product(store, Store.text(s, "productid"));
        int count = (int) Store.num(c, "bookcount");
        JsonObject o = new JsonObject();
        o.addProperty("cartid", Store.text(c, "cartid"));
        o.addProperty("logo", Store.text(s, "productlogo"));
        o.addProperty("productname", Store.text(p, "productname"));
        o.addProperty("classestype", Store.text(p, "classestype"));
        o.addProperty("colorname", name(store, "mallcolors", "colorid", Store.text(s, "colorid"), "colorname"));
        o.addProperty("modelname", name(store, "mallmodels", "modelnumberid", Store.text(s, "modelid"), "modelnumbername"));
        o.addProperty("price", money(Store.num(s, "theprice")));
        o.addProperty("bookcount", String.valueOf(count));
        o.addProperty("sumprice", money(Store.num(s, "theprice") * count));
        return o;
    }

    /** The user's lines of cartidarr grouped by store, in the order of the list (CartInfoBean). */
    static List<JsonObject> groups(Store store, JsonObject user, String cartidarr) {
        Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
        for (String id : cartidarr.split(",")) {
            JsonObject c = cart(store, user, id);
            JsonObject p = product(store, Store.text(sku(store, Store.text(c, "priceid")), "productid"));
            String storeid = Store.text(p, "storeid");
            JsonObject g = groups.get(storeid);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("storeid", storeid);
                g.addProperty("storename", name(store, "mallstores", "storeid", storeid, "storename"));
                g.addProperty("storefreight", money(0));
                g.add("storemsg", new JsonArray());
                groups.put(storeid, g);
            }
            g.getAsJsonArray("storemsg").add(cartLine(store, c));
            if (Store.num(p, "deliveryprice") > Store.num(g, "storefreight")) {
                g.addProperty("storefreight", money(Store.num(p, "deliveryprice")));
            }
        }
        return new ArrayList<JsonObject>(groups.values());
    }

    /** One order line (OrderDetailBean keys + productid, priceid, price, storeid); checks the stock. */
    static JsonObject detail(Store store, String priceid, int count, String userdesc) {
        JsonObject s = sku(store, priceid);
        JsonObject p = product(store, Store.text(s, "productid"));
        if (count < 1 || count > Store.num(s, "stockcount")) {
            throw new Refusal("库存不足");
        }
        JsonObject d = new JsonObject();
        d.addProperty("productid", Store.text(p, "productid"));
        d.addProperty("priceid", priceid);
        d.addProperty("productlogo", Store.text(s, "productlogo"));
        d.addProperty("productname", Store.text(p, "productname"));
        d.addProperty("colorname", name(store, "mallcolors", "colorid", Store.text(s, "colorid"), "colorname"));
        d.addProperty("modelname", name(store, "mallmodels", "modelnumberid", Store.text(s, "modelid"), "modelnumbername"));
        d.addProperty("buycount", String.valueOf(count));
        d.addProperty("price", money(Store.num(s, "theprice")));
        d.addProperty("sumprice", money(Store.num(s, "theprice") * count));
        d.addProperty("iscomment", "0");
        d.addProperty("userdesc", userdesc);
        d.addProperty("storeid", Store.text(p, "storeid"));
        return d;
    }

    /**
     * Writes an unpaid order (table mallorders: UserMallOrderListBean keys with orderdetail, + userid and the
     * GetUserMallOrderDetail keys) to the user's address, taking its lines out of stock.
     */
    static JsonObject order(Store store, JsonObject user, String addressid, List<JsonObject> details, double freight) {
        JsonObject a = addressid.isEmpty() ? null : store.find("addresses", "addressid", addressid);
        if (a == null || !Store.text(a, "userid").equals(Store.text(user, "id"))) {
            throw new Refusal("请选择收货地址");
        }
        int next = 1;
        double total = freight;
        for (JsonObject o : store.rows("mallorders")) {
            for (JsonElement d : o.get("orderdetail") instanceof JsonArray ? o.getAsJsonArray("orderdetail") : new JsonArray()) {
                next = Math.max(next, (int) Store.num(d.getAsJsonObject(), "detailid") + 1);
            }
        }
        JsonArray lines = new JsonArray();
        for (JsonObject d : details) {
            d.addProperty("detailid", String.valueOf(next++));
            total += Store.num(d, "sumprice");
            Store.add(sku(store, Store.text(d, "priceid")), "stockcount", -Store.num(d, "buycount"));
            lines.add(d);
        }
        String id = String.valueOf(store.nextId("mallorders", "orderid"));
        JsonObject o = new JsonObject();
        o.addProperty("orderid", id);
        o.addProperty("orderno", "YL" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
        o.addProperty("userid", Store.text(user, "id"));
        o.addProperty("createtime", Store.now());
        o.addProperty("orderstatus", "0");
        o.addProperty("orderstatusname", "待付款");
        o.addProperty("ordersumprice", money(total));
        o.addProperty("totalprice", money(total));
        o.addProperty("deliveryprice", money(freight));
        o.addProperty("addressid", addressid);
        o.addProperty("deliveryaddress", Store.text(a, "provincename") + Store.text(a, "cityname")
                + Store.text(a, "regionname") + Store.text(a, "address"));
        o.addProperty("linkman", Store.text(a, "linkman"));
        o.addProperty("linkmanphone", Store.text(a, "linkmanphone"));
        for (String k : new String[] {"paytypename", "paytime", "deliverytime", "receivetime"}) {
            o.addProperty(k, "");
        }
        o.add("orderdetail", lines);
        return store.insert("mallorders", o);
    }

    static JsonObject created(JsonObject order) {
        JsonObject out = new JsonObject();
        out.addProperty("orderid", Store.text(order, "orderid"));
        out.addProperty("sumprice", Store.text(order, "ordersumprice"));
        return out;
    }
}
