/*
 * Robolectric tests of the payment screens ToPayActivity and ToPayTwo, and of rating a paid order,
 * all run against the TestServer store. Each test makes a fresh user and writes balances straight
 * onto its JsonObject. The assertions then read that same object, so they rely on the server
 * updating those objects in place. Tests drive the screens by clicking views and checking toasts
 * and store rows. The helpers open the pay screen the way MerchantDetail does, seed order and
 * coupon rows, click dialog buttons by their text and keep the main looper running for a given
 * time. The cash QR tests stand in for the merchant by flipping an order's stored status and then
 * check whether polling notices.
 */
package com.alvatix.youli.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.mine.MineCoupon;
import com.alvatix.youli.mine.MineOrder;
import com.alvatix.youli.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.unionpay.UPPayAssistEx;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends TestServer {
    /**
     * This is the same store the screens' server calls read and write, so rows inserted here are
     * visible to the screens.
     */
    private final Store store = server().store;

    @After
    public void resetBilling() {
        // testResult is static, so the value one test sets would otherwise carry over into every
        // later test.
        UPPayAssistEx.testResult = null;
    }

    /** The pay screen as MerchantDetail opens it: shopid and the typed fee. */
    private static ActivityController<ToPayActivity> atShop(String shopid, String fee) {
        // The controller is returned instead of the activity so that the cash tests can later
        // pause, stop and destroy the screen.
        return Robolectric.buildActivity(ToPayActivity.class,
                new Intent().putExtra("shopid", shopid).putExtra("fee", fee)).setup();
    }

    private static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    private List<JsonObject> shopOrders(JsonObject user) {
        // Because each test makes a new user, this list holds only the orders that test made or
        // caused.
        return store.where("shoporders", "userid", Store.text(user, "id"));
    }

    private JsonObject shopOrder(JsonObject user, String shopid, String fee, String status, String mixed) {
        JsonObject o = new JsonObject();
        // nextId keeps seeded order ids from colliding with ids the server assigns itself.
        o.addProperty("orderid", String.valueOf(store.nextId("shoporders", "orderid")));
        o.addProperty("userid", Store.text(user, "id"));
        o.addProperty("shopid", shopid);
        o.addProperty("shopname", "shop" + shopid);
        o.addProperty("fee", fee);
        o.addProperty("createtime", Store.now());
        o.addProperty("orderstatus", status);
        o.addProperty("iscomment", "0");
        o.addProperty("mixedpaymentstatus", mixed);
        // Tests keep the returned object and later read its status after paying, which relies on
        // insert returning the stored row itself.
        return store.insert("shoporders", o);
    }

    private JsonObject coupon(JsonObject user, String fee, String usefee, String status) {
        JsonObject c = new JsonObject();
        // In the coupon test a status "1" coupon is refused when tapped, and a status "2" coupon
        // that is used ends as "4".
        c.addProperty("usercouponsid", String.valueOf(store.nextId("usercoupons", "usercouponsid")));
        c.addProperty("userid", Store.text(user, "id"));
        c.addProperty("title", "满" + usefee + "减" + fee);
        c.addProperty("couponsfee", fee);
        c.addProperty("usefee", usefee);
        c.addProperty("couponsstatus", status);
        c.addProperty("overtime", "2030-12-31");
        return store.insert("usercoupons", c);
    }

    /** Clicks the button of the latest dialog that reads text. */
    private static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog has closed, so a stale dialog cannot be clicked by
        // mistake.
        assertTrue(d.isShowing());
        assertTrue(clickText(d.getWindow().getDecorView(), text));
    }

    private static boolean clickText(View v, String text) {
        // The search is depth-first and clicks the first TextView whose whole text matches. It
        // returns what performClick returns, so a match with no click listener counts as not
        // found.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper for ms of real time (answers may arrive). */
    private static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition depends only on wall-clock time, so waitFor keeps running the looper for
        // the full span and lets answers and polls arrive meanwhile.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void paysAShopBillWithBalanceAndOpensPaySuccess() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("remainfee", 100);
        ToPayActivity pay = atShop("500", "30").get();
        // The balance appears only after the user data loads, so paying earlier could run against
        // a balance the screen has not read yet.
        waitFor(() -> text(pay, R.id.tv_balance).equals("账户余额 : 100"));
        click(pay, R.id.lay_wallet, R.id.btn_ok);
        waitForToast("支付成功");

        // 100 minus 30 leaves 70, and the score rises from 0 to 3.
        assertEquals(70, Store.num(user, "remainfee"), 0.001);
        assertEquals(3, Store.num(user, "score"), 0.001); // 10 % reward
        JsonObject order = shopOrders(user).get(0);
        assertEquals("1", Store.text(order, "orderstatus"));
        // The amount passed as "30" is stored with two decimals.
        assertEquals("30.00", Store.text(order, "fee"));
        assertEquals("账户余额", Store.text(order, "paytype"));
        assertEquals(2, store.where("fees", "userid", Store.text(user, "id")).size());

        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(Paysucccess.class.getName(), next.getComponent().getClassName());
        Paysucccess ok = Robolectric.buildActivity(Paysucccess.class, next).setup().get();
        click(ok, R.id.look_speci);
        assertEquals(MineOrder.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
        click(ok, R.id.back_to_shop);
        assertEquals(MainActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paysWithShareCoinsAndVouchersAndRefusesWhenShort() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("gold", 50);
        user.addProperty("score", 20);
        ToPayActivity pay = atShop("500", "40").get();
        // Share coins go from 50 to 10 after the 40 charge, and the 10 % reward takes the score
        // from 20 to 24.
        click(pay, R.id.lay_share, R.id.btn_ok);
        waitForToast("支付成功");
        assertEquals(10, Store.num(user, "gold"), 0.001);
        assertEquals(24, Store.num(user, "score"), 0.001);

        // The share choice is still selected, and 10 coins cannot cover 40, so the payment is
        // refused.
        click(pay, R.id.btn_ok);
        waitForToast("分享币不足");
        // Vouchers need a confirmation dialog first. With a score of 24 against 40 the payment is
        // refused, and no balance or order changes, which shows a refused payment writes no order.
        click(pay, R.id.lay_integral, R.id.btn_ok);
        clickInDialog("确定");
        waitForToast("现金券不足");
        assertEquals(10, Store.num(user, "gold"), 0.001);
        assertEquals(24, Store.num(user, "score"), 0.001);
        assertEquals(1, shopOrders(user).size());

        user.addProperty("score", 100);
        click(pay, R.id.btn_ok);
        clickInDialog("确定");
        waitForToast("支付成功");
        // 100 minus 40 leaves 60 with nothing added back.
        assertEquals(60, Store.num(user, "score"), 0.001); // vouchers earn no reward
        // Index 1 is expected to be the second order, which relies on where() returning rows in
        // insertion order.
        assertEquals("现金券", Store.text(shopOrders(user).get(1), "paytype"));
    }

    @Test
    public void refusesAFourthVoucherPaymentAtAShopOnOneDay() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("score", 100);
        // Three voucher orders already paid today at shop 500 use up that shop's daily allowance
        // before the screen opens.
        for (int i = 0; i < 3; i++) {
            JsonObject o = shopOrder(user, "500", "5.00", "1", "0");
            o.addProperty("paytype", "现金券");
            o.addProperty("paytime", Store.now());
        }
        ToPayActivity pay = atShop("500", "10").get();
        click(pay, R.id.lay_integral, R.id.btn_ok);
        clickInDialog("确定");
        waitForToast("每家商户每天只接受三次现金券支付");
        assertEquals(100, Store.num(user, "score"), 0.001);
        // The first screen is finished so that only one pay screen is live when the second shop's
        // payment runs.
        pay.finish();
        // The limit counts per shop, so shop 501 still accepts a voucher payment, taking the score
        // from 100 to 90.
        ToPayActivity other = atShop("501", "10").get();
        click(other, R.id.lay_integral, R.id.btn_ok);
        clickInDialog("确定");
        waitForToast("支付成功");
        assertEquals(90, Store.num(user, "score"), 0.001);
    }

    @Test
    public void mixedPaymentShowsTheVoucherOffsetAndDeductsBothParts() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("remainfee", 100);
        user.addProperty("score", 30);
        double ratio = Store.num(store.object("appconfig"), "scorepaymentratio");
        // The offset is the ratio's share of the 100 fee, capped by the user's 30 score. With a
        // ratio of 0.5 it is min(50, 30) = 30.
        double offset = Math.min(ratio * 100, 30);
        ToPayTwo pay = Robolectric.buildActivity(ToPayTwo.class,
                new Intent().putExtra("shopid", "501").putExtra("fee", "100")).setup().get();
        // The same value fills both placeholders, so the voucher amount and the money it offsets
        // are shown as equal.
        String rule = String.format("可使用%.2f现金券抵￥%.2f元", offset, offset);
        waitFor(() -> text(pay, R.id.tv_rule).equals(rule));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.lay_score).getVisibility());
        click(pay, R.id.iv_close, R.id.lay_wallet);
        assertEquals(String.format("应付金额：￥%.2f", 100 - offset), text(pay, R.id.tv_fee));
        click(pay, R.id.btn_ok);
        waitForToast("支付成功");

        // The balance pays 100 minus offset, which leaves exactly offset of the original 100.
        assertEquals(offset, Store.num(user, "remainfee"), 0.001);
        // The score may end as only the reward on the cash part. That holds when the offset uses
        // all 30 of the score: with offset 30, 30 − 30 + round(70 × 0.1) = 7.
        assertEquals(Store.round((100 - offset) * 0.1), Store.num(user, "score"), 0.001);
        assertEquals("账户余额+现金券", Store.text(shopOrders(user).get(0), "paytype"));
    }

    @Test
    public void paysAnUnpaidShopOrderAndAMallOrder() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("remainfee", 100);
        user.addProperty("onlinescore", 10);
        JsonObject order = shopOrder(user, "500", "20.00", "0", "0");
        // from 1 with an orderid makes the screen pay this existing unpaid order instead of
        // creating a new one.
        ToPayActivity pay = Robolectric.buildActivity(ToPayActivity.class, new Intent().putExtra("from", 1)
                .putExtra("orderid", Store.text(order, "orderid")).putExtra("fee", "20.00")
                .putExtra("shopid", "500")).setup().get();
        click(pay, R.id.lay_wallet, R.id.btn_ok);
        waitForToast("支付成功");
        assertEquals("1", Store.text(order, "orderstatus"));
        assertEquals(80, Store.num(user, "remainfee"), 0.001);
        // Paying the same order twice is refused, and the balance stays at 80.
        click(pay, R.id.btn_ok);
        waitForToast("该订单已支付");

        JsonObject mall = new JsonObject();
        // The mall order id and number are built from the user id, so each test's order is unique.
        mall.addProperty("orderid", "M" + Store.text(user, "id"));
        mall.addProperty("orderno", "M2025" + Store.text(user, "id"));
        mall.addProperty("userid", Store.text(user, "id"));
        mall.addProperty("orderstatus", "0");
        mall.addProperty("orderstatusname", "待付款");
        mall.addProperty("ordersumprice", "50.00");
        mall.add("orderdetail", new JsonArray());
        store.insert("mallorders", mall);
        // from 2 pays a mall order. Its offset is taken from onlinescore (10), and the share-coin
        // option is hidden.
        ToPayTwo two = Robolectric.buildActivity(ToPayTwo.class, new Intent().putExtra("from", 2)
                .putExtra("fee", "50.00").putExtra("orderid", "M" + Store.text(user, "id"))).setup().get();
        waitFor(() -> text(two, R.id.tv_rule).startsWith("可使用10.00"));
        assertEquals(View.GONE, two.findViewById(R.id.lay_share).getVisibility());
        click(two, R.id.iv_close, R.id.lay_wallet, R.id.btn_ok);
        waitForToast("支付成功");
        assertEquals("1", Store.text(mall, "orderstatus"));
        // 50 minus the 10 offset is 40 taken from the balance, and onlinescore is spent down to 0.
        assertEquals(40, Store.num(user, "remainfee"), 0.001);
        assertEquals(0, Store.num(user, "onlinescore"), 0.001);
    }

    @Test
    public void choosesACouponThatMustBeActivatedAndReached() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("remainfee", 100);
        // Only the two status "2" coupons count as usable, so the screen reports 2 out of 3.
        coupon(user, "20", "10", "1");
        JsonObject big = coupon(user, "30", "200", "2");
        JsonObject fit = coupon(user, "10", "50", "2");
        ToPayActivity pay = atShop("500", "60").get();
        waitFor(() -> text(pay, R.id.tv_coupon).equals("您有2张优惠券可用"));

        // The 200-minimum coupon is chosen first: the choice is accepted, but paying 60 is
        // refused. The coupon that fits then pays 60 − 10 = 50, which is why only one order exists
        // afterwards.
        for (JsonObject chosen : new JsonObject[] {big, fit}) {
            click(pay, R.id.lay_coup);
            Intent pick = shadowOf(pay).getNextStartedActivity();
            // from 1 opens MineCoupon as a picker that returns a choice instead of just listing
            // coupons.
            assertEquals(1, pick.getIntExtra("from", 0));
            MineCoupon coupons = Robolectric.buildActivity(MineCoupon.class, pick).setup().get();
            ListView rows = findList(coupons.getWindow().getDecorView());
            waitFor(() -> rows.getAdapter().getCount() == 3);
            click(coupons, R.id.btn);
            waitForToast("请选择红包");
            // Row 0 is expected to be the status "1" coupon, and rows 1 and 2 the big and fitting
            // ones, which follows their insertion order.
            rows.getAdapter().getView(0, null, rows).performClick();
            waitForToast("当前红包暂不用");
            rows.getAdapter().getView(chosen == big ? 1 : 2, null, rows).performClick();
            click(coupons, R.id.btn);
            // Robolectric does not deliver activity results by itself, so the picker's result
            // intent is handed back to the pay screen here.
            shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
            assertEquals("已选择" + Store.text(chosen, "couponsfee") + "元优惠券", text(pay, R.id.tv_coupon));
            click(pay, R.id.lay_wallet, R.id.btn_ok);
            waitForToast(chosen == big ? "消费满200元才可使用该红包" : "支付成功");
        }
        assertEquals(50, Store.num(user, "remainfee"), 0.001);
        assertEquals("2", Store.text(big, "couponsstatus"));
        assertEquals("4", Store.text(fit, "couponsstatus"));
        assertEquals(1, shopOrders(user).size());
    }

    private static ListView findList(View v) {
        // The search is depth-first and returns the first ListView it finds, or null if the tree
        // has none.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    @Test
    public void alipayWechatAndUnionPayEndUnpaid() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("remainfee", 100);
        ToPayActivity pay = atShop("500", "25").get();
        // Each of the four clicks on btn_ok creates an order before the outside payment ends as
        // cancelled, missing or failed. That is why four unpaid orders exist and the balance is
        // untouched.
        click(pay, R.id.lay_zhifubao, R.id.btn_ok);
        waitForToast("支付已取消");
        click(pay, R.id.lay_wx, R.id.btn_ok);
        waitForToast("您还未安装微信客户端");
        click(pay, R.id.lay_bank, R.id.btn_ok);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("完成购买需要安装银联支付控件，是否安装？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // On the second UnionPay attempt the test sets the payment result to fail, so the attempt
        // ends in the failure toast.
        UPPayAssistEx.testResult = "fail";
        click(pay, R.id.btn_ok);
        waitForToast("支付失败");

        assertEquals(4, shopOrders(user).size());
        for (JsonObject o : shopOrders(user)) {
            assertEquals("0", Store.text(o, "orderstatus"));
        }
        assertEquals(100, Store.num(user, "remainfee"), 0.001);
    }

    @Test
    public void cashQrPollsUntilPaidAndStopsWhenClosedOrTheScreenEnds() throws Exception {
        newUser("");
        ActivityController<ToPayActivity> screen = atShop("500", "18");
        ToPayActivity pay = screen.get();
        click(pay, R.id.lay_cash, R.id.btn_ok);
        // The cash choice creates the order at once, still unpaid, and shows its QR popup.
        waitFor(() -> pay.feePopw != null && pay.feePopw.isShowing());
        JsonObject order = store.find("shoporders", "orderid", pay.orderid);
        assertEquals("0", Store.text(order, "orderstatus"));
        View popup = pay.feePopw.getContentView();
        assertEquals("订单号：" + pay.orderno, ((TextView) popup.findViewById(R.id.tv_orderno)).getText());
        // The QR image URL is kept as a view tag, and it must point into the test server's upload
        // path.
        assertTrue(((String) popup.findViewById(R.id.iv_code).getTag(R.id.image_url)).startsWith(server().base() + "/upload/"));
        // Changing the stored status is the only signal the screen gets, so the success toast
        // proves the screen polls the order.
        order.addProperty("orderstatus", "1"); // the merchant takes the cash
        waitForToast("支付成功");
        assertFalse(pay.feePopw.isShowing());

        // Clearing toasts stops the earlier success toast from affecting the later checks that no
        // success toast appears.
        ShadowToast.reset();
        click(pay, R.id.btn_ok);
        waitFor(() -> pay.feePopw.isShowing());
        pay.feePopw.getContentView().findViewById(R.id.iv_cancel).performClick();
        // Marking the order paid only after closing the popup, then waiting, shows that closing
        // stops polling.
        runFor(300);
        store.find("shoporders", "orderid", pay.orderid).addProperty("orderstatus", "1");
        runFor(500);
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());

        ActivityController<ToPayTwo> again = Robolectric.buildActivity(ToPayTwo.class,
                new Intent().putExtra("shopid", "501").putExtra("fee", "19")).setup();
        click(again.get(), R.id.lay_cash, R.id.btn_ok);
        waitFor(() -> again.get().feePopw != null && again.get().feePopw.isShowing());
        // Destroying the screen must also stop polling, which is checked the same way.
        again.pause().stop().destroy();
        runFor(300);
        store.find("shoporders", "orderid", again.get().orderid).addProperty("orderstatus", "1");
        runFor(500);
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    /** Cash orders on a pay screen: one closed, one timing out, one paid, one open when the screen ends. */
    private void cashOrders(ActivityController<? extends Activity> screen, Supplier<PopupWindow> qr,
            Supplier<String> orderid) {
        ShadowToast.reset();
        click(screen.get(), R.id.lay_cash, R.id.btn_ok);
        waitFor(() -> qr.get() != null && qr.get().isShowing());
        qr.get().getContentView().findViewById(R.id.iv_cancel).performClick();
        runFor(300);
        // The order id is read again after each click, because every new cash order replaces it.
        store.find("shoporders", "orderid", orderid.get()).addProperty("orderstatus", "1");
        runFor(500);
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The looper is moved on 31 seconds only in round 0, and the popup must close by then, so
        // the poll gives up unpaid. Round 1 stays open and is paid below.
        for (int i = 0; i < 2; i++) { // the first times out unpaid, the second is paid
            click(screen.get(), R.id.btn_ok);
            waitFor(() -> qr.get().isShowing());
            runFor(300);
            if (i == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
                assertFalse(qr.get().isShowing());
            }
        }
        store.find("shoporders", "orderid", orderid.get()).addProperty("orderstatus", "1");
        waitForToast("支付成功");
        click(screen.get(), R.id.btn_ok);
        waitFor(() -> qr.get().isShowing());
        // A popup still open when the screen is destroyed must close along with the screen.
        screen.pause().stop().destroy();
        assertFalse(qr.get().isShowing());
    }

    @Test
    public void aCashOrderAfterOneClosedOrTimedOutIsPolledAgain() throws Exception {
        newUser("");
        ActivityController<ToPayActivity> pay = atShop("500", "16");
        // The same closed, timed-out, paid and destroyed sequence runs on both pay screens.
        cashOrders(pay, () -> pay.get().feePopw, () -> pay.get().orderid);
        ActivityController<ToPayTwo> two = Robolectric.buildActivity(ToPayTwo.class,
                new Intent().putExtra("shopid", "501").putExtra("fee", "17")).setup();
        cashOrders(two, () -> two.get().feePopw, () -> two.get().orderid);
    }

    @Test
    public void ratesAPaidShopOrderOnce() throws Exception {
        JsonObject user = newUser("");
        // The order is paid, with iscomment "0", so it can be rated.
        JsonObject order = shopOrder(user, "501", "30.00", "1", "1");
        int comments = store.where("shopcomments", "shopid", "501").size();
        EvaluateActivity rate = Robolectric.buildActivity(EvaluateActivity.class,
                new Intent().putExtra("orderid", Store.text(order, "orderid"))).setup().get();
        click(rate, R.id.btn_ok);
        // Empty content is refused first, then content that is too short, and only then is the
        // rating taken.
        waitForToast("请输入评价内容");
        type(rate.getWindow().getDecorView(), R.id.ed_content, "很好吃");
        click(rate, R.id.btn_ok);
        waitForToast("评价内容太少");
        ((RatingBar) rate.findViewById(R.id.rating)).setRating(4);
        type(rate.getWindow().getDecorView(), R.id.ed_content, "面条劲道，汤头很鲜，下次再来");
        click(rate, R.id.btn_ok);
        waitForToast("评价成功");
        assertTrue(rate.isFinishing());
        assertEquals("1", Store.text(order, "iscomment"));
        MerchantDetail detail = MerchantDetailTest.detail("501");
        // The count rises by one. The good tab also shows total + 1, which holds only if every
        // earlier comment at shop 501 was graded 4 or more.
        assertEquals("全部评价(" + (comments + 1) + ")", text(detail, R.id.home_tv_evaluate));
        detail.findViewById(R.id.home_lay_evaluate).performClick();
        MerchantEvaluate list = open(detail, MerchantEvaluate.class);
        assertEquals("好评(" + (comments + 1) + ")", list.tv_2.getText().toString());
        waitFor(() -> list.listview.getAdapter().getCount() == comments + 1);
        // The new comment is expected at row 0, ahead of the existing ones.
        View mine = row(list.listview, 0);
        assertEquals(Store.text(user, "nickname") + " 4.0 面条劲道，汤头很鲜，下次再来", text(mine, R.id.tv_name) + " "
                + ((RatingBar) mine.findViewById(R.id.rating)).getRating() + " " + text(mine, R.id.home_tv_content));

        EvaluateActivity twice = Robolectric.buildActivity(EvaluateActivity.class,
                new Intent().putExtra("orderid", Store.text(order, "orderid"))).setup().get();
        type(twice.getWindow().getDecorView(), R.id.ed_content, "再评一次看看会怎么样呢");
        click(twice, R.id.btn_ok);
        // The order is already marked as commented, so a second rating is refused.
        waitForToast("该订单已评价");
    }
}
