/*
 * Exercises the mall order detail screen, and the screens it starts, against orders built by
 * Orders.mall in the test server's store. Each test picks an order status and checks the matching
 * status line, time rows, line buttons and bottom bar. It then follows a button to the next
 * screen, either through the intent that next() returns or by building that activity from the
 * intent. State changes are checked on the server side through status() and stored(). The review
 * tests also read uploaded images back over their URLs. Reloads are forced with pause and resume
 * on the ActivityController that open returns.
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
import static com.alvatix.youli.mine.Orders.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.index.ToPayTwo;
import com.alvatix.youli.server.StubServer;
import com.alvatix.youli.shop.AllProductComment;
import com.alvatix.youli.utils.MyGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The mall order detail and the screens it opens: review of a line, shipment tracking. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends TestServer {

    /** Opens the detail as the order list does, and waits for the state it shows. */
    private static ActivityController<OrderDetailActivity> open(JsonObject order, String state) {
        // Only the orderid extra is passed. The helper then waits for the status line "订单状态：" +
        // state, so callers get a screen whose order has already loaded.
        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderid", id(order))).setup();
        waitFor(() -> ("订单状态：" + state).equals(text(c.get(), R.id.tv_statue)));
        return c;
    }

    /**
     * Joins the tv1 text of every child of lay_time with spaces, giving one string that lists
     * which time rows are shown; a shipped order gives "付款时间 发货时间".
     */
    private static String times(OrderDetailActivity detail) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < detail.lay_time.getChildCount(); i++) {
            sb.append(((TextView) detail.lay_time.getChildAt(i).findViewById(R.id.tv1)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void unpaidOrderShowsItsLinesAndCountdownAndIsPaidOrCancelled() throws Exception {
        // Two lines at 64.00 each give the 128.00 total checked below. Status 0 is unpaid, so the
        // fixture leaves the pay and delivery times empty.
        JsonObject order = mall(newUser(""), 0, "71", "72");
        OrderDetailActivity detail = open(order, "待付款").get();
        assertEquals("商品72", ((TextView) row(detail.listview, 1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("王小二 杭州市文三路1号 合计：￥128.00 快递  免费", text(detail, R.id.tv_name) + " "
                + text(detail, R.id.tv_address) + " " + text(detail, R.id.tv_total) + " " + text(detail, R.id.tv_delivery));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom).getVisibility());
        String left = text(detail, R.id.tv_time);
        // The countdown starts near thirty minutes. The pattern accepts 30:00 or any 29:ss, in
        // case a second has passed before the read.
        assertTrue(left, left.matches("剩余时间:(30:00|29:[0-9]{2})"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two idle seconds the text must compare lower as a string. With the fixed
        // "剩余时间:mm:ss" form, string order matches time order, so for example "29:58" < "30:00".
        assertTrue(text(detail, R.id.tv_time).compareTo(left) < 0);

        detail.findViewById(R.id.tv_toPay).performClick();
        Intent pay = next(detail, ToPayTwo.class);
        // Paying passes from=2, the total as the string "128.00" and the order id to ToPayTwo.
        assertEquals(2, pay.getIntExtra("from", 0));
        assertEquals("128.00", pay.getStringExtra("fee"));
        assertEquals(id(order), pay.getStringExtra("orderid"));

        detail.findViewById(R.id.tv_cancel).performClick();
        // Cancelling goes through a confirm popup. On success the screen finishes and the stored
        // orderstatus becomes "5".
        clickInPopup(R.id.bt_sure);
        waitForToast("取消成功");
        assertTrue(detail.isFinishing());
        assertEquals("5", status(order));
    }

    @Test
    public void shippedOrderIsTrackedRefundableThenReceivedReviewableAndDeletable() throws Exception {
        // With status 2 the fixture sets the pay and delivery times and the shipment tracks, so
        // exactly two time rows show and the line offers tracking and refund.
        JsonObject order = mall(newUser(""), 2, "73");
        ActivityController<OrderDetailActivity> c = open(order, "已发货");
        OrderDetailActivity detail = c.get();
        assertEquals("付款时间 发货时间", times(detail));
        View line = row(detail.listview, 0);
        // On a shipped line, tv_left opens tracking for the order, and tv_right opens the refund
        // form with from=1 and that line's 64.00.
        line.findViewById(R.id.tv_left).performClick();
        assertEquals(id(order), next(detail, LogisticsMessageActivity.class).getStringExtra("orderid"));
        line.findViewById(R.id.tv_right).performClick();
        Intent refund = next(detail, CommitBackMoneyActivity.class);
        assertEquals(1, refund.getIntExtra("from", 0));
        assertEquals("64.00", refund.getStringExtra("fee"));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_sure_receipt).getVisibility());
        // Confirming receipt adds a third time row and switches the line's right button to review,
        // without reopening the screen.
        detail.btn_sure_receipt.performClick();
        waitForToast("收货成功");
        waitFor(() -> times(detail).equals("付款时间 发货时间 收货时间"));
        assertEquals("订单状态：交易成功", text(detail, R.id.tv_statue));
        assertEquals("评价", ((TextView) row(detail.listview, 0).findViewById(R.id.tv_right)).getText().toString());

        // Setting orderstatus "4" directly in the store and reloading through pause and resume
        // brings the screen to its final state, where the line's right button deletes the order.
        stored(order).addProperty("orderstatus", "4"); // all lines reviewed (the review test goes that way)
        c.pause().resume();
        waitFor(() -> "订单状态：交易完成".equals(text(detail, R.id.tv_statue)));
        row(detail.listview, 0).findViewById(R.id.tv_right).performClick();
        clickInPopup(R.id.bt_sure);
        waitForToast("删除成功");
        assertTrue(detail.isFinishing());
        // stored() returns null once the order is gone from the server's store.
        assertNull(stored(order));
    }

    private static LogisticsMessageActivity tracking(JsonObject order) {
        return Robolectric.buildActivity(LogisticsMessageActivity.class,
                new Intent().putExtra("orderid", id(order))).setup().get();
    }

    @Test
    public void shipmentNumberStateAndTracksNewestFirst() throws Exception {
        JsonObject user = newUser("");
        JsonObject shipped = mall(user, 2, "71");
        LogisticsMessageActivity screen = tracking(shipped);
        // Waits for the list adapter, which appears only after the tracking response is handled,
        // before it reads the number and state.
        waitFor(() -> screen.lView.getAdapter() != null);
        assertEquals("SF" + id(shipped) + " 运输中", screen.tv_num.getText() + " " + screen.tv_status.getText());
        // The fixture lists the tracks out of time order. This expected order therefore shows that
        // the screen sorts them newest first.
        String[] shown = {"派送中 2026-03-03 08:00:00", "到达杭州 2026-03-02 20:00:00", "已揽收 2026-03-02 10:00:00"};
        assertEquals(3, screen.lView.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(shown[i], ((TextView) row(screen.lView, i).findViewById(R.id.tv_Content)).getText() + " "
                    + ((TextView) row(screen.lView, i).findViewById(R.id.tv_time)).getText());
        }

        // Once the order carries a receivetime, a fresh tracking screen must report the shipment
        // as signed for.
        shipped.addProperty("receivetime", "2026-03-04 09:00:00");
        LogisticsMessageActivity received = tracking(shipped);
        waitFor(() -> "已签收".equals(received.tv_status.getText().toString()));

        // A status 1 order has no tracks in the fixture, so the screen only shows the no-logistics
        // toast.
        tracking(mall(user, 1, "71"));
        waitForToast("该订单暂无物流信息");
    }

    @Test
    public void reviewWithTwoCameraPhotosUploadsBoth() throws Exception {
        // A product id unique to this run lets the stored comments be found by productid without
        // matching reviews from other tests.
        String product = "p" + System.nanoTime();
        OrderDetailActivity detail = open(mall(newUser(""), 3, product), "交易成功").get();
        row(detail.listview, 0).findViewById(R.id.tv_right).performClick();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, next(detail, CommentActivity.class))
                .setup().get();
        comment.rating.setRating(5);
        comment.ed_content.setText("拍得很清楚");
        // Two camera photos of different colours are taken, so the two uploaded files must differ
        // in their bytes.
        takePhoto(comment, comment.gridview, 0xff0000);
        takePhoto(comment, comment.gridview, 0x0000ff);
        comment.findViewById(R.id.btn).performClick();
        waitForToast("评价成功");
        JsonArray images = server().store.where("productcomments", "productid", product).get(0)
                .getAsJsonArray("CommentImages");
        assertEquals(2, images.size());
        // Both uploaded images are read back from their URLs. Differing bytes show that each photo
        // was uploaded on its own, not the same file twice.
        assertFalse(Arrays.equals(StubServer.readAll(new URL(images.get(0).getAsString()).openStream()),
                StubServer.readAll(new URL(images.get(1).getAsString()).openStream())));
    }

    @Test
    public void reviewWithStarsTextAndTwoGalleryPhotosIsStoredForTheProduct() throws Exception {
        JsonObject user = newUser("");
        String product = "p" + System.nanoTime();
        JsonObject order = mall(user, 3, product);
        OrderDetailActivity detail = open(order, "交易成功").get();
        row(detail.listview, 0).findViewById(R.id.tv_right).performClick();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, next(detail, CommentActivity.class))
                .setup().get();
        assertEquals("商品" + product, ((TextView) comment.findViewById(R.id.tv_name)).getText().toString());

        // An empty review must stop at the content toast before anything is sent.
        comment.findViewById(R.id.btn).performClick();
        waitForToast("请输入评价内容");
        comment.rating.setRating(4);
        comment.ed_content.setText("味道很好，包装完整");
        File[] photos = {image("a"), image("b")};
        for (File photo : photos) {
            // The add cell is always the grid's last item. After two picks the grid holds two
            // photos plus that cell, hence the count of 3.
            row(comment.gridview, comment.gridview.getAdapter().getCount() - 1).findViewById(R.id.lay).performClick();
            clickInPopup(R.id.tv_select);
            pickFromGallery(comment, photo);
        }
        assertEquals(3, comment.gridview.getAdapter().getCount());
        comment.findViewById(R.id.btn).performClick();
        waitForToast("评价成功");
        assertTrue(comment.isFinishing());

        List<JsonObject> stored = server().store.where("productcomments", "productid", product);
        assertEquals(1, stored.size());
        JsonObject review = stored.get(0);
        assertEquals("4 味道很好，包装完整 " + user.get("nickname").getAsString(), review.get("CommentGrade").getAsString()
                + " " + review.get("Comment").getAsString() + " " + review.get("NickName").getAsString());
        JsonArray images = review.getAsJsonArray("CommentImages");
        assertEquals(2, images.size());
        for (int i = 0; i < 2; i++) {
            // Each stored image URL must serve exactly the bytes of the file picked at the same
            // position.
            assertArrayEquals(Files.readAllBytes(photos[i].toPath()),
                    StubServer.readAll(new URL(images.get(i).getAsString()).openStream()));
        }
        // The reviewed line is marked iscomment "1". Since it is the order's only line, the order
        // moves to status "4".
        assertEquals("1", stored(order).getAsJsonArray("orderdetail").get(0).getAsJsonObject().get("iscomment")
                .getAsString());
        assertEquals("4", status(order));

        // the product's comment list in the mall, once the mall's GetMallProductCommentList is there
        Map<String, Object> ask = new HashMap<String, Object>();
        ask.put("productid", product);
        ask.put("page", "1");
        // The mall's comment list is checked only when the server answers
        // GetMallProductCommentList with status 0. Otherwise the test ends after the store checks.
        if (call("GetMallProductCommentList", ask).get("status").getAsInt() == 0) {
            AllProductComment mall = Robolectric.buildActivity(AllProductComment.class,
                    new Intent().putExtra("id", product)).setup().get();
            ListView rows = (ListView) ((PullToRefreshLayout) mall.findViewById(R.id.refreahview)).getPullableView();
            waitFor(() -> rows.getAdapter().getCount() == 1);
            View shown = row(rows, 0);
            assertEquals("味道很好，包装完整", ((TextView) shown.findViewById(R.id.tv2)).getText().toString());
            assertEquals(2, ((MyGridView) shown.findViewById(R.id.gridview)).getAdapter().getCount());
        }
    }
}
