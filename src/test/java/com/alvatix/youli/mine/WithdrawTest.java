/*
 * Exercises the withdrawal screen for its three sources, chosen by the from extra: 0 for share
 * coins, 1 for the wallet balance and 2 for the appreciation package. A helper opens the screen
 * with a source and the amount shown to the user, and another types an amount and a password,
 * submits and waits for the expected toast. The tests check the order in which inputs are refused,
 * what is deducted from which fund, and the records and progress screens that follow.
 */
package com.alvatix.youli.mine;

import static com.alvatix.youli.TestServer.next;
import static com.alvatix.youli.mine.Screens.listRow;
import static com.alvatix.youli.mine.Screens.rows;
import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.Store;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest extends TestServer {

    /**
     * fee is the amount the screen displays as available; it is passed as a string and can differ
     * from what the server holds.
     */
    private static ShareCoinWithdrawal open(int from, String fee) {
        return Robolectric.buildActivity(ShareCoinWithdrawal.class,
                new Intent().putExtra("from", from).putExtra("fee", fee)).setup().get();
    }

    /**
     * Types into the views by id under the window's decor view, clicks submit and blocks until the
     * given toast appears, failing otherwise.
     */
    private static void submit(ShareCoinWithdrawal w, String fee, String pass, String toast) {
        type(w.getWindow().getDecorView(), R.id.ed_fee, fee);
        type(w.getWindow().getDecorView(), R.id.ed_pass, pass);
        w.findViewById(R.id.btn).performClick();
        waitForToast(toast);
    }

    @Test
    public void shareCoinWithdrawalChecksDeductsAndShowsItsProgress() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("gold", 250);
        user.addProperty("alipayaccount", "li@pay.test");
        user.addProperty("alipayusername", "李四");
        // With 0 shown as available, any amount is refused before the password is looked at.
        ShareCoinWithdrawal empty = open(0, "0");
        assertEquals("分享币提现", text(empty, R.id.tv_title));
        submit(empty, "", "", "请输入提现金额");
        submit(empty, "100", "", "你的暂无提现金额");

        submit(open(2, ""), "100", "", "你的暂无提现金额"); // the package's vouchers not loaded yet

        ShareCoinWithdrawal w = open(0, "250");
        // A lone "." is not an amount, so it gets the same refusal as an empty field.
        submit(w, ".", "", "请输入提现金额");
        // Amounts must be whole hundreds; 150 fails here, before the 250 limit is checked.
        submit(w, "150", "", "只能提现一百的整数倍");
        submit(w, "300", "", "你的提现数目过大");
        submit(w, "200", "", "请输入登录密码");
        submit(w, "200", "wrong", "登录密码错误");
        // None of the refused attempts touched the 250 coins.
        assertEquals(250.0, Store.num(user, "gold"), 0);
        submit(w, "200", "pw1234", "提现成功");
        assertTrue(w.isFinishing());
        // 250 - 200 = 50 coins remain, and the ledger gets a -200 row titled 分享币提现.
        assertEquals(50.0, Store.num(user, "gold"), 0);
        List<JsonObject> fees = server().store.where("fees", "userid", user.get("id").getAsString());
        assertEquals("分享币提现 -200", fees.get(0).get("title").getAsString() + " " + fees.get(0).get("fee").getAsInt());

        w.findViewById(R.id.tv_record).performClick();
        WithdrawalRecords records = Robolectric.buildActivity(WithdrawalRecords.class,
                next(w, WithdrawalRecords.class)).setup().get();
        waitFor(() -> rows(records).size() == 1);
        // The records list shows the amount with two decimals and no sign.
        assertEquals("分享币提现 200.00", rows(records).get(0));
        listRow(records, 0).findViewById(R.id.lay).performClick();
        WithdrawalProgress progress = Robolectric.buildActivity(WithdrawalProgress.class,
                next(records, WithdrawalProgress.class)).setup().get();
        waitFor(() -> !text(progress, R.id.tv_fee).isEmpty());
        assertEquals(Arrays.asList("支付宝", "li@pay.test 李四", "200.00", "审核中"), Arrays.asList(
                text(progress, R.id.tv_bank), text(progress, R.id.tv_tixian), text(progress, R.id.tv_fee),
                text(progress, R.id.tv_status)));
        // A 16% fee on 200 is 32.00, which leaves 168.00 to arrive.
        assertTrue(text(progress, R.id.tv_shuoming).contains("扣除16%手续费32.00元，预计到账168.00元"));
        LinearLayout steps = (LinearLayout) progress.findViewById(R.id.lay_item);
        // Three progress steps: the first is in the highlight colour, the last is grey, and the
        // last has no connector view below it.
        assertEquals(3, steps.getChildCount());
        TextView first = (TextView) steps.getChildAt(0).findViewById(R.id.tv1);
        TextView last = (TextView) steps.getChildAt(2).findViewById(R.id.tv1);
        assertEquals("提交提现申请", first.getText().toString());
        assertEquals(Color.parseColor("#36b7f5"), first.getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), last.getCurrentTextColor());
        assertEquals(View.GONE, steps.getChildAt(2).findViewById(R.id.view2).getVisibility());
    }

    @Test
    public void walletAndPackageWithdrawalsTakeTheirOwnFundsToABoundAccount() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("remainfee", 100);
        user.addProperty("score", 400);
        user.addProperty("gold", 1000);
        user.addProperty("alipayaccount", "li@pay.test");
        // 200 fits within the 300 shown, yet it is still refused as too large, because only 100 is
        // held.
        ShareCoinWithdrawal wallet = open(1, "300"); // the balance shown before it fell to 100
        assertEquals("提现", text(wallet, R.id.tv_title));
        submit(wallet, "200", "pw1234", "你的提现数目过大");
        // lay2 selects an account type the user has not bound, so the 100 is refused; lay1 then
        // goes through with the bound Alipay account.
        wallet.findViewById(R.id.lay2).performClick();
        submit(wallet, "100", "pw1234", "请先绑定银行卡");
        wallet.findViewById(R.id.lay1).performClick();
        submit(wallet, "100", "pw1234", "提现成功");

        ShareCoinWithdrawal pack = open(2, "400");
        assertEquals("可提现现金券：", text(pack, R.id.tv2));
        submit(pack, "400", "pw1234", "提现成功");
        // Each withdrawal takes only its own fund: the wallet from remainfee and the package from
        // score, while the 1000 gold stays untouched.
        assertEquals(Arrays.asList(0.0, 0.0, 1000.0), Arrays.asList(Store.num(user, "remainfee"),
                Store.num(user, "score"), Store.num(user, "gold")));
        List<JsonObject> done = server().store.where("withdrawals", "userid", user.get("id").getAsString());
        // The two withdrawals are stored in the order they were made, each titled for its source.
        assertEquals("余额提现 现金券提现", done.get(0).get("title").getAsString() + " "
                + done.get(1).get("title").getAsString());
    }
}
