package com.alvatix.youli.server;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Paying: shop bills, mall order payment, coupons, order status, bill comments.
 *
 * paytype 4 share coins (gold), 5 balance (remainfee), 6 vouchers (score) are paid here at once: an optional
 * activated coupon whose usefee the bill reaches comes off first, then the voucher offset (isusedeductible /
 * isuseintegral "1": at most scorepaymentratio x the amount and at most the voucher balance, score for shop bills,
 * onlinescore for mall orders), the rest from the chosen wallet; short money is refused with nothing deducted.
 * Paid, the user gets 10 % of the part paid with balance or share coins as reward vouchers (score).
 * 1 Alipay / 2 WeChat / 3 UnionPay answer the pay data for their SDKs and 7 cash answers {orderid, orderno,
 * qrcode}; those orders stay unpaid (a cash order is confirmed by the merchant, outside the app).
 * Ledger: feetype 1 share coins / 2 balance / 3 vouchers, actiontype 2 payment, 3 reward.
 */
class PayHandlers {
    static final String[] PAYNAMES = {"", "支付宝", "微信", "银联", "分享币", "账户余额", "现金券", "现金"};
    static final String[] WALLETS = {"", "", "", "", "gold", "remainfee", "score", ""};
    static final String[] SHORT = {"", "", "", "", "分享币不足", "账户余额不足", "现金券不足", ""};
    static final double REWARD = 0.1;

    static void register(final StubServer server) {
        final Store store = server.store;

        // the user's coupons; couponsstatus 0 = all, else that state (1 to activate, 2 activated, 3 expired, 4 used)
        server.on("GetUserCoupons", req -> {
            String status = req.str("couponsstatus");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject c : store.where("usercoupons", "userid", Store.text(req.user(), "id"))) {
                if (status.isEmpty() || "0".equals(status) || status.equals(Store.text(c, "couponsstatus"))) {
                    rows.add(c);
                }
            }
            return Reply.page(rows, req.integer("page", 1), 10).with("totalcount", rows.size());
        });

        // a new bill at a shop for fee
        server.on("AddUserOrder", req -> {
            JsonObject user = req.user();
            JsonObject shop = store.find("shops", "shopid", req.str("shopid"));
            if (shop == null) {
                throw new Refusal("商家不存在");
            }
            double fee = req.number("fee");
            if (fee <= 0) {
                throw new Refusal("请输入消费金额");
            }
            Bill bill = new Bill(store, req, user, fee, "score", "isusedeductible", Store.text(shop, "shopid"));
            JsonObject order = new JsonObject();
            order.addProperty("orderid", String.valueOf(store.nextId("shoporders", "orderid")));
            order.addProperty("userid", Store.text(user, "id"));
            order.addProperty("shopid", Store.text(shop, "shopid"));
            order.addProperty("shopname", Store.text(shop, "shopname"));
            order.addProperty("shopimgurl", Store.text(shop, "shopimgurl"));
            order.addProperty("fee", String.format("%.2f", fee));
            order.addProperty("score", "0");
            order.addProperty("paytype", bill.payName());
            order.addProperty("createtime", Store.now());
            order.addProperty("orderstatus", "0");
            order.addProperty("iscomment", "0");
            order.addProperty("mixedpaymentstatus", Store.text(shop, "mixedpaymentstatus"));
            store.insert("shoporders", order);
            return shopOrderPaid(server, bill, order);
        });

        // an existing unpaid shop order
        server.on("PayUserOrder", req -> {
            JsonObject user = req.user();
            JsonObject order = own(store, "shoporders", req.str("orderid"), user);
            if (!"0".equals(Store.text(order, "orderstatus"))) {
                throw new Refusal("该订单已支付");
            }
            Bill bill = new Bill(store, req, user, Store.num(order, "fee"), "score", "isusedeductible",
                    Store.text(order, "shopid"));
            order.addProperty("paytype", bill.payName());
            return shopOrderPaid(server, bill, order);
        });

        // an unpaid mall order (table mallorders)
        server.on("UserPayMallProductOrder", req -> {
            JsonObject user = req.user();
            JsonObject order = own(store, "mallorders", req.str("orderid"), user);
            if (!"0".equals(Store.text(order, "orderstatus"))) {
                throw new Refusal("订单状态已变更，无法支付");
            }
            Bill bill = new Bill(store, req, user, Store.num(order, "ordersumprice"), "onlinescore", "isuseintegral", null);
            if (!bill.paysHere()) {
                return bill.outside(server, order, orderno(order));
            }
            order.addProperty("paytypename", bill.payName());
            bill.pay("商城订单支付-" + orderno(order));
            order.addProperty("orderstatus", "1");
            order.addProperty("orderstatusname", "待发货");
            order.addProperty("paytime", Store.now());
            return "支付成功";
        });

