package com.alvatix.youli.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Orders: mall and shop order lists, order actions, detail, comments with photos, refunds, logistics.
 * Mall order states: 0 unpaid, 1 paid (to ship), 2 shipped, 3 received, 4 done (all lines reviewed),
 * 5 closed (cancelled, or unpaid past the pay window), 9 refund asked before shipping, 10 refund or
 * return asked after shipping (7-16 are the refund/after-sale group).
 */
class OrderHandlers {
    /** Seconds an unpaid mall order waits for payment before the stand-in closes it. */
    static final int PAY_WINDOW = 30 * 60;
    static final int PAGE_SIZE = 10;
    static final List<String> DELETABLE = Arrays.asList("4", "5", "6", "11", "12", "13", "14", "15", "16");

    static void register(final StubServer server) {
        final Store store = server.store;
        // unpaid seed orders without a time start their pay window when the stand-in starts
        for (JsonObject o : store.rows("mallorders")) {
            if (Store.text(o, "createtime").isEmpty()) {
                o.addProperty("createtime", Store.now());
            }
        }

        server.on("GetUserMallOrderList", req -> {
            String user = Store.text(req.user(), "id");
            int wanted = req.integer("orderstatus", 100);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject o : newestFirst(store.where("mallorders", "userid", user), "orderid")) {
                int status = status(expire(o));
                if (wanted == 100 || wanted == status || wanted == 3 && status == 4
                        || wanted == 20 && status >= 7 && status <= 16) {
                    out.add(answer(o));
                }
            }
            return Reply.page(out, req.integer("page", 1), PAGE_SIZE);
        });

        server.on("GetUserOrder", req -> Reply.page(
                newestFirst(store.where("shoporders", "userid", Store.text(req.user(), "id")), "orderid"),
                req.integer("page", 1), PAGE_SIZE));

        server.on("CancelUserMallOrder", req -> {
            JsonObject o = expire(order(req));
            if (status(o) != 0) {
                throw new Refusal("该订单已不能取消");
            }
            o.addProperty("orderstatus", "5");
            o.addProperty("canceltime", Store.now());
            return "取消成功";
        });

        server.on("RemindUserMallOrder", req -> {
            JsonObject o = order(req);
            if (status(o) != 1) {
                throw new Refusal("该订单不是待发货订单");
            }
            if (Store.text(o, "remindtime").startsWith(Store.now().substring(0, 10))) {
                throw new Refusal("今天已提醒过卖家，请耐心等待");
            }
            o.addProperty("remindtime", Store.now());
            return "提醒成功";
        });

        server.on("EnterDeliveryUserMallOrder", req -> {
            JsonObject o = order(req);
            if (status(o) != 2) {
                throw new Refusal("该订单不是待收货订单");
            }
            o.addProperty("orderstatus", "3");
            o.addProperty("receivetime", Store.now());
            return "收货成功";
        });

        server.on("DelUserMallOrder", req -> {
            List<JsonObject> gone = new ArrayList<JsonObject>();
            for (String id : req.str("orderids").split(",")) {
                JsonObject o = own(store, req.user(), id.trim());
                if (!DELETABLE.contains(Store.text(o, "orderstatus"))) {
                    throw new Refusal("未完成的订单不能删除");
                }
                gone.add(o);
            }
            for (JsonObject o : gone) {
                store.delete("mallorders", o);
            }
            return "删除成功";
        });

        server.on("GetUserMallOrderDetail", req -> answer(expire(order(req))));

        server.on("UploadTheImages", req -> {
            String url = req.files.get("img");
            if (!"1".equals(req.str("pictype")) && !"2".equals(req.str("pictype"))) {
                throw new Refusal("图片类型有误");
            }
            if (url == null) {
                throw new Refusal("请选择图片");
            }
            return new Reply("上传成功").with("imgurlforsubmit", url);
        });

