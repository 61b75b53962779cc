package com.alvatix.youli.server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/** Partner program: levels, applying, upgrading, partner info, profit. */
class PartnerHandlers {
    /** CooperateLevelBean keys. */
    private static final String[] LEVEL_KEYS = {"partnerclassid", "partnerclassname", "partnerlogo",
            "partnerbackground", "partnerdesc", "partnernote", "joinfee"};

    static void register(final StubServer server) {
        final Store store = server.store;

        // the levels (table "partnerclasses"), cheapest first, with served logo and background
        server.on("GetPartnerClassList", req -> {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject row : levels(store)) {
                out.add(level(server, row));
            }
            return out;
        });

        // join: multipart, ID photos in the parts img/img2, paid at once with share coins (4) or balance (5)
        server.on("AddUserApplyPartner", req -> {
            JsonObject user = req.user();
            if ("1".equals(Store.text(user, "ispartner"))) {
                throw new Refusal("您已是合伙人");
            }
            JsonObject level = levelOf(store, req.str("partnerclassid"));
            if (!req.files.containsKey("img") || !req.files.containsKey("img2")) {
                throw new Refusal("请上传身份证正反面照");
            }
            Object answer = pay(server, req, user, level, Store.num(level, "joinfee"), "开通" + name(level));
            if (answer == null) {
                user.addProperty("ispartner", "1");
                user.addProperty("PartnerInvitationCode", req.str("invitationcode"));
                info(req, user);
                user.addProperty("PartnerIDCardImage", req.files.get("img"));
                user.addProperty("PartnerIDCardImage2", req.files.get("img2"));
                setLevel(server, user, level);
                return "支付成功";
            }
            return answer;
        });

        // upgrade: pays the difference to a higher level, same pay rules
        server.on("UpgradeUserPartner", req -> {
            JsonObject user = req.user();
            if (!"1".equals(Store.text(user, "ispartner"))) {
                throw new Refusal("您还不是合伙人");
            }
            JsonObject level = levelOf(store, req.str("partnerclassid"));
            JsonObject current = store.find("partnerclasses", "partnerclassid", Store.text(user, "partnerclassid"));
            double difference = Store.num(level, "joinfee") - (current == null ? 0 : Store.num(current, "joinfee"));
            if (difference <= 0) {
                throw new Refusal("只能升级到更高等级");
            }
            Object answer = pay(server, req, user, level, difference, "升级" + name(level));
            if (answer == null) {
                setLevel(server, user, level);
                return "支付成功";
            }
            return answer;
        });

        // partner info: form (img/img2 as the current URLs) or multipart (isuploadimg*=1 with a new part)
        server.on("EditUserPartnerInfo", req -> {
            JsonObject user = req.user();
            if (!"1".equals(Store.text(user, "ispartner"))) {
                throw new Refusal("您还不是合伙人");
            }
            info(req, user);
            if ("1".equals(req.str("isuploadimg")) && req.files.containsKey("img")) {
                user.addProperty("PartnerIDCardImage", req.files.get("img"));
            }
            if ("1".equals(req.str("isuploadimg2")) && req.files.containsKey("img2")) {
                user.addProperty("PartnerIDCardImage2", req.files.get("img2"));
            }
            return "修改成功";
        });

