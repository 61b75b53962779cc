/*
 * Robolectric tests for the order confirmation screen, using carts and addresses set up through
 * MallKit on the server store. The first test shows cart lines grouped by store, the freight and
 * the total, a refusal without an address, and the default address loaded on resume then replaced
 * by one picked in the address book. Submitting it must create the order, empty the cart, lower
 * the stock and open payment with the total. The other tests show that the bottom bar submits the
 * same way, and that a failed line load blocks submission without creating an order.
 */
package com.alvatix.youli.shop;

import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.index.ToPayTwo;
import com.alvatix.youli.mine.setting.AdministrActivity;
import com.alvatix.youli.server.Store;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfirmorderActivityTest extends TestServer {

    @Test
    public void linesByStoreWithFreightAnAddressAndSubmitOpenPayment() throws Exception {
        JsonObject user = newUser("");
        // The stock is read before ordering so that the drop of 2 can be checked after submitting.
        double skirtStock = Store.num(server().store.find("mallprices", "productproceid", "609"), "stockcount");
        // The cart ids are joined with commas into the single id extra the screen reads.
        String ids = MallKit.addToCart("609", 2) + "," + MallKit.addToCart("608", 1) + "," + MallKit.addToCart("651", 1);
        ActivityController<ConfirmorderActivity> c = Robolectric.buildActivity(ConfirmorderActivity.class,
                new Intent().putExtra("id", ids)).setup();
        ConfirmorderActivity confirm = c.get();
        ListView groups = (ListView) confirm.findViewById(R.id.sure_order);
        // Three cart lines from two stores give two groups, and the first group holds two lines.
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        View own = groups.getAdapter().getView(0, null, groups);
        assertEquals("友利自营旗舰店", text(own, R.id.tv_shop));
        assertEquals(2, ((LinearLayout) own.findViewById(R.id.lay_item)).getChildCount());
        assertEquals("西湖特产馆", text(groups.getAdapter().getView(1, null, groups), R.id.tv_shop));
        // 89 x 2 + 259 + 168, freight 5 (the dearer of store 601) + 8
        assertEquals("运费：￥13.00", confirm.tv_delivery.getText().toString());
        // Goods are 178 + 259 + 168 = 605, and with freight 13 the total is 618.
        assertEquals("合计：￥618.00", confirm.tv_fee2.getText().toString());

        confirm.findViewById(R.id.tv_submit).performClick();
        // Submitting with no address is refused before any order is made.
        waitForToast("请选择收货地址");

        // the default address once there are some; then one picked in the address list
        String picked = MallKit.address(user, "张三", "0");
        MallKit.address(user, "李四", "1");
        // Pausing and resuming makes the screen pick up addresses added meanwhile and show the
        // default one.
        c.pause().resume();
        waitFor(() -> confirm.tv_name.getText().toString().equals("李四"));
        confirm.findViewById(R.id.lay_address).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        AdministrActivity list = Robolectric.buildActivity(AdministrActivity.class, pick).setup().get();
        ListView rows = (ListView) ((PullToRefreshLayout) list.findViewById(R.id.refreahview)).getPullableView();
        waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.getAdapter().getView(1, null, rows).performClick(); // the default first
        // The result is delivered between pause and resume, as in a real return. The next assert
        // proves that resuming does not replace the picked address with the default.
        c.pause();
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        c.resume();
        assertEquals("张三", confirm.tv_name.getText().toString());

        // a remark for the first store; submit
        ((TextView) own.findViewById(R.id.ed_content)).setText("周末送");
        confirm.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(2, pay.getIntExtra("from", 0));
        assertEquals("618.00", pay.getStringExtra("fee"));
        JsonObject order = server().store.find("mallorders", "orderid", pay.getStringExtra("orderid"));
        // The three fields are compared joined together: the order's user, status 0, and the
        // picked address id.
        assertEquals(Store.text(user, "id") + "0" + picked, Store.text(order, "userid") + Store.text(order, "orderstatus")
                + Store.text(order, "addressid"));
        assertEquals(3, order.getAsJsonArray("orderdetail").size());
        for (JsonElement d : order.getAsJsonArray("orderdetail")) {
            JsonObject line = d.getAsJsonObject();
            // The remark typed in the first group must reach only the lines of store 601, and
            // every other line's remark is empty.
            assertEquals(Store.text(line, "storeid").equals("601") ? "周末送" : "", Store.text(line, "userdesc"));
        }
        // Submitting removes the user's cart lines and lowers stock by the quantity ordered, 2.
        assertTrue(server().store.where("mallcarts", "userid", Store.text(user, "id")).isEmpty());
        assertEquals(skirtStock - 2, Store.num(server().store.find("mallprices", "productproceid", "609"), "stockcount"), 0);
        // The payment screen built from the same intent must show the same total.
        ToPayTwo toPay = Robolectric.buildActivity(ToPayTwo.class, pay).setup().get();
        assertEquals("应付金额：￥618.00", text(toPay.getWindow().getDecorView(), R.id.tv_fee));
    }

    @Test
    public void theOrderBarSubmitsLikeTheButton() throws Exception {
        JsonObject user = newUser("");
        MallKit.address(user, "王五", "1");
        String id = MallKit.addToCart("610", 1);
        ConfirmorderActivity confirm = Robolectric.buildActivity(ConfirmorderActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> confirm.tv_name.getText().toString().equals("王五")
                && confirm.tv_fee2.getText().toString().equals("合计：￥159.00"));
        // send_order is the bottom bar, and it must open payment with the single line's total.
        confirm.findViewById(R.id.send_order).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals("159.00", pay.getStringExtra("fee"));
        // The payment screen must set up from this intent without throwing.
        Robolectric.buildActivity(ToPayTwo.class, pay).setup();
    }

    @Test
    public void submitAfterTheLinesFailedToLoadIsRefusedWithoutAnOrder() throws Exception {
        JsonObject user = newUser("");
        MallKit.address(user, "王五", "1");
        String id = MallKit.addToCart("610", 1);
        // Failing GetCartInfoBeforePay once leaves the screen with an address but no lines.
        // Submitting must then be refused with the busy toast, with no payment screen and no
        // stored order.
        server().failNext.add("GetCartInfoBeforePay");
        ConfirmorderActivity confirm = Robolectric.buildActivity(ConfirmorderActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitForToast("服务器繁忙");
        waitFor(() -> confirm.tv_name.getText().toString().equals("王五"));
        confirm.findViewById(R.id.tv_submit).performClick();
        waitForToast("服务器繁忙");
        assertNull(shadowOf(confirm).peekNextStartedActivity());
        assertTrue(server().store.where("mallorders", "userid", Store.text(user, "id")).isEmpty());
    }
}