        // 0 = the order is paid; 2 = not yet (the client asks again)
        server.on("GetOrderStatus", req -> {
            JsonObject order = store.find("shoporders", "orderid", req.str("orderid"));
            boolean mall = order == null;
            if (mall) {
                order = store.find("mallorders", "orderid", req.str("orderid"));
            }
            if (order == null) {
                throw new Refusal("订单不存在");
            }
            String status = Store.text(order, "orderstatus");
            if ("0".equals(status) || mall && ("5".equals(status) || "6".equals(status))) {
                throw new Refusal(2, "订单未支付");
            }
            return status;
        });

        // rates a paid shop order: the rating becomes a comment of the shop; its grade the running average over its comments
        server.on("CommentUserOrder", req -> {
            JsonObject user = req.user();
            JsonObject order = own(store, "shoporders", req.str("orderid"), user);
            if (!"1".equals(Store.text(order, "orderstatus"))) {
                throw new Refusal("订单未支付，不能评价");
            }
            if ("1".equals(Store.text(order, "iscomment"))) {
                throw new Refusal("该订单已评价");
            }
            int grade = req.integer("grade", 0);
            if (grade < 0 || grade > 5 || req.str("content").trim().isEmpty()) {
                throw new Refusal("请输入评价内容");
            }
            order.addProperty("iscomment", "1");
            String shopid = Store.text(order, "shopid");
            JsonObject shop = store.find("shops", "shopid", shopid);
            if (shop != null) {
                int n = store.where("shopcomments", "shopid", shopid).size();
                shop.addProperty("grade", Math.round((Store.num(shop, "grade") * n + grade) / (n + 1) * 10) / 10.0);
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("shopid", shopid);
            comment.addProperty("userid", Store.text(user, "id"));
            comment.addProperty("nickname", Store.text(user, "nickname"));
            comment.addProperty("headimgurl", Store.text(user, "headimgurl"));
            comment.addProperty("grade", String.valueOf(grade));
            comment.addProperty("content", req.str("content"));
            comment.addProperty("createtime", Store.now());
            store.insert("shopcomments", comment);
            return "评价成功";
        });
    }

    /** The user's own row of table by orderid, or a refusal. */
    private static JsonObject own(Store store, String table, String orderid, JsonObject user) {
        JsonObject order = store.find(table, "orderid", orderid);
        if (order == null || !Store.text(order, "userid").equals(Store.text(user, "id"))) {
            throw new Refusal("订单不存在");
        }
        return order;
    }

    private static Object shopOrderPaid(StubServer server, Bill bill, JsonObject order) {
        if (!bill.paysHere()) {
            return bill.outside(server, order, orderno(order));
        }
        double reward = bill.pay("商家买单-" + Store.text(order, "shopname"));
        order.addProperty("orderstatus", "1");
        order.addProperty("score", String.valueOf(reward));
        order.addProperty("paytime", Store.now());
        return "支付成功";
    }

    /** A mall order's own number; a shop order's is made of its time and id. */
    static String orderno(JsonObject order) {
        String no = Store.text(order, "orderno");
        return no.isEmpty() ? "S" + Store.text(order, "createtime").replaceAll("\\D", "")
                + Store.text(order, "orderid") : no;
    }

    /** One payment of an amount: checked in full on creation, so a refusal leaves everything as it was. */
    static final class Bill {
        final Store store;
        final JsonObject user;
        final int paytype;
        final String voucherKey;
        JsonObject coupon;
        double vouchers;
        double rest;

        Bill(Store store, Request req, JsonObject user, double fee, String voucherKey, String flag, String shopid) {
            this.store = store;
            this.user = user;
            this.voucherKey = voucherKey;
            paytype = req.integer("paytype", 0);
            if (paytype < 1 || paytype > 7) {
                throw new Refusal("请选择支付方式");
            }
            double amount = fee;
            String couponid = req.str("usercouponsid");
            if (!couponid.isEmpty()) {
                coupon = store.find("usercoupons", "usercouponsid", couponid);
                if (coupon == null || !Store.text(coupon, "userid").equals(Store.text(user, "id"))
                        || !"2".equals(Store.text(coupon, "couponsstatus"))) {
                    throw new Refusal("当前红包不可用");
                }
                if (fee < Store.num(coupon, "usefee")) {
                    throw new Refusal("消费满" + Store.text(coupon, "usefee") + "元才可使用该红包");
                }
                amount = Math.max(0, fee - Store.num(coupon, "couponsfee"));
            }
            if ("1".equals(req.str(flag)) && paytype != 7) {
                double ratio = Store.num(store.object("appconfig"), "scorepaymentratio");
                vouchers = Store.round(Math.min(amount, Math.min(ratio * amount, Store.num(user, voucherKey))));
            }
            rest = Store.round(amount - vouchers);
            if (paysHere()) {
                String wallet = WALLETS[paytype];
                double need = rest + (wallet.equals(voucherKey) ? vouchers : 0);
                if (Store.round(Store.num(user, wallet) - need) < 0) {
                    throw new Refusal(SHORT[paytype]);
                }
                if (shopid != null && (paytype == 6 || vouchers > 0) && voucherPaysToday(shopid) >= 3) {
                    throw new Refusal("每家商户每天只接受三次现金券支付");
                }
            }
        }