        server.on("CommentUserMallOrder", req -> {
            JsonObject user = req.user();
            JsonObject order = null, line = null;
            for (JsonObject o : store.where("mallorders", "userid", Store.text(user, "id"))) {
                for (JsonElement l : o.getAsJsonArray("orderdetail")) {
                    if (Store.text(l.getAsJsonObject(), "detailid").equals(req.str("orderdetailid"))) {
                        order = o;
                        line = l.getAsJsonObject();
                    }
                }
            }
            if (line == null) {
                throw new Refusal("订单商品不存在");
            }
            if (status(order) != 3 || "1".equals(Store.text(line, "iscomment"))) {
                throw new Refusal("该商品不能评价或已评价");
            }
            int stars = req.integer("starnum", 0);
            if (stars < 1 || stars > 5) {
                throw new Refusal("请为商品打分");
            }
            if (req.str("comment").trim().isEmpty()) {
                throw new Refusal("请输入评价内容");
            }
            JsonArray images = new JsonArray();
            for (String url : req.str("images").split(",")) {
                if (!url.trim().isEmpty()) {
                    images.add(url.trim());
                }
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("productid", Store.text(line, "productid"));
            comment.addProperty("HeadImgUrl", Store.text(user, "headimgurl"));
            comment.addProperty("NickName", Store.text(user, "nickname"));
            comment.addProperty("Comment", req.str("comment"));
            comment.addProperty("CommentGrade", String.valueOf(stars));
            comment.add("CommentImages", images);
            store.insert("productcomments", comment);
            line.addProperty("iscomment", "1");
            boolean all = true;
            for (JsonElement l : order.getAsJsonArray("orderdetail")) {
                all &= "1".equals(Store.text(l.getAsJsonObject(), "iscomment"));
            }
            if (all) {
                order.addProperty("orderstatus", "4");
            }
            return "评价成功";
        });

        server.on("GetRefundReasondType", req -> store.rows("refundreasons"));

        server.on("RefundUserMallOrder", req -> {
            JsonObject o = order(req);
            int status = status(o);
            String type = req.str("refundtype");
            if (!(status == 1 && "2".equals(type) || status == 2 && ("1".equals(type) || "2".equals(type)))) {
                throw new Refusal(status == 1 ? "未发货的订单只能申请仅退款" : "该订单不能申请退款");
            }
            JsonObject reason = store.find("refundreasons", "reasontypeid", req.str("reasondtype"));
            if (reason == null) {
                throw new Refusal("请选择退款原因");
            }
            double money = req.number("refundmoney");
            if (money <= 0 || money > total(o)) {
                throw new Refusal("退款金额不能超过订单金额");
            }
            if ("1".equals(type) && (req.str("logisticsname").isEmpty() || req.str("logisticsnumber").isEmpty())) {
                throw new Refusal("请填写退货物流信息");
            }
            JsonArray images = new JsonArray();
            for (String url : req.str("refundimages").split(",")) {
                if (!url.trim().isEmpty()) {
                    images.add(url.trim());
                }
            }
            JsonObject refund = new JsonObject();
            refund.addProperty("orderid", Store.text(o, "orderid"));
            refund.addProperty("userid", Store.text(o, "userid"));
            refund.addProperty("refundtype", type);
            refund.addProperty("reasondtype", Store.text(reason, "reasontypeid"));
            refund.addProperty("reasontypename", Store.text(reason, "reasontypename"));
            refund.addProperty("refundmoney", Store.round(money));
            refund.addProperty("refunddesc", req.str("refunddesc"));
            refund.add("refundimages", images);
            refund.addProperty("logisticsname", req.str("logisticsname"));
            refund.addProperty("logisticsnumber", req.str("logisticsnumber"));
            refund.addProperty("fromstatus", String.valueOf(status));
            refund.addProperty("createtime", Store.now());
            store.insert("mallrefunds", refund);
            o.addProperty("refundtype", type);
            o.addProperty("orderstatus", status == 1 ? "9" : "10");
            return "申请成功";
        });

        server.on("GetLogisticsMsg", req -> {
            JsonObject o = order(req);
            if (Store.text(o, "logisticsnumber").isEmpty() || !o.has("logistics")) {
                throw new Refusal("该订单暂无物流信息");
            }
            List<JsonObject> tracks = new ArrayList<JsonObject>();
            for (JsonElement t : o.getAsJsonArray("logistics")) {
                tracks.add(t.getAsJsonObject());
            }
            Collections.sort(tracks, (a, b) -> Store.text(b, "ftime").compareTo(Store.text(a, "ftime")));
            return new Reply(tracks).with("logisticsnumber", Store.text(o, "logisticsnumber"))
                    .with("thestatusname", Store.text(o, "receivetime").isEmpty() ? "运输中" : "已签收");
        });
    }

