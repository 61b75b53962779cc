/*
 * Tests MineOrder's two lists, mall orders and shop orders, which tv_title switches between. The
 * first test opens the screen from the me tab and seeds one mall order per state through
 * Orders.mall. It checks each state tab's filter and the row buttons that each state offers, along
 * with their effect on the stored order. It then checks that the shop list reloads on resume, and
 * how paging behaves when a load fails. The second test checks which screen each shop order's
 * button starts, and with what extras. position, tap and next find an order's row by its order id,
 * click a labelled button, and check the intent that was started.
 */
package com.alvatix.youli.mine;

import static com.alvatix.youli.mine.Orders.clickInPopup;
import static com.alvatix.youli.mine.Orders.id;
import static com.alvatix.youli.mine.Orders.mall;
import static com.alvatix.youli.mine.Orders.row;
import static com.alvatix.youli.mine.Orders.shop;
import static com.alvatix.youli.mine.Orders.status;
import static com.alvatix.youli.mine.Orders.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.index.EvaluateActivity;
import com.alvatix.youli.index.ToPayActivity;
import com.alvatix.youli.index.ToPayTwo;
import com.alvatix.youli.mine.bean.UserMallOrderListBean;
import com.alvatix.youli.utils.BindService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MineOrderTest extends TestServer {

    /** Opens MineOrder from the me tab's "买单记录" the way the app does. */
    private static ActivityController<MineOrder> openFromMeTab() {
        // the device's part: the tab's bindService of the step service gets the service's binder
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BindService.class),
                Robolectric.buildService(BindService.class).create().get().onBind(null));
        // The me tab binds the step service, so the binder must be set up before MainActivity
        // starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_3).performClick();
        // lay_5 exists only after the me tab has been created, so it is clicked once it appears.
        waitFor(() -> main.findViewById(R.id.lay_5) != null);
        main.findViewById(R.id.lay_5).performClick();
        // Builds MineOrder from the intent MainActivity started, so the screen gets the same
        // extras as in the app.
        return Robolectric.buildActivity(MineOrder.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Matches on the bean's order id; returns -1 when the order is not listed, and the row lookup
     * in tap then fails.
     */
    private static int position(ListView list, JsonObject order) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((UserMallOrderListBean) list.getAdapter().getItem(i)).getOrderid().equals(id(order))) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(ListView list, JsonObject order, int button, String label) {
        TextView view = row(list, position(list, order)).findViewById(button);
        // Checks the label first, so a state that shows a different button fails here instead of
        // clicking the wrong action.
        assertEquals(label, view.getText().toString());
        view.performClick();
    }

    private static Intent next(MineOrder screen, Class<?> opened, JsonObject order) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(opened.getName(), next.getComponent().getClassName());
        // Every screen started from an order row must get that order's id as "orderid".
        assertEquals(id(order), next.getStringExtra("orderid"));
        return next;
    }

    @Test
    public void mallOrdersByTabWithTheActionsOfEachStateAndTheShopOrders() throws Exception {
        JsonObject user = newUser("");
        JsonObject unpaid = mall(user, 0, "71"), paid = mall(user, 1, "71"), shipped = mall(user, 2, "71", "72");
        // Six mall orders with different states, plus one shop order that is not on the mall list.
        JsonObject received = mall(user, 3, "72"), done = mall(user, 4, "72"), refund = mall(user, 10, "71");
        shop(user, "1", "1", "1");
        ActivityController<MineOrder> controller = openFromMeTab();
        MineOrder screen = controller.get();
        ListView list = screen.listview;
        waitFor(() -> list.getAdapter().getCount() == 6);

        int[] tabs = {R.id.tv_order_2, R.id.tv_order_3, R.id.tv_order_4, R.id.tv_order_5, R.id.tv_order_6};
        // Each entry lists the orders the tab at the same index must show. Only the first is
        // checked to be on top, so on the fourth tab the later-created order comes first.
        JsonObject[][] shown = {{unpaid}, {paid}, {shipped}, {done, received}, {refund}};
        for (int t = 0; t < tabs.length; t++) {
            screen.findViewById(tabs[t]).performClick();
            JsonObject[] want = shown[t];
            // want is a new local on each pass, which lets the lambda capture it.
            waitFor(() -> list.getAdapter().getCount() == want.length && position(list, want[0]) == 0);
        }
        screen.findViewById(R.id.tv_order_1).performClick();
        waitFor(() -> list.getAdapter().getCount() == 6);

        tap(list, paid, R.id.tv_right, "提醒发货");
        waitForToast("提醒成功");
        tap(list, shipped, R.id.tv_left, "查看物流");
        next(screen, LogisticsMessageActivity.class, shipped);
        tap(list, unpaid, R.id.tv_right, "支付");
        Intent pay = next(screen, ToPayTwo.class, unpaid);
        assertEquals(2, pay.getIntExtra("from", 0));
        // The unpaid order is sent to payment with from=2 and its amount formatted to two
        // decimals.
        assertEquals("64.00", pay.getStringExtra("fee"));
        tap(list, received, R.id.tv_right, "评价");
        next(screen, OrderDetailActivity.class, received);

        tap(list, unpaid, R.id.tv_left, "取消订单");
        clickInPopup(R.id.bt_sure);
        waitForToast("取消成功");
        // The stored status changes, not only the row: "5" after cancelling and "3" after
        // confirming receipt.
        assertEquals("5", status(unpaid));
        tap(list, shipped, R.id.tv_right, "确认收货");
        waitForToast("收货成功");
        assertEquals("3", status(shipped));
        tap(list, done, R.id.tv_right, "删除订单");
        clickInPopup(R.id.bt_sure);
        waitForToast("删除成功");
        // Deleting removes the order from the store, not only from the list.
        assertNull(stored(done));
        assertEquals(3, list.getAdapter().getCount());

        TextView title = screen.findViewById(R.id.tv_title);
        title.performClick();
        assertEquals("店铺订单", title.getText().toString());
        // The shop list has the single shop order created at the start.
        waitFor(() -> list.getAdapter().getCount() == 1);
        shop(user, "0", "0", "1");
        controller.pause().resume(); // back from paying: the shop list reloads
        // The shop order added while away only shows after the resume reload.
        waitFor(() -> list.getAdapter().getCount() == 2);
        title.performClick();
        title.performClick();
        assertEquals("商城订单", title.getText().toString());
        // Back on the mall list, the deleted order is gone: 5 of the original 6 remain.
        waitFor(() -> list.getAdapter().getCount() == 5);

        // paged on to the 11th order, a tab shows its own first page
        for (int i = 0; i < 6; i++) {
            // Six more orders make 11 mall orders, 7 of them in the same state as the earlier paid
            // order.
            mall(user, 1, "71");
        }
        pull(screen.refreahview, false);
        // A refresh shows only the first page, 10 of the 11.
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Makes the first load-more call fail; the retry must still fetch page 2, showing the
        // failure did not skip a page.
        server().failNext.add("GetUserMallOrderList"); // the first pull-up fails, the next one still loads page 2
        pull(screen.refreahview, true);
        waitForToast("服务器繁忙");
        pull(screen.refreahview, true);
        // Page 2 adds the 11th order.
        waitFor(() -> list.getAdapter().getCount() == 11);
        screen.findViewById(R.id.tv_order_3).performClick();
        // Switching tabs starts again from that tab's first page: 1 earlier order plus the 6 new
        // ones.
        waitFor(() -> list.getAdapter().getCount() == 7);
    }

    @Test
    public void unpaidShopOrdersOpenThePayScreenTheirSettingPicksAndPaidOnesTheReview() throws Exception {
        JsonObject user = newUser("");
        // The total spend is read from the user's data and shown as given.
        user.addProperty("totalfee", 88.5);
        // The three flags of each shop order decide the row's button. The list shows the newest
        // first, so row i holds rows[3 - i].
        JsonObject[] rows = {shop(user, "1", "1", "1"), shop(user, "1", "0", "1"), shop(user, "0", "0", "0"),
            shop(user, "0", "0", "1")};
        MineOrder screen = Robolectric.buildActivity(MineOrder.class).setup().get();
        screen.findViewById(R.id.tv_title).performClick();
        waitFor(() -> screen.listview.getAdapter().getCount() == 4);
        assertEquals("总消费金额 : 88.5", screen.tv_fee.getText().toString());

        // Row 0 (flags 0,0,1) opens ToPayTwo, row 1 (0,0,0) ToPayActivity, and row 2 (1,0,1)
        // EvaluateActivity; row 3 (1,1,1) has no button.
        Class<?>[] opens = {ToPayTwo.class, ToPayActivity.class, EvaluateActivity.class};
        for (int i = 0; i < 3; i++) {
            View row = row(screen.listview, i);
            assertEquals(rows[3 - i].get("shopname").getAsString(), ((TextView) row.findViewById(R.id.tv_shop)).getText());
            row.findViewById(R.id.tv_btn).performClick();
            // These screens are started for a result, so the intent is read from the for-result
            // record.
            Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            assertEquals(id(rows[3 - i]), next.getStringExtra("orderid"));
            // Only the two pay screens get a fee and from=1; the review gets neither, so from
            // falls back to the default 0.
            assertEquals(i < 2 ? "12.50" : null, next.getStringExtra("fee"));
            assertEquals(i < 2 ? 1 : 0, next.getIntExtra("from", 0));
        }
        // The last row, with all three flags set, hides its button.
        assertEquals(View.GONE, row(screen.listview, 3).findViewById(R.id.tv_btn).getVisibility());
    }
}
