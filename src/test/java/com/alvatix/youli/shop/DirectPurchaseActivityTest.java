/*
 * Drives a buy-now purchase from end to end against the test server. A new user gets an address,
 * and the spec popup on product 605 raises the count to two and starts DirectPurchaseActivity.
 * That screen's count, price, freight and total labels are checked before the order is submitted.
 * The stored order is then read back through the orderid that the pay screen received, so what the
 * screen showed, what the pay screen got and what the server saved must all agree.
 */
package com.alvatix.youli.shop;

import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.index.ToPayTwo;
import com.alvatix.youli.server.Store;
import com.alvatix.youli.specialty.SpecialtyDetail;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirectPurchaseActivityTest extends TestServer {

    @Test
    public void buyNowShowsTheTotalWithFreightAndCreatesTheOrder() throws Exception {
        JsonObject user = newUser("");
        String address = MallKit.address(user, "赵六", "1");
        // The id extra picks product 605. setup() takes the activity through create, start and
        // resume, so its product request goes out before the wait below.
        SpecialtyDetail detail = Robolectric.buildActivity(SpecialtyDetail.class, new Intent().putExtra("id", "605")).setup().get();
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_name).equals("雪纺半身裙"));
        detail.findViewById(R.id.tv2).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Waiting for the loading dialog to close as well as for the price means the count and buy
        // taps act on a popup that has its spec data.
        waitFor(() -> text(popup, R.id.tv_price).equals("￥89.00") && !detail.loadingDialog.isShowing());
        // tv_add raises the count from one to two, and btn then starts the purchase screen instead
        // of adding to the cart.
        popup.findViewById(R.id.tv_add).performClick();
        popup.findViewById(R.id.btn).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(DirectPurchaseActivity.class.getName(), buy.getComponent().getClassName());

        // Robolectric records the started intent but does not launch it, so the purchase screen is
        // built here from that intent and gets whatever extras the popup put in it.
        DirectPurchaseActivity direct = Robolectric.buildActivity(DirectPurchaseActivity.class, buy).setup().get();
        // Worked total: 2 x ￥89.00 = ￥178.00, and adding ￥5.00 freight gives ￥183.00.
        assertEquals("x 2 ￥178.00 运费：￥5.00 合计：￥183.00", direct.count.getText() + " " + direct.tv_fee.getText() + " "
                + direct.tv_delivery.getText() + " " + direct.tv_fee2.getText());
        // The default address arrives after setup. Its linkman must be the one given to
        // MallKit.address above, which proves the screen chose that address.
        waitFor(() -> direct.tv_name.getText().toString().equals("赵六"));
        direct.ed_content.setText("放门口");
        direct.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shadowOf(direct).peekNextStartedActivity() != null);
        Intent pay = shadowOf(direct).getNextStartedActivity();
        // from must be 2 on this path, and fee carries the total without the currency sign, the
        // same 183.00 as shown above.
        assertEquals(ToPayTwo.class.getName() + " 2 183.00", pay.getComponent().getClassName() + " " + pay.getIntExtra("from", 0) + " " + pay.getStringExtra("fee"));
        JsonObject order = server().store.find("mallorders", "orderid", pay.getStringExtra("orderid"));
        JsonObject line = order.getAsJsonArray("orderdetail").get(0).getAsJsonObject();
        // The address id, the 5.00 freight, the count of 2 and the remark typed into ed_content
        // must all reach the stored order and its first detail line.
        assertEquals(address + " 5.00 2 放门口", Store.text(order, "addressid") + " " + Store.text(order, "deliveryprice") + " "
                + Store.text(line, "buycount") + " " + Store.text(line, "userdesc"));
    }
}
