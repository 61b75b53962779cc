/*
 * Registers the money handlers on the stub server, which work on the user key that feetype picks
 * through KEYS and on the store's fees, remits, withdrawals, banks and cities tables. A withdrawal
 * takes the amount off that user key at once. It then writes a ledger row of actiontype WITHDRAWAL
 * and stores a withdrawal row whose progress no handler here moves past the review step. A
 * recharge only stores an unpaid remits row and returns payData. That data is built from fixed ids
 * and String.hashCode rather than a provider's signature, so no handler in this file credits the
 * account.
 */
package com.alvatix.youli.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Money: ledger, recharge, withdrawals, bound Alipay and bank accounts. */
class MoneyHandlers {
    /** feetype 1 share coins, 2 balance, 3 vouchers: the user key holding it and the withdrawal title */
    static final String[] KEYS = {"", "gold", "remainfee", "score"};
    static final String[] CASH_TITLES = {"", "分享币提现", "余额提现", "现金券提现"};
    static final String[] PAY_NAMES = {"", "支付宝", "微信", "银联"};
    /** ledger actiontype of a withdrawal (0 = all and 1 = recharges in GetUserFee) */
    static final int WITHDRAWAL = 2;

    static void register(final StubServer server) {
        final Store store = server.store;

        // the user's ledger of one feetype; actiontype 0 = every movement, else only that kind (1 = recharges)
        server.on("GetUserFee", req -> {
            String action = req.str("actiontype");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject f : newestFirst(store.where("fees", "userid", Store.text(req.user(), "id")))) {
                if (req.str("feetype").equals(Store.text(f, "feetype"))
                        && ("0".equals(action) || action.isEmpty() || action.equals(Store.text(f, "actiontype")))) {
                    rows.add(f);
                }
            }
            return Reply.page(rows, req.integer("page", 1), 10);
        });

        // one ledger row of the user in detail
        server.on("GetUserGoldInfo", req -> {
            JsonObject user = req.user();
            JsonObject f = store.find("fees", "id", req.str("id"));
            if (f == null || !Store.text(f, "userid").equals(Store.text(user, "id"))) {
                throw new Refusal("记录不存在");
            }
            JsonObject out = new JsonObject();
            out.addProperty("userphone", or(Store.text(f, "userphone"), Store.text(user, "phone")));
            out.addProperty("title", Store.text(f, "title"));
            out.addProperty("orderno", or(Store.text(f, "orderno"), "F" + Store.text(f, "createtime")
                    .replaceAll("\\D", "") + Store.text(f, "id")));
            out.addProperty("createtime", Store.text(f, "createtime"));
            out.addProperty("orderfee", or(Store.text(f, "orderfee"), money(Math.abs(Store.num(f, "fee")))));
            out.addProperty("fee", BigDecimal.valueOf(Store.num(f, "fee")).stripTrailingZeros().toPlainString());
            return out;
        });

        // a recharge order for the account of phone; its pay data goes to the payment provider, whose
        // notification would credit it (balance and a ledger row of actiontype 1); until then it is unpaid
        server.on("AddUserRemit", req -> {
            JsonObject user = req.user();
            double fee = req.number("fee");
            int paytype = req.integer("paytype", 0);
            if (fee <= 0) {
                throw new Refusal("充值金额为0，不能充值");
            }
            if (paytype < 1 || paytype > 3) {
                throw new Refusal("请选择支付方式");
            }
            JsonObject account = store.find("users", "phone", req.str("phone"));
            if (account == null) {
                throw new Refusal("该手机号未注册");
            }
            JsonObject remit = new JsonObject();
            remit.addProperty("id", store.nextId("remits", "id"));
            remit.addProperty("orderno", "R" + Store.now().replaceAll("\\D", "") + remit.get("id").getAsString());
            remit.addProperty("userid", Store.text(user, "id"));
            remit.addProperty("accountid", Store.text(account, "id"));
            remit.addProperty("paytype", paytype);
            remit.addProperty("title", PAY_NAMES[paytype] + "充值");
            remit.addProperty("fee", Store.round(fee));
            remit.addProperty("status", 0);
            remit.addProperty("createtime", Store.now());
            store.insert("remits", remit);
            return payData(paytype, Store.text(remit, "orderno"), fee);
        });

