/*
 * Checks the share-coin screens: the coin balance and its ledger list, the detail of a reward row,
 * the withdrawal confirmation, and that the server hides another user's ledger row. Ledger rows
 * are written straight into the server store, the screens are built with Robolectric, and each
 * next screen is opened from the intent the previous one started.
 */
package com.alvatix.youli.mine;

import static com.alvatix.youli.mine.MeScreens.resumeWithFailedReload;
import static com.alvatix.youli.mine.Screens.button;
import static com.alvatix.youli.TestServer.next;
import static com.alvatix.youli.mine.Screens.listRow;
import static com.alvatix.youli.mine.Screens.rows;
import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareCoinTest extends TestServer {

    /**
     * Of the three ledger rows, only the two written with first argument 1 appear in the coin
     * list; the balance payment row does not.
     */
    @Test
    public void showsCoinsLedgerARowsDetailAndOpensTheWithdrawal() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("gold", 250);
        JsonObject reward = server().store.ledger(user, 1, 0, 50, "邀请好友消费奖励");
        reward.addProperty("orderno", "S900001");
        reward.addProperty("orderfee", "500.00");
        server().store.ledger(user, 1, 2, -100, "分享币提现");
        server().store.ledger(user, 2, 0, -30, "商家消费-余额支付");
        ActivityController<MineShareCoin> screen = Robolectric.buildActivity(MineShareCoin.class).setup();
        MineShareCoin coins = screen.get();
        waitFor(() -> "250".equals(text(coins, R.id.tv_fee)) && rows(coins).size() == 2);
        // The withdrawal written after the reward comes first, so the list shows the newest row at
        // the top.
        assertEquals(Arrays.asList("分享币提现 -100", "邀请好友消费奖励 50"), rows(coins));
        resumeWithFailedReload(screen, Screens.list(coins), "GetUserFee");
        // After a plain pause and resume, the list must again hold exactly its two rows, with none
        // duplicated.
        screen.pause().resume();
        waitFor(() -> rows(coins).size() == 2);

        // The withdrawal row opens nothing, while the reward row opens its detail.
        listRow(coins, 0).findViewById(R.id.lay).performClick();
        assertNull(shadowOf(coins).getNextStartedActivity());
        listRow(coins, 1).findViewById(R.id.lay).performClick();
        ShareCoinDetail detail = Robolectric.buildActivity(ShareCoinDetail.class, next(coins, ShareCoinDetail.class))
                .setup().get();
        waitFor(() -> !text(detail, R.id.tv_fee).isEmpty());
        // The detail shows the account phone, the type, the order number and amount added to the
        // reward above, its creation time and the coin amount.
        assertEquals(Arrays.asList("账号：" + user.get("phone").getAsString(), "类型：邀请好友消费奖励",
                "订单号：S900001", "交易金额：¥500.00", reward.get("createtime").getAsString(), "50"),
                Arrays.asList(text(detail, R.id.tv1), text(detail, R.id.tv2), text(detail, R.id.tv3),
                        text(detail, R.id.tv4), text(detail, R.id.tv5), text(detail, R.id.tv_fee)));

        // The withdraw button first asks for confirmation; the 确定 button is found by its label in
        // the dialog's view tree.
        coins.findViewById(R.id.btn_withdraw).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        button(ask.getWindow().getDecorView(), "确定").performClick();
        Intent out = next(coins, ShareCoinWithdrawal.class);
        // from 0 marks a share-coin withdrawal, and the balance is passed as the string shown on
        // screen.
        assertEquals(0, out.getIntExtra("from", -1));
        assertEquals("250", out.getStringExtra("fee"));
    }

    @Test
    public void anotherUsersLedgerRowHasNoDetail() throws Exception {
        JsonObject other = newUser("");
        JsonObject row = server().store.ledger(other, 1, 0, 8, "邀请好友消费奖励");
        newUser("");
        Map<String, Object> ask = new HashMap<String, Object>();
        ask.put("id", row.get("id").getAsString());
        ask.put("logintoken", MySharedPreference.get("userid", "", RuntimeEnvironment.getApplication()));
        assertEquals("记录不存在", call("GetUserGoldInfo", ask).get("result").getAsString());
    }
}