        // the partner's profit rows (table "partnerprofits") of recendType 1 user / 2 merchant, newest first
        server.on("GetUserGoldRecend", req -> {
            JsonObject user = req.user();
            if (!"1".equals(Store.text(user, "ispartner"))) {
                throw new Refusal("您还不是合伙人");
            }
            String type = req.str("recendType");
            String today = Store.now().substring(0, 10);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            double day = 0, sum = 0;
            for (JsonObject row : store.where("partnerprofits", "userid", Store.text(user, "id"))) {
                if (type.equals(Store.text(row, "recendType"))) {
                    rows.add(row);
                    sum += Store.num(row, "fee");
                    day += Store.text(row, "createtime").startsWith(today) ? Store.num(row, "fee") : 0;
                }
            }
            rows.sort(Comparator.comparing((JsonObject r) -> Store.text(r, "createtime")).reversed());
            return Reply.page(rows, req.integer("page", 1), 10).with("dayFee", Store.round(day))
                    .with("sumFee", Store.round(sum));
        });
    }

    private static List<JsonObject> levels(Store store) {
        List<JsonObject> rows = store.rows("partnerclasses");
        rows.sort(Comparator.comparingDouble(r -> Store.num(r, "joinfee")));
        return rows;
    }

    private static JsonObject levelOf(Store store, String id) {
        JsonObject level = store.find("partnerclasses", "partnerclassid", id);
        if (id.isEmpty() || level == null) {
            throw new Refusal("请选择合伙人等级");
        }
        return level;
    }

    private static String name(JsonObject level) {
        return Store.text(level, "partnerclassname");
    }

    /** A level as the client reads it, its images served by the stand-in. */
    private static JsonObject level(StubServer server, JsonObject row) {
        JsonObject out = new JsonObject();
        for (String key : LEVEL_KEYS) {
            out.addProperty(key, Store.text(row, key));
        }
        out.addProperty("partnerlogo", image(server, Store.text(row, "partnerlogo"), Store.text(row, "color"), 56, 56));
        out.addProperty("partnerbackground",
                image(server, Store.text(row, "partnerbackground"), Store.text(row, "color"), 320, 110));
        return out;
    }

    /** The URL of a seed image path; a plain picture of the level's colour is made on first use. */
    private static String image(StubServer server, String path, String color, int w, int h) {
        File file = new File(server.uploads, new File(path).getName());
        if (!file.isFile()) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    img.setRGB(x, y, Color.decode(color).getRGB());
                }
            }
            try {
                ImageIO.write(img, "png", file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server.base() + "/upload/" + file.getName();
    }

    private static void info(Request req, JsonObject user) {
        user.addProperty("PartnerName", req.str("name"));
        user.addProperty("PartnerPhone", req.str("phone"));
        user.addProperty("PartnerAddress", req.str("address"));
        user.addProperty("PartnerProvinceID", req.str("provinceid"));
        user.addProperty("PartnerCItyID", req.str("cityid"));
        user.addProperty("PartnerRegionId", req.str("regionid"));
    }

    private static void setLevel(StubServer server, JsonObject user, JsonObject level) {
        JsonObject shown = level(server, level);
        user.addProperty("partnerclassid", Store.text(level, "partnerclassid"));
        user.addProperty("partnerclassname", name(level));
        user.addProperty("partnerlogo", Store.text(shown, "partnerlogo"));
    }

    /**
     * Pays price (less the voucher offset when isusedeductible=1: min(score, scorepaymentratio x price)).
     * Share coins (4) and balance (5) are charged at once (ledger rows) and null is answered; Alipay (1),
     * WeChat (2) and UnionPay (3) open an unpaid order and answer its pay data.
     */
    private static Object pay(StubServer server, Request req, JsonObject user, JsonObject level, double price,
            String title) {
        Store store = server.store;
        double offset = 0;
        if ("1".equals(req.str("isusedeductible")) && "1".equals(Store.text(user, "mixedpaymentstatus"))) {
            double ratio = Store.num(store.object("appconfig"), "scorepaymentratio");
            offset = Store.round(Math.min(Store.num(user, "score"), ratio * price));
        }
        double due = Store.round(price - offset);
        int paytype = req.integer("paytype", 0);
        if (paytype == 4 || paytype == 5) {
            String key = paytype == 4 ? "gold" : "remainfee";
            if (Store.num(user, key) < due) {
                throw new Refusal(paytype == 4 ? "分享币不足" : "账户余额不足");
            }
            Store.add(user, key, -due);
            store.ledger(user, paytype == 4 ? 1 : 2, 2, -due, title);
            if (offset > 0) {
                Store.add(user, "score", -offset);
                store.ledger(user, 3, 2, -offset, title);
            }
            return null;
        }
        if (paytype < 1 || paytype > 3) {
            throw new Refusal("请选择支付方式");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderno", "PA" + System.currentTimeMillis() + store.nextId("partnerorders", "id"));
        order.addProperty("userid", Store.text(user, "id"));
        order.addProperty("partnerclassid", Store.text(level, "partnerclassid"));
        order.addProperty("fee", due);
        order.addProperty("deductible", offset);
        order.addProperty("paytype", paytype);
        order.addProperty("paystatus", "0");
        order.addProperty("createtime", Store.now());
        store.insert("partnerorders", order);
        String orderno = Store.text(order, "orderno");
        if (paytype == 1) {
            // The Alipay string in this stub is a bare query of order number, subject and amount,
            // with no app id, sign or sign_type. Alipay's SDK takes a string signed by the
            // merchant's server.
            return "out_trade_no=" + orderno + "&subject=" + title + "&total_amount=" + due;
        }
        if (paytype == 2) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "wxstandin");
            wx.addProperty("partnerid", "1000000001");
            // The prepayid here is "wx" plus the order number, and appid and partnerid are fixed
            // values. In WeChat Pay the prepayid comes from WeChat's unified order call for the
            // merchant's own app id and merchant id.
            wx.addProperty("prepayid", "wx" + orderno);
            wx.addProperty("noncestr", Long.toHexString(orderno.hashCode()));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("package", "Sign=WXPay");
            // The sign here is the upper-case hex hashCode of the JSON built so far, not the
            // signature over the fields with the merchant key that WeChat Pay checks.
            wx.addProperty("sign", Integer.toHexString(wx.toString().hashCode()).toUpperCase());
            return wx.toString();
        }
        // The UnionPay answer here is the partner order number without its "PA" prefix, so
        // "PA17000000000003" gives "17000000000003". UnionPay's SDK takes a transaction number
        // issued by UnionPay.
        return orderno.substring(2);
    }
}
