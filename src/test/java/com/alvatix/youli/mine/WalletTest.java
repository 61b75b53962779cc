/*
 * Covers the wallet: its balance and ledger, the recharge screen's checks and payment choices, the
 * recharge records list and its paging, and the server's paging of ledger rows. The screen tests
 * put data straight into the server store and then wait for the asynchronous replies. The last
 * test calls GetUserFee directly to pin down page size, order and which user's rows are returned.
 */
package com.alvatix.youli.mine;

import static com.alvatix.youli.TestServer.next;
import static com.alvatix.youli.mine.MeScreens.resumeWithFailedReload;
import static com.alvatix.youli.mine.Screens.rows;
import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.Store;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends TestServer {

    /**
     * Only the balance payment row belongs in the wallet list; the reward row written beside it
     * must not appear.
     */
    @Test
    public void showsTheBalanceAndItsLedgerWithABalancePayment() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("remainfee", 80);
        Store store = server().store;
        store.ledger(user, 1, 0, 5, "邀请好友消费奖励");
        store.ledger(user, 2, 0, -20, "商家消费-余额支付");
        ActivityController<MineWallet> screen = Robolectric.buildActivity(MineWallet.class).setup();
        MineWallet wallet = screen.get();
        waitFor(() -> "80".equals(text(wallet, R.id.tv_fee)) && rows(wallet).size() == 1);
        assertEquals("商家消费-余额支付 -20", rows(wallet).get(0));
        resumeWithFailedReload(screen, Screens.list(wallet), "GetUserFee");

        // The withdraw button sends from 1 with the balance, and the recharge button passes the
        // same balance string on.
        wallet.findViewById(R.id.btn_get_out).performClick();
        Intent out = next(wallet, ShareCoinWithdrawal.class);
        assertEquals(1, out.getIntExtra("from", 0));
        assertEquals("80", out.getStringExtra("fee"));
        wallet.findViewById(R.id.btn_charge).performClick();
        assertEquals("80", next(wallet, AccountRecharge.class).getStringExtra("fee"));
    }

    /**
     * Recharge checks the amount, then the phone, then whether that phone is registered, before
     * any order is placed; each payment type then creates an order that stays unpaid here.
     */
    @Test
    public void rechargeOrdersEndUnpaidAndRecordsListOnlyCredits() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("remainfee", 80);
        AccountRecharge pay = Robolectric.buildActivity(AccountRecharge.class,
                new Intent().putExtra("fee", "80")).setup().get();
        assertEquals("80", text(pay, R.id.tv_fee));
        pay.findViewById(R.id.btn).performClick();
        waitForToast("请输入充值金额");
        // The amount is typed but the phone is still empty, so the next check is reached.
        type(pay.getWindow().getDecorView(), R.id.ed_fee, "0");
        pay.findViewById(R.id.btn).performClick();
        waitForToast("充值金额为0，不能充值");
        type(pay.getWindow().getDecorView(), R.id.ed_fee, "100");
        pay.findViewById(R.id.btn).performClick();
        waitForToast("请输入账户手机号");
        // A well-formed phone number with no user behind it is refused.
        type(pay.getWindow().getDecorView(), R.id.ed_phone, "13000000009");
        pay.findViewById(R.id.btn).performClick();
        waitForToast("该手机号未注册");

        type(pay.getWindow().getDecorView(), R.id.ed_phone, user.get("phone").getAsString());
        pay.findViewById(R.id.btn).performClick(); // Alipay, the default
        waitForToast("支付已取消");
        // lay3 and lay2 switch the payment type, and each choice fails in its own way because no
        // payment app is present.
        pay.findViewById(R.id.lay3).performClick();
        pay.findViewById(R.id.btn).performClick();
        waitForToast("您还未安装微信客户端");
        pay.findViewById(R.id.lay2).performClick();
        pay.findViewById(R.id.btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("完成购买需要安装银联支付控件，是否安装？", shadowOf(ask).getMessage().toString());

        // One remit order per attempt, with paytype 1, 2 and 3 in the order they were tried, all
        // at status 0 for 100; the balance stays at 80 because none was paid.
        List<JsonObject> orders = server().store.where("remits", "userid", user.get("id").getAsString());
        assertEquals(3, orders.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList(i + 1.0, 0.0, 100.0), Arrays.asList(Store.num(orders.get(i), "paytype"),
                    Store.num(orders.get(i), "status"), Store.num(orders.get(i), "fee")));
        }
        assertEquals(80.0, Store.num(user, "remainfee"), 0);

        // The credit is written after the orders and is the only ledger row the user has when the
        // records screen opens.
        server().store.ledger(user, 2, 1, 50, "支付宝充值");
        pay.findViewById(R.id.tv_record).performClick();
        RechargeRecords records = Robolectric.buildActivity(RechargeRecords.class, next(pay, RechargeRecords.class))
                .setup().get();
        waitFor(() -> rows(records).size() == 1);
        assertEquals("支付宝充值 50", rows(records).get(0));
    }

    @Test
    public void aRecordsPageThatFailedToLoadComesOnTheNextPull() throws Exception {
        JsonObject user = newUser("");
        for (int i = 1; i <= 11; i++) {
            server().store.ledger(user, 2, 1, i, "支付宝充值");
        }
        AccountRecharge pay = Robolectric.buildActivity(AccountRecharge.class,
                new Intent().putExtra("fee", "0")).setup().get();
        pay.findViewById(R.id.tv_record).performClick();
        RechargeRecords records = Robolectric.buildActivity(RechargeRecords.class, next(pay, RechargeRecords.class))
                .setup().get();
        waitFor(() -> rows(records).size() == 10);
        // failNext makes the next GetUserFee call fail, which the screen reports with the 服务器繁忙
        // toast.
        server().failNext.add("GetUserFee");
        pull(records.refreahview, true);
        waitForToast("服务器繁忙");
        pull(records.refreahview, true);
        waitFor(() -> rows(records).size() == 11);
    }

    @Test
    public void ledgerPagesNewestFirstOverTheUsersOwnRowsOnly() throws Exception {
        JsonObject other = newUser("");
        server().store.ledger(other, 2, 0, -1, "别人的支付");
        JsonObject user = newUser("");
        for (int i = 1; i <= 12; i++) {
            server().store.ledger(user, 2, 0, -i, "支付" + i);
        }
        Map<String, Object> ask = new HashMap<String, Object>();
        ask.put("feetype", "2");
        ask.put("actiontype", "0");
        ask.put("logintoken", MySharedPreference.get("userid", "", RuntimeEnvironment.getApplication()));
        ask.put("page", "1");
        JsonObject first = call("GetUserFee", ask);
        // The rows were written as 支付1 up to 支付12, so the newest, 支付12, comes first.
        assertEquals(Arrays.asList(10, 1, "支付12"), Arrays.asList(first.getAsJsonArray("result").size(),
                first.get("hasNext").getAsInt(), first.getAsJsonArray("result").get(0).getAsJsonObject()
                        .get("title").getAsString()));
        ask.put("page", "2");
        JsonObject second = call("GetUserFee", ask);
        // Page 2 ends with the oldest row, 支付1; 10 + 2 = 12 rows means the other user's row is
        // never counted.
        assertEquals(Arrays.asList(2, 0, "支付1"), Arrays.asList(second.getAsJsonArray("result").size(),
                second.get("hasNext").getAsInt(), second.getAsJsonArray("result").get(1).getAsJsonObject()
                        .get("title").getAsString()));
    }
}
