/*
 * Checks SpecialtyDetail against the test server for two products. For 601 it checks the
 * following: the stock label against the sum of all its price rows; the freight, price and comment
 * count; the URL of the web description; the paged comment list; and the spec popup. In the popup,
 * a colour tag (flowlayout2) and a model tag (flowlayout1) together pick a price row, and the
 * chosen line must then show up in the user's cart with its count and total. For 604, which has no
 * variants, a logged-out user who taps buy must be sent to login, with the loading dialog already
 * closed.
 */
package com.alvatix.youli.specialty;

import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.server.Store;
import com.alvatix.youli.shop.AllProductComment;
import com.alvatix.youli.shop.MallKit;
import com.alvatix.youli.shop.ShoppingCart;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialtyDetailTest extends TestServer {

    /**
     * Taps the tag at index in one of the popup's flow layouts. Tapping a tag that is already
     * chosen clears it, and the refusal further down relies on that.
     */
    private static void tag(View popup, int flowlayout, int index) {
        ((ViewGroup) popup.findViewById(flowlayout)).getChildAt(index).performClick();
    }

    @Test
    public void detailCommentsAndTheSpecPopupPutTheChosenColourAndModelInTheCart() throws Exception {
        JsonObject user = newUser("");
        SpecialtyDetail detail = Robolectric.buildActivity(SpecialtyDetail.class, new Intent().putExtra("id", "601")).setup().get();
        waitFor(() -> detail.tv_name.getText().toString().equals("真丝连衣裙"));
        // The label shows the total stock, the sum of stockcount over every price row of 601, not
        // the stock of one variant.
        int stock = server().store.where("mallprices", "productid", "601").stream().mapToInt(s -> (int) Store.num(s, "stockcount")).sum();
        int comments = server().store.where("productcomments", "productid", "601").size();
        // The run of spaces inside the expected string must match the label exactly.
        assertEquals("库存：" + stock + "       快递：￥10.00 ￥199.00 " + comments + "人评价",
                detail.tv_num.getText() + " " + detail.tv_fee1.getText() + " " + detail.tv_commentcount.getText());
        // The description page URL is built from the server's base and the product id.
        assertEquals(server().base() + "/page/mall601", shadowOf(detail.webview).getLastLoadedUrl());

        // all comments, five a page
        detail.findViewById(R.id.lay_comment).performClick();
        // Robolectric does not launch the started intent, so the comment screen is built from it
        // here.
        AllProductComment page = Robolectric.buildActivity(AllProductComment.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        PullToRefreshLayout pull = (PullToRefreshLayout) page.findViewById(R.id.refreahview);
        ListView list = (ListView) pull.getPullableView();
        // The first page holds at most five comments. For example, 7 comments show 5 at first and
        // 7 after the pull-up, while 3 comments show all 3 at once.
        waitFor(() -> list.getAdapter().getCount() == Math.min(5, comments));
        TestServer.pull(pull, true);
        waitFor(() -> list.getAdapter().getCount() == comments);

        // red x M: its price and stock; + stops at the stock
        detail.findViewById(R.id.tv1).performClick();
        View popup = detail.popw.getContentView();
        tag(popup, R.id.flowlayout2, 0);
        tag(popup, R.id.flowlayout1, 1);
        // Red x M costs ￥209.00 against the ￥199.00 of red x S, so the popup price follows the
        // chosen price row.
        waitFor(() -> text(popup, R.id.tv_price).equals("￥209.00"));
        assertEquals("红色\nM", text(popup, R.id.tv_size));
        // The count starts at one, and the loop taps + redM times. For example, with a stock of 3
        // the taps give 2, then 3, and the third tap is refused, leaving the count at the stock.
        int redM = (int) Store.num(server().store.find("mallprices", "productproceid", "602"), "stockcount");
        for (int i = 0; i < redM; i++) {
            popup.findViewById(R.id.tv_add).performClick();
        }
        waitForToast("库存不足");
        assertEquals(redM + "", text(popup, R.id.tv_num));

        // no model chosen: refused; blue x M is not sold
        tag(popup, R.id.flowlayout1, 1);
        popup.findViewById(R.id.btn).performClick();
        waitForToast("请选择颜色规格");
        // Blue x M has no price row, so choosing it gets the not-sold toast.
        tag(popup, R.id.flowlayout2, 1);
        tag(popup, R.id.flowlayout1, 1);
        waitForToast("没有当前规格的产品");

        // red x S into the cart
        tag(popup, R.id.flowlayout2, 0);
        tag(popup, R.id.flowlayout1, 0);
        waitFor(() -> text(popup, R.id.tv_price).equals("￥199.00"));
        popup.findViewById(R.id.btn).performClick();
        waitForToast("添加成功");
        // Adding also starts the cart screen. Its intent is kept and used to build ShoppingCart
        // below.
        Intent cart = shadowOf(detail).getNextStartedActivity();
        // The new user's only cart line must have price row 601 (red x S) and the count redM.
        JsonObject line = server().store.where("mallcarts", "userid", Store.text(user, "id")).get(0);
        assertEquals("601 " + redM, Store.text(line, "priceid") + " " + (int) Store.num(line, "bookcount"));
        ListView lines = (ListView) Robolectric.buildActivity(ShoppingCart.class, cart).setup().get().findViewById(R.id.shop);
        waitFor(() -> lines.getAdapter().getCount() == 1);
        View row = lines.getAdapter().getView(0, null, lines);
        // The line total is 199.00 times redM, formatted to two decimals like the screen's prices.
        assertEquals("颜色：红色规格：S ￥" + String.format("%.2f", 199.0 * redM), text(row, R.id.tv_size) + " " + text(row, R.id.tv_fee));
    }

    @Test
    public void loggedOutAProductWithoutVariantsLoadsAndAsksToLogInToBuy() {
        // Saving -1 as userid is the logged-out state.
        MySharedPreference.save("userid", "-1", org.robolectric.RuntimeEnvironment.getApplication());
        SpecialtyDetail detail = Robolectric.buildActivity(SpecialtyDetail.class, new Intent().putExtra("id", "604")).setup().get();
        waitFor(() -> detail.tv_name.getText().toString().equals("牛仔外套"));
        // A product with no variants must still close its loading dialog once it has loaded.
        assertFalse(detail.loadingDialog.isShowing());
        // Logged out, the buy tap goes straight to login without opening the popup.
        detail.findViewById(R.id.tv2).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