        boolean paysHere() {
            return paytype >= 4 && paytype <= 6;
        }

        String payName() {
            return PAYNAMES[paytype] + (vouchers > 0 && paytype != 6 ? "+现金券" : "");
        }

        private int voucherPaysToday(String shopid) {
            int n = 0;
            String today = Store.now().substring(0, 10);
            for (JsonObject o : store.where("shoporders", "userid", Store.text(user, "id"))) {
                if (shopid.equals(Store.text(o, "shopid")) && Store.text(o, "paytime").startsWith(today)
                        && Store.text(o, "paytype").contains("现金券")) {
                    n++;
                }
            }
            return n;
        }

        /** Deducts, marks the coupon used, credits the reward; answers the reward. */
        double pay(String title) {
            if (vouchers > 0) {
                Store.add(user, voucherKey, -vouchers);
                store.ledger(user, 3, 2, -vouchers, "现金券抵扣-" + title);
            }
            if (rest > 0) {
                Store.add(user, WALLETS[paytype], -rest);
                store.ledger(user, paytype - 3, 2, -rest, title);
            }
            if (coupon != null) {
                coupon.addProperty("couponsstatus", "4");
            }
            Store.add(user, "totalfee", rest + vouchers);
            double reward = paytype == 6 ? 0 : Store.round(rest * REWARD);
            if (reward > 0) {
                Store.add(user, "score", reward);
                Store.add(user, "totalscore", reward);
                store.ledger(user, 3, 3, reward, "消费赠送现金券");
            }
            return reward;
        }

        /** The pay data of an outside payment (the order stays unpaid). */
        Object outside(StubServer server, JsonObject order, String orderno) {
            String amount = String.format("%.2f", rest);
            switch (paytype) {
            case 1:
                // The Alipay order string in this stub holds only the order number, amount and
                // subject, with no app id, biz_content, sign or sign_type. Alipay's app SDK
                // expects a string that the merchant's server has signed with its private key.
                return "app_id=youli&out_trade_no=" + orderno + "&total_amount=" + amount + "&subject=youli";
            case 2:
                JsonObject wx = new JsonObject();
                wx.addProperty("appid", "youli");
                wx.addProperty("partnerid", "youli");
                // In this stub the prepayid is "wx" plus the order number, and appid and partnerid
                // are the fixed "youli". WeChat Pay's app payment uses a prepayid issued by
                // WeChat's unified order call.
                wx.addProperty("prepayid", "wx" + orderno);
                wx.addProperty("noncestr", Long.toHexString(System.nanoTime()));
                wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("package", "Sign=WXPay");
                // This sign is only the hex hashCode of the order number joined to the amount.
                // WeChat Pay needs a sign computed over all the fields with the merchant's API
                // key. For example, orderno "S1234" and rest 12.5 hash the text "S123412.50".
                wx.addProperty("sign", Integer.toHexString((orderno + amount).hashCode()));
                return wx;
            case 3:
                // UnionPay's app SDK takes a transaction number that UnionPay's server issues. In
                // this stub it is the order number's digits followed by the amount in cents, so
                // orderno "S1234" with rest 12.5 gives "12341250".
                return orderno.replaceAll("\\D", "") + Math.round(rest * 100);
            default:
                JsonObject cash = new JsonObject();
                cash.addProperty("orderid", Store.text(order, "orderid"));
                cash.addProperty("orderno", orderno);
                cash.addProperty("qrcode", qrcode(server, "youli://cashpay?orderno=" + orderno + "&fee=" + amount));
                return cash;
            }
        }
    }

    /** A QR image of text, served by the stand-in; answers its URL. */
    static String qrcode(StubServer server, String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return server.serve("qrcode.png", out.toByteArray());
        } catch (Exception e) {
            throw new Refusal("二维码生成失败");
        }
    }
}
