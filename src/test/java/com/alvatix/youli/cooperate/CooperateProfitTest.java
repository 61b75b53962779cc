/*
 * Seeds partnerprofits rows in the server's store and follows the path from the ll_5 entry of
 * MeAccountActivity to CooperateProfit, then from its withdraw dialog to ShareCoinWithdrawal. A
 * non-partner gets a toast instead of the profit screen. For a partner each tab shows today's sum,
 * the total and the matching rows, and the withdrawal screen refuses more than it offers.
 */
package com.alvatix.youli.cooperate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;
import com.alvatix.youli.mine.MeAccountActivity;
import com.alvatix.youli.mine.ShareCoinWithdrawal;
import com.alvatix.youli.server.Store;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CooperateProfitTest extends PartnerFixtures {

    /**
     * recendType "1" is titled as user-spending profit and any other type as merchant profit;
     * orderno is built from the time, and orderfee and userphone are the same on every row.
     */
    private static void profit(JsonObject user, String type, String fee, String time) {
        JsonObject row = new JsonObject();
        row.addProperty("userid", Store.text(user, "id"));
        row.addProperty("recendType", type);
        row.addProperty("title", type.equals("1") ? "用户消费分润" : "商户收款分润");
        row.addProperty("fee", fee);
        row.addProperty("orderno", "NO" + time);
        row.addProperty("orderfee", "100.00");
        row.addProperty("userphone", "13900000011");
        row.addProperty("createtime", time);
        server().store.insert("partnerprofits", row);
    }

    /**
     * Clicks ll_5 only after the hub shows the user's phone, so the click is judged on the loaded
     * user.
     */
    private static MeAccountActivity account(JsonObject user) {
        MeAccountActivity hub = Robolectric.buildActivity(MeAccountActivity.class).setup().get();
        waitFor(() -> text(hub.getWindow().getDecorView(), R.id.tv_phone).equals(Store.text(user, "phone")));
        hub.findViewById(R.id.ll_5).performClick();
        return hub;
    }

    @Test
    public void profitTabsFromTheStoreAndTheWithdrawDialogOpensTheWithdrawal() throws Exception {
        JsonObject user = newUser("");
        account(user);
        waitForToast("您还不是合伙人，无法查看");

        // The stored row is made a partner directly, and the second account() call reloads it.
        user.addProperty("ispartner", "1");
        String today = Store.now();
        // Two type-1 rows, one today and one on an older day, plus one type-2 row today: the first
        // tab should show today 1.50 of a 3.50 total over two rows, the second 5.00 over one row.
        profit(user, "1", "1.50", today);
        profit(user, "1", "2.00", "2025-01-01 10:00:00");
        profit(user, "2", "5.00", today);
        Intent next = shadowOf(account(user)).getNextStartedActivity();
        assertEquals(CooperateProfit.class.getName(), next.getComponent().getClassName());

        CooperateProfit profit = Robolectric.buildActivity(CooperateProfit.class, next).setup().get();
        View root = profit.getWindow().getDecorView();
        // The total 3.50 is 1.50 plus 2.00, both type-1 rows whatever their day.
        waitFor(() -> text(root, R.id.tv_fee2).equals("总金额3.50元"));
        ListView list = (ListView) ((PullToRefreshLayout) profit.findViewById(R.id.refreahview)).getPullableView();
        assertEquals("1.50 2", text(root, R.id.tv_fee) + " " + list.getAdapter().getCount());

        // tv2 switches to the merchant tab, changing the tv3 label, both sums and the list.
        profit.findViewById(R.id.tv2).performClick();
        waitFor(() -> text(root, R.id.tv_fee2).equals("总金额5.00元"));
        assertEquals("今日商户收益(元) 5.00 1", text(root, R.id.tv3) + " " + text(root, R.id.tv_fee) + " "
                + list.getAdapter().getCount());

        // The dialog's confirm button is found by its text.
        profit.findViewById(R.id.tv_ok).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> sure = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(sure, "确定", View.FIND_VIEWS_WITH_TEXT);
        sure.get(0).performClick();
        Intent withdraw = shadowOf(profit).getNextStartedActivity();
        assertEquals(ShareCoinWithdrawal.class.getName(), withdraw.getComponent().getClassName());
        ShareCoinWithdrawal screen = Robolectric.buildActivity(ShareCoinWithdrawal.class, withdraw).setup().get();
        // The withdrawal screen offers 5.00, the amount shown on the merchant tab, so asking for
        // 100 is refused as too large.
        assertEquals("5.00", text(screen.getWindow().getDecorView(), R.id.tv_fee));
        type(screen.getWindow().getDecorView(), R.id.ed_fee, "100");
        screen.findViewById(R.id.btn).performClick();
        waitForToast("你的提现数目过大");
    }
}
