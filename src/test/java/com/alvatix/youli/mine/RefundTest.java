/*
 * Tests the refund form reached from a shipped order's detail screen. It covers the form's checks
 * in order, the refund-only path that sends at once, and the return path that goes through a
 * logistics screen opened for result. Forms are built by replaying the intent the detail screen
 * started, so they get the same extras. Popups for method and reason are clicked through Orders
 * and refundForm's helpers. The outcome is read back from the store's mallrefunds row and the
 * order's new status.
 */
package com.alvatix.youli.mine;

import static com.alvatix.youli.mine.Orders.clickInPopup;
import static com.alvatix.youli.mine.Orders.id;
import static com.alvatix.youli.mine.Orders.image;
import static com.alvatix.youli.mine.Orders.mall;
import static com.alvatix.youli.mine.Orders.pickFromGallery;
import static com.alvatix.youli.mine.Orders.row;
import static com.alvatix.youli.mine.Orders.status;
import static com.alvatix.youli.mine.Orders.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class RefundTest extends TestServer {

    /** A shipped order's refund form, opened from its detail screen's "退款". */
    private static CommitBackMoneyActivity refundForm(JsonObject order) {
        // Opens the detail of a shipped order, waits for its line list, and taps the first line's
        // tv_right, which starts the refund form.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderid", id(order))).setup().get();
        waitFor(() -> detail.listview.getAdapter() != null);
        row(detail.listview, 0).findViewById(R.id.tv_right).performClick();
        // The intent the detail screen started is replayed into a new form, so the form sees the
        // extras the detail passed.
        CommitBackMoneyActivity form = Robolectric.buildActivity(CommitBackMoneyActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The form is returned only after dateList has entries, so callers do not act before its
        // data has loaded.
        waitFor(() -> !form.dateList.isEmpty());
        return form;
    }

    private static void submit(CommitBackMoneyActivity form, String toast) {
        form.findViewById(R.id.back_money).performClick();
        // A null toast means nothing is awaited. This is used when submitting is expected to open
        // another screen.
        if (toast != null) {
            waitForToast(toast);
        }
    }

    private static void reason(CommitBackMoneyActivity form, int index) {
        form.findViewById(R.id.ll_reason).performClick();
        // Clicks the reason at the given index on a freshly built row of the popup's list.
        row((ListView) form.popupWindow.getContentView().findViewById(R.id.listview), index).performClick();
    }

    private static JsonObject refundOf(JsonObject order) {
        return server().store.find("mallrefunds", "orderid", id(order));
    }

    @Test
    public void refundOnlyIsCheckedInOrderThenSentWithItsPhoto() throws Exception {
        JsonObject order = mall(newUser(""), 2, "71", "72");
        CommitBackMoneyActivity form = refundForm(order);
        // Two lines at 64 give a refund cap of 128.0.
        assertEquals("最多128.0元", form.tv_fee.getText().toString());
        // Each submit stops at the first unmet check, in order: refund method, reason, amount,
        // then an amount above the cap (128.5 > 128.0).
        submit(form, "请选择申请退款");
        form.findViewById(R.id.ll_method).performClick();
        // ll_two picks refund only, which is stored as refundtype "2" below.
        clickInPopup(R.id.ll_two);
        submit(form, "请选择退款原因");
        reason(form, 1);
        assertEquals("商品质量问题", ((TextView) form.findViewById(R.id.tv_reason)).getText().toString());
        submit(form, "请输入退款金额");
        form.ed_fee.setText("128.5");
        submit(form, "输入的退款金额超出最多的退款金额");

        form.ed_fee.setText("100");
        form.ed_content.setText("包装破损");
        row(form.gridview, 0).findViewById(R.id.lay).performClick();
        clickInPopup(R.id.tv_select);
        pickFromGallery(form, image("r"));
        submit(form, "退货退款成功");
        assertTrue(form.isFinishing());
        JsonObject refund = refundOf(order);
        // Reason index 1 is stored as reasondtype "702"; index 0, used in the next test, as "701".
        assertEquals("2 702 100.0 包装破损", refund.get("refundtype").getAsString() + " "
                + refund.get("reasondtype").getAsString() + " " + refund.get("refundmoney").getAsDouble() + " "
                + refund.get("refunddesc").getAsString());
        // Uploaded refund images are served from under the test server's /upload/ path.
        assertTrue(refund.getAsJsonArray("refundimages").get(0).getAsString().startsWith(server().base() + "/upload/"));
        assertEquals("10", status(order));
    }

    @Test
    public void returnAndRefundSendsTheShipmentAndBothScreensClose() throws Exception {
        JsonObject order = mall(newUser(""), 2, "73");
        CommitBackMoneyActivity form = refundForm(order);
        form.findViewById(R.id.ll_method).performClick();
        // ll_one picks return and refund (refundtype "1"). Submitting then sends nothing and
        // instead starts BackMoneyLogistics for result with request code 12.
        clickInPopup(R.id.ll_one);
        reason(form, 0);
        form.ed_fee.setText("64");
        takePhoto(form, form.gridview, 0xff0000);
        takePhoto(form, form.gridview, 0x0000ff);
        submit(form, null);
        IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(BackMoneyLogistics.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(12, next.requestCode);

        BackMoneyLogistics logistics = Robolectric.buildActivity(BackMoneyLogistics.class, next.intent).setup().get();
        logistics.findViewById(R.id.tv1).performClick();
        waitForToast("请输入物流公司");
        logistics.ed_name.setText("中通快递");
        logistics.findViewById(R.id.tv1).performClick();
        waitForToast("请输入物流单号");
        logistics.ed_orderno.setText("ZT123456");
        // failNext makes the next RefundUserMallOrder call fail, so the first full submit shows
        // the busy toast and a second tap must succeed.
        server().failNext.add("RefundUserMallOrder"); // the photos go up, the request fails; the user taps again
        logistics.findViewById(R.id.tv1).performClick();
        waitForToast("服务器繁忙");
        logistics.findViewById(R.id.tv1).performClick();
        waitForToast("退货退款成功");
        assertTrue(logistics.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(logistics).getResultCode());
        // The form finishes only when it receives RESULT_OK back from the logistics screen.
        shadowOf(form).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(form.isFinishing());

        JsonObject refund = refundOf(order);
        assertEquals("1 701 中通快递 ZT123456", refund.get("refundtype").getAsString() + " "
                + refund.get("reasondtype").getAsString() + " " + refund.get("logisticsname").getAsString() + " "
                + refund.get("logisticsnumber").getAsString());
        assertEquals("10", status(order));
        JsonArray images = refund.getAsJsonArray("refundimages");
        assertEquals(2, images.size());
        // Differing bytes for the two stored images show that both camera photos were uploaded on
        // their own.
        assertFalse(Arrays.equals(StubServer.readAll(new URL(images.get(0).getAsString()).openStream()),
                StubServer.readAll(new URL(images.get(1).getAsString()).openStream())));
    }
}
