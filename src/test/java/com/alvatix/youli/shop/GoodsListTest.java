/*
 * Checks the product list of type 601 against the test server. The recommended order loads four
 * products a page. A pull-up that fails leaves the page to be asked for again, so the next pull-up
 * still brings the fifth product. The price tab sorts high to low on the first tap and low to high
 * on the second, and each tab reloads from page one. The expected sales order is worked out from
 * the store's own salecount values, and tapping a grid cell must start the detail screen with that
 * product's id.
 */
package com.alvatix.youli.shop;

import static com.alvatix.youli.shop.MallKit.names;
import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.Store;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsListTest extends TestServer {

    @Test
    public void sortTabsReorderAndPullUpPages() {
        Intent intent = new Intent().putExtra("producttype", "601").putExtra("title", "女装");
        GoodsList goods = Robolectric.buildActivity(GoodsList.class, intent).setup().get();
        PullToRefreshLayout pull = (PullToRefreshLayout) goods.findViewById(R.id.refreahview);
        ListView list = (ListView) pull.getPullableView();
        // Each adapter row holds two products, so a count of 2 is the first page of four.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("女装", goods.tv_title.getText().toString());
        // recommended: by id, four a page; a pull-up that fails, then another, brings the fifth
        assertEquals(List.of("真丝连衣裙", "纯棉T恤", "针织开衫", "牛仔外套"), names(list));
        // Adding GetMallProductList to failNext makes the first pull-up end in the busy toast. The
        // second pull-up must then still bring the fifth product, so a failed page is not skipped.
        server().failNext.add("GetMallProductList");
        TestServer.pull(pull, true);
        waitForToast("服务器繁忙");
        TestServer.pull(pull, true);
        waitFor(() -> names(list).size() == 5);
        assertEquals("雪纺半身裙", names(list).get(4));

        // price: down first, then up; each tab starts again from page 1
        goods.findViewById(R.id.lay3).performClick();
        // A size of exactly four shows that the sort reloaded page one and did not append to the
        // five already shown.
        waitFor(() -> names(list).size() == 4);
        assertEquals(List.of("牛仔外套", "真丝连衣裙", "针织开衫", "雪纺半身裙"), names(list));
        // A null convertView inflates a fresh row, so the price is read from the adapter's current
        // data.
        assertEquals("￥259.00", text(list.getAdapter().getView(0, null, list), R.id.tv_price11));
        goods.findViewById(R.id.lay3).performClick();
        // The second tap on lay3 switches to low to high. Both the size and the first name are
        // awaited because the high-to-low list also has four names.
        waitFor(() -> names(list).size() == 4 && names(list).get(0).equals("纯棉T恤"));
        assertEquals(List.of("纯棉T恤", "雪纺半身裙", "针织开衫", "真丝连衣裙"), names(list));

        // sales: most sold first, as the store counts them
        List<JsonObject> rows = server().store.where("mallproducts", "producttype", "601");
        // Sorts the store rows by salecount, highest first, to match the expected server order.
        // List.sort is stable, so ties keep their store order.
        rows.sort((a, b) -> Double.compare(Store.num(b, "salecount"), Store.num(a, "salecount")));
        goods.findViewById(R.id.lay2).performClick();
        waitFor(() -> names(list).size() == 4 && names(list).get(0).equals(Store.text(rows.get(0), "productname")));
        assertEquals(Store.text(rows.get(1), "productname"), names(list).get(1));
        // lay2 is the right-hand cell of row 0, which holds the second product, so the started
        // detail must carry the productid of rows.get(1).
        list.getAdapter().getView(0, null, list).findViewById(R.id.lay2).performClick();
        assertEquals(Store.text(rows.get(1), "productid"), shadowOf(goods).getNextStartedActivity().getStringExtra("id"));
    }
}