    /** The logged-in user's mall order of orderid. */
    static JsonObject order(Request req) {
        return own(req.store, req.user(), req.str("orderid"));
    }

    static JsonObject own(Store store, JsonObject user, String orderid) {
        JsonObject o = store.find("mallorders", "orderid", orderid);
        if (o == null || !Store.text(o, "userid").equals(Store.text(user, "id"))) {
            throw new Refusal("订单不存在");
        }
        return o;
    }

    static int status(JsonObject o) {
        return (int) Store.num(o, "orderstatus");
    }

    static double total(JsonObject o) {
        return Store.num(o, o.has("totalprice") ? "totalprice" : "ordersumprice");
    }

    /** Seconds left to pay an unpaid order (0 once the window is over). */
    static int payCountdown(JsonObject o) {
        try {
            long made = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Store.text(o, "createtime")).getTime();
            return (int) Math.max(0, PAY_WINDOW - (System.currentTimeMillis() - made) / 1000);
        } catch (ParseException e) {
            return PAY_WINDOW;
        }
    }

    /** Closes an unpaid order whose pay window is over. */
    static JsonObject expire(JsonObject o) {
        if (status(o) == 0 && payCountdown(o) == 0) {
            o.addProperty("orderstatus", "5");
            o.addProperty("canceltime", Store.now());
        }
        return o;
    }

    static String statusName(JsonObject o) {
        switch (status(o)) {
            case 0: return "待付款";
            case 1: return "待发货";
            case 2: return "已发货";
            case 3: return "交易成功";
            case 4: return "交易完成";
            case 5: case 6: return "交易关闭";
            case 9: return "退款申请中";
            case 10: return "1".equals(Store.text(o, "refundtype")) ? "退货退款申请中" : "退款申请中";
            case 11: case 12: return "退款关闭";
            case 13: case 14: case 15: case 16: return "退款成功";
            default: return "售后处理中";
        }
    }

    /** The order as the client reads it: state name, pay countdown, totals and every time key. */
    static JsonObject answer(JsonObject o) {
        JsonObject a = o.deepCopy();
        a.addProperty("orderstatusname", statusName(o));
        a.addProperty("paycountdown", String.valueOf(status(o) == 0 ? payCountdown(o) : 0));
        a.addProperty("totalprice", String.format("%.2f", total(o)));
        a.addProperty("ordersumprice", String.format("%.2f", total(o)));
        for (String k : new String[] {"deliveryprice", "paytypename", "paytime", "deliverytime", "receivetime",
                "deliveryaddress", "linkman", "linkmanphone"}) {
            if (!a.has(k)) {
                a.addProperty(k, k.equals("deliveryprice") ? "0.00" : "");
            }
        }
        a.remove("logistics");
        return a;
    }

    /** Rows sorted by createtime, then id, newest first. */
    static List<JsonObject> newestFirst(List<JsonObject> rows, String id) {
        List<JsonObject> out = new ArrayList<JsonObject>(rows);
        Collections.sort(out, (a, b) -> {
            int c = Store.text(b, "createtime").compareTo(Store.text(a, "createtime"));
            return c != 0 ? c : Double.compare(Store.num(b, id), Store.num(a, id));
        });
        return out;
    }
}
