/*
 * Robolectric tests of the shop detail screen and the screens it opens, checked against the
 * TestServer store. detail() opens MerchantDetail with a shopid extra and waits until the shop has
 * loaded, and PayTest reuses it. The first test compares the header with the stored shop, follows
 * the address row to the map and its route launch, and follows the comments row into
 * MerchantEvaluate. There it checks each grade tab against counts(), which sorts the stored
 * comments into the same grade classes. The second test checks the amount validation and which pay
 * screen a shop's payment mode leads to.
 */
package com.alvatix.youli.index;

import static com.alvatix.youli.TestServer.pull;
import static com.alvatix.youli.TestServer.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MerchantDetailTest extends TestServer {

    /** A shop's detail as the shop lists open it (extra shopid), once its data is in. */
    static MerchantDetail detail(String shopid) {
        MerchantDetail detail = Robolectric.buildActivity(MerchantDetail.class,
                new Intent().putExtra("shopid", shopid)).setup().get();
        // The name field fills only after the shop answer arrives, so returning as soon as the
        // dialog closes could hand callers an empty header.
        waitFor(() -> !detail.loadingDialog.isShowing() && detail.tv_name.getText().length() > 0);
        return detail;
    }

    /**
     * Slot 0 is never used, and slots 1 to 3 line up with tabs tv_2 to tv_4: grade 4.5 goes to
     * slot 1, 3.0 to slot 2 and 2.9 to slot 3.
     */
    private static int[] counts(String shopid) {
        int[] counts = new int[4];
        for (JsonObject c : get().store.where("shopcomments", "shopid", shopid)) {
            double g = c.get("grade").getAsDouble();
            counts[g >= 4 ? 1 : g >= 3 ? 2 : 3]++;
        }
        return counts;
    }

    @Test
    public void detailShowsTheShopItsMapAndItsCommentsByClass() {
        JsonObject shop = get().store.find("shops", "shopid", "1");
        int[] counts = counts("1");
        MerchantDetail detail = detail("1");
        assertEquals("西湖醋鱼馆", text(detail, R.id.tv_name));
        assertEquals(shop.get("grade").getAsString(), text(detail, R.id.tv_score));
        assertEquals("人均：￥68.50", text(detail, R.id.tv_fee));
        assertEquals(shop.get("address").getAsString(), text(detail, R.id.tv_address));
        assertEquals(shop.get("phone").getAsString(), text(detail, R.id.home_tv_phone));
        // Every grade falls into exactly one of the three slots, so their sum is the shop's full
        // comment count.
        assertEquals("全部评价(" + (counts[1] + counts[2] + counts[3]) + ")", text(detail, R.id.home_tv_evaluate));

        detail.findViewById(R.id.home_lay_address).performClick();
        // The map is built from the intent that the address click queued, so it gets the same
        // extras the detail screen passed.
        MerchantMap map = Robolectric.buildActivity(MerchantMap.class, shadowOf(detail).getNextStartedActivity())
                .setup().get();
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // Both overlays are added after the screen is set up, so the test waits for both; index 0
        // is expected to be the own-position marker and index 1 the shop.
        waitFor(() -> baiduMap.getOverlays().size() == 2);
        List<Overlay> markers = baiduMap.getOverlays();
        Marker me = (Marker) markers.get(0), there = (Marker) markers.get(1);
        assertEquals("我的位置", me.getTitle());
        assertEquals(30.274084, me.getPosition().latitude, 1e-6);
        assertEquals(shop.get("latitude").getAsDouble(), there.getPosition().latitude, 1e-6);
        assertEquals(shop.get("longitude").getAsDouble(), there.getPosition().longitude, 1e-6);
        map.findViewById(R.id.lay1).performClick();
        // The route launch is read from the application's queue of started activities, not from
        // the map activity's queue.
        String route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        // The route origin must carry the same coordinates as the own-position marker checked
        // above.
        assertTrue(route, route.contains("origin=name:|latlng:30.274084,120.15507&"));
        assertTrue(route, route.contains("|latlng:" + shop.get("latitude").getAsString() + ","
                + shop.get("longitude").getAsString() + "&"));

        detail.findViewById(R.id.home_lay_evaluate).performClick();
        MerchantEvaluate comments = Robolectric.buildActivity(MerchantEvaluate.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("好评(" + counts[1] + ")", comments.tv_2.getText().toString());
        comments.tv_2.performClick();
        waitFor(() -> !comments.loadingDialog.isShowing());
        // The good tab shows at most 10 rows before any pull. With 13 good comments it shows 10,
        // and after the pull below it shows all 13.
        assertEquals(Math.min(10, counts[1]), grades(comments.listview).length);
        pull(comments.refreahview, true);
        waitFor(() -> !comments.loadingDialog.isShowing());
        float[] good = grades(comments.listview);
        assertEquals(counts[1], good.length);
        for (float g : good) {
            assertTrue(g >= 4);
        }
        // No pull happens on the bad and middle tabs, so their exact-count checks hold only while
        // each class fits on the first page.
        comments.tv_4.performClick();
        waitFor(() -> !comments.loadingDialog.isShowing());
        float[] bad = grades(comments.listview);
        assertEquals(counts[3], bad.length);
        for (float g : bad) {
            assertTrue(g < 3);
        }
        comments.tv_3.performClick();
        waitFor(() -> !comments.loadingDialog.isShowing());
        assertEquals(counts[2], grades(comments.listview).length);
    }

    /**
     * Each row is built through row() and its RatingBar value is read, so the result follows the
     * adapter order.
     */
    private static float[] grades(ListView list) {
        float[] out = new float[list.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((RatingBar) row(list, i).findViewById(R.id.rating)).getRating();
        }
        return out;
    }

    @Test
    public void payingRefusesAnEmptyOrZeroAmountAndOpensThePayScreenOfTheShop() throws Exception {
        loginAs("13800000000", "123456");
        // Shop 1 is expected to lead to ToPayTwo, while shop 5, whose stored mixedpaymentstatus is
        // asserted to be "0", leads to ToPayActivity.
        MerchantDetail mixed = detail("1");
        mixed.findViewById(R.id.btn_ok).performClick();
        // An empty amount is refused before the zero check, and neither refusal starts an
        // activity, so the next started intent read later is the one from the valid amount.
        waitForToast("请输入消费金额");
        type(mixed.getWindow().getDecorView(), R.id.home_ed_fee, "0");
        mixed.findViewById(R.id.btn_ok).performClick();
        waitForToast("消费金额不能为0");
        type(mixed.getWindow().getDecorView(), R.id.home_ed_fee, "88");
        mixed.findViewById(R.id.btn_ok).performClick();
        Intent pay = shadowOf(mixed).getNextStartedActivity();
        assertEquals(ToPayTwo.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("shopid"));
        ToPayTwo two = Robolectric.buildActivity(ToPayTwo.class, pay).setup().get();
        // ToPayTwo shows the amount with two decimals, so the typed "88" appears as 88.00.
        assertEquals("应付金额：￥88.00", text(two, R.id.tv_fee));

        MerchantDetail plain = detail("5");
        assertEquals("0", get().store.find("shops", "shopid", "5").get("mixedpaymentstatus").getAsString());
        type(plain.getWindow().getDecorView(), R.id.home_ed_fee, "120.5");
        plain.findViewById(R.id.btn_ok).performClick();
        pay = shadowOf(plain).getNextStartedActivity();
        assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
        // The plain pay screen receives the amount exactly as typed, with no reformatting to two
        // decimals.
        assertEquals("120.5", pay.getStringExtra("fee"));
        assertEquals("5", pay.getStringExtra("shopid"));
    }
}