        // a withdrawal to the bound Alipay account (accounttype 1) or bank card (2)
        server.on("UserGetCash", req -> {
            JsonObject user = req.user();
            if (!Store.text(user, "userpwd").equals(req.str("password"))) {
                throw new Refusal("登录密码错误");
            }
            int feetype = req.integer("feetype", 0);
            if (feetype < 1 || feetype > 3) {
                throw new Refusal("提现类型有误");
            }
            double fee = req.number("fee");
            if (fee < 100 || fee % 100 != 0) {
                throw new Refusal("只能提现一百的整数倍");
            }
            if (fee > Store.num(user, KEYS[feetype])) {
                throw new Refusal("你的提现数目过大");
            }
            boolean bank = "2".equals(req.str("accounttype"));
            if (Store.text(user, bank ? "bankcardno" : "alipayaccount").isEmpty()) {
                throw new Refusal(bank ? "请先绑定银行卡" : "请先绑定支付宝账号");
            }
            Store.add(user, KEYS[feetype], -fee);
            store.ledger(user, feetype, WITHDRAWAL, -fee, CASH_TITLES[feetype]);
            double charge = feetype == 1 ? Store.round(fee * 0.16) : 0;
            String now = Store.now();
            JsonObject w = new JsonObject();
            w.addProperty("id", store.nextId("withdrawals", "id"));
            w.addProperty("userid", Store.text(user, "id"));
            w.addProperty("feetype", feetype);
            w.addProperty("title", CASH_TITLES[feetype]);
            w.addProperty("fee", money(fee));
            w.addProperty("createtime", now);
            w.addProperty("AccountType", bank ? "2" : "1");
            w.addProperty("BankName", bank ? Store.text(user, "bankname") : "");
            w.addProperty("CardUserName", bank ? Store.text(user, "cardusername") : "");
            w.addProperty("AlipayAccount", bank ? "" : Store.text(user, "alipayaccount"));
            w.addProperty("AlipayUserName", bank ? "" : Store.text(user, "alipayusername"));
            w.addProperty("Fee", money(fee));
            w.addProperty("CreateTime", now);
            w.addProperty("GetCashNo", "T" + now.replaceAll("\\D", "") + w.get("id").getAsString());
            w.addProperty("GetCashStatusName", "审核中");
            w.addProperty("GetCashDesc", (charge > 0 ? "扣除16%手续费" + money(charge) + "元，" : "")
                    + "预计到账" + money(fee - charge) + "元，审核通过后1-3个工作日内到账");
            JsonArray progress = new JsonArray();
            progress.add(step(now, "提交提现申请", "1"));
            progress.add(step("", "平台审核中", "0"));
            progress.add(step("", "提现到账", "0"));
            w.add("Progress", progress);
            store.insert("withdrawals", w);
            return "提现成功";
        });

        // the user's withdrawals of one feetype, newest first (UserFeeBean keys; id for GetUserGetCashInfo)
        server.on("GetUserGetCashList", req -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject w : newestFirst(store.where("withdrawals", "userid", Store.text(req.user(), "id")))) {
                if (req.str("feetype").equals(Store.text(w, "feetype"))) {
                    rows.add(w);
                }
            }
            return Reply.page(rows, req.integer("page", 1), 10);
        });

        server.on("GetUserGetCashInfo", req -> {
            JsonObject w = store.find("withdrawals", "id", req.str("id"));
            if (w == null || !Store.text(w, "userid").equals(Store.text(req.user(), "id"))) {
                throw new Refusal("提现记录不存在");
            }
            return w;
        });

        server.on("BindUserAlipay", req -> {
            JsonObject user = req.user();
            if (req.str("alipayusername").isEmpty() || req.str("alipayaccount").isEmpty()) {
                throw new Refusal("请输入支付宝账号和真实姓名");
            }
            user.addProperty("alipayusername", req.str("alipayusername"));
            user.addProperty("alipayaccount", req.str("alipayaccount"));
            return "绑定成功";
        });

        server.on("GetBankList", req -> store.rows("banks"));

        // the card, with the bank name and the province and city names resolved from their ids
        server.on("BindUserBankCard", req -> {
            JsonObject user = req.user();
            JsonObject city = store.find("cities", "cityid", req.str("cityid"));
            if (city == null || !Store.text(city, "provinceid").equals(req.str("provinceid"))) {
                throw new Refusal("请选择开户地");
            }
            JsonObject bank = store.find("banks", "bankid", req.str("bankid"));
            if (bank == null) {
                throw new Refusal("请选择开户行");
            }
            for (String k : new String[] {"bankbranch", "cardusername", "bankcardno"}) {
                if (req.str(k).isEmpty()) {
                    throw new Refusal("请填写完整的银行卡信息");
                }
                user.addProperty(k, req.str(k));
            }
            user.addProperty("bankid", Store.text(bank, "bankid"));
            user.addProperty("bankname", Store.text(bank, "bankname"));
            user.addProperty("bankprovinceid", Store.text(city, "provinceid"));
            user.addProperty("bankprovincename", Store.text(city, "provincename"));
            user.addProperty("bankcityid", Store.text(city, "cityid"));
            user.addProperty("bankcityname", Store.text(city, "cityname"));
            return "绑定成功";
        });
    }

    /** What the app hands to the provider's SDK: Alipay's order string, WeChat's pay request, UnionPay's TN. */
    static Object payData(int paytype, String orderno, double fee) {
        String total = money(fee);
        if (paytype == 1) {
            return "partner=\"2088000000000000\"&out_trade_no=\"" + orderno + "\"&subject=\"账户充值\"&total_fee=\""
                    + total + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
                    + "&sign=\"" + Integer.toHexString((orderno + total).hashCode()) + "\"&sign_type=\"RSA\"";
        }
        if (paytype == 2) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "wx0000000000000000");
            wx.addProperty("partnerid", "1900000000");
            wx.addProperty("prepayid", "wx" + orderno);
            wx.addProperty("noncestr", Integer.toHexString(orderno.hashCode()));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("package", "Sign=WXPay");
            wx.addProperty("sign", Integer.toHexString((orderno + total).hashCode()).toUpperCase());
            return wx.toString();
        }
        return orderno.replaceAll("\\D", "");
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort((a, b) -> Double.compare(Store.num(b, "id"), Store.num(a, "id")));
        return rows;
    }

    static JsonObject step(String time, String name, String open) {
        JsonObject s = new JsonObject();
        s.addProperty("DateTime", time);
        s.addProperty("ProgressName", name);
        s.addProperty("IsOpen", open);
        return s;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String or(String value, String otherwise) {
        return value.isEmpty() ? otherwise : value;
    }
}
