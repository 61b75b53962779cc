/*
 * Robolectric tests of the shop search screen, IndexSearchShop, against the TestServer store. One
 * test opens it with the extras the nearby tab passes and checks that paging recovers from a
 * failed load, and that a shop with no grade shows zero stars. The other reaches it from the
 * nearby tab and checks that a name search matches the stored shops of the city. It then checks
 * the distance filter and the nearest-first sort chosen from the filter popups. choose() selects a
 * popup option and waits for the reload, and metres() turns shown distances into numbers for
 * comparison.
 */
package com.alvatix.youli.index;

import static com.alvatix.youli.index.ShopLists.names;
import static com.alvatix.youli.index.ShopLists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.nearby.NearByFragment;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchShopTest extends TestServer {

    private static void choose(IndexSearchShop search, PopupWindow popup, int position) {
        ((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(null, position, 0);
        waitFor(() -> !search.loadingDialog.isShowing());
    }

    private static double metres(String shown) {
        // "1.2km" becomes 1200 and "850m" becomes 850, so distances shown in either unit compare
        // on one scale.
        return shown.endsWith("km") ? Double.parseDouble(shown.replace("km", "")) * 1000
                : Double.parseDouble(shown.replace("m", ""));
    }

    @Test
    public void aFailedNextPageLoadsOnTheNextPullAndAShopNotRatedYetShowsNoStars() {
        IndexSearchShop search = Robolectric.buildActivity(IndexSearchShop.class, new Intent().putExtra("provinceid",
                "35").putExtra("cityid", "3501").putExtra("latitude", "30.274084").putExtra("longitude", "120.15507"))
                .setup().get(); // as the nearby tab opens it
        // The first page holds 10 shops, and the loading dialog must have closed so the pulls
        // below are not overlapped by the first load.
        waitFor(() -> search.shopList.size() == 10 && !search.loadingDialog.isShowing());
        // Only the next GetShopList call fails, so the pull after the failure toast reaches the
        // server normally.
        server().failNext.add("GetShopList");
        pull(search.refreahview, true);
        waitForToast("服务器繁忙");
        pull(search.refreahview, true);
        waitFor(() -> search.shopList.size() > 10 && !search.loadingDialog.isShowing());
        // Twenty distinct names after the retry show that the failed pull did not skip or repeat a
        // page.
        assertEquals(20, new HashSet<String>(names(search.listview)).size());

        JsonObject shop = ShopLists.shop("楼外楼");
        String grade = shop.get("grade").getAsString();
        // The shop's grade is blanked in the shared store, and the finally block restores it so
        // later tests see the seeded value.
        shop.addProperty("grade", "");
        try {
            type(search.getWindow().getDecorView(), R.id.ed_content, "楼外楼");
            search.findViewById(R.id.tv_search).performClick();
            waitFor(() -> search.shopList.size() == 1 && !search.loadingDialog.isShowing());
            // A blank grade must show as zero stars and not break the row.
            assertEquals(0, ((RatingBar) row(search.listview, 0).findViewById(R.id.rating)).getRating(), 0);
        } finally {
            shop.addProperty("grade", grade);
        }
    }

    @Test
    public void searchFromNearbyListsMatchingShopsAndAppliesTheFilters() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_2).performClick();
        String tag = NearByFragment.class.getName();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View nearby = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        // The nearby fragment's list must have rows before the search button is used, so the
        // intent carries what that tab has loaded.
        ListView nearbyList = (ListView) ((PullToRefreshLayout) nearby.findViewById(R.id.refreahview)).getPullableView();
        waitFor(() -> nearbyList.getAdapter().getCount() > 0);
        nearby.findViewById(R.id.lay_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        IndexSearchShop search = Robolectric.buildActivity(IndexSearchShop.class, intent).setup().get();
        waitFor(() -> search.shopList.size() > 0 && !search.loadingDialog.isShowing());

        search.findViewById(R.id.tv_search).performClick();
        // A search with an empty name is refused before any request is made.
        waitForToast("请输入商家名称");

        type(search.getWindow().getDecorView(), R.id.ed_content, "馆");
        search.findViewById(R.id.tv_search).performClick();
        waitFor(() -> !search.loadingDialog.isShowing());
        Set<String> expected = new HashSet<String>();
        // The expected set is every stored shop in city 3501 whose name contains the term. The
        // comparison uses sets, so result order is ignored.
        for (JsonObject shop : server().store.where("shops", "cityid", "3501")) {
            if (shop.get("shopname").getAsString().contains("馆")) {
                expected.add(shop.get("shopname").getAsString());
            }
        }
        List<String> found = names(search.listview);
        assertEquals(expected, new HashSet<String>(found));

        search.lay_1.performClick();
        choose(search, search.popW, 3); // 5000米
        List<String> near = texts(search.listview, R.id.tv_distance);
        // The radius filter must drop some of the matches but not all of them, and each remaining
        // shop must be within 5000 metres once converted.
        assertTrue(near.size() > 0 && near.size() < found.size());
        for (String d : near) {
            assertTrue(d, metres(d) <= 5000);
        }

        search.lay_2.performClick();
        search.lay_1.performClick();
        // Opening the first filter closes the second one's popup, so only one filter popup is open
        // at a time.
        assertFalse(search.popWTwo.isShowing());
        choose(search, search.popW, 0); // 全城
        search.lay_3.performClick();
        choose(search, search.popWThree, 3); // 离我最近
        List<String> distances = texts(search.listview, R.id.tv_distance);
        List<String> sorted = new ArrayList<String>(distances);
        sorted.sort((a, b) -> Double.compare(metres(a), metres(b)));
        assertEquals(sorted, distances);
        // With the radius set back to the whole city, the sorted list must hold all the matches
        // again, in non-decreasing distance.
        assertEquals(found.size(), distances.size());
    }
}
