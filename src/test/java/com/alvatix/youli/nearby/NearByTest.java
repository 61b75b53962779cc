/*
 * Robolectric tests for the nearby tab on MainActivity, checked against shops in the server store.
 * nearby() opens the tab and waits for the first page. choose() picks a row in one of the three
 * filter popups and waits until no request is pending, as tracked by totalDialog. The listed shop
 * names and distance texts are checked against the store through the ShopLists helpers. One test
 * covers paging, with one forced failure, then distance, type and sort filters applied on top of
 * each other. The other goes through the city picker, including its search, and checks that the
 * list reloads for the picked city.
 */
package com.alvatix.youli.nearby;

import static com.alvatix.youli.index.ShopLists.names;
import static com.alvatix.youli.TestServer.pull;
import static com.alvatix.youli.TestServer.row;
import static com.alvatix.youli.index.ShopLists.shop;
import static com.alvatix.youli.index.ShopLists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.index.AllRegion;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.ToDoubleFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearByTest extends TestServer {

    /**
     * Kept as a field because the city picker test clicks the city row on the main screen, not in
     * the fragment.
     */
    private MainActivity main;

    /** The nearby tab opened from the tab bar, with the located city's first page in. */
    private NearByFragment nearby() {
        // The fragment is found by its class name used as the tag. The method waits until it
        // exists and then until its first page is listed with no request pending.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_2).performClick();
        String tag = NearByFragment.class.getName();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        NearByFragment nearby = (NearByFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(() -> nearby.shopList.size() > 0 && nearby.totalDialog == 0);
        return nearby;
    }

    /** Taps a filter tab and picks a row of its popup, then waits for the list. */
    private static void choose(NearByFragment nearby, View tab, int position) {
        tab.performClick();
        // The popup is chosen by tab id: lay_1 uses popW, lay_2 uses popWTwo, and anything else
        // uses popWThree.
        PopupWindow popup = tab.getId() == R.id.lay_1 ? nearby.popW : tab.getId() == R.id.lay_2 ? nearby.popWTwo
                : nearby.popWThree;
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.listview);
        // A null view is passed, so the popup's item listener must not depend on the clicked view.
        rows.performItemClick(null, position, 0);
        waitFor(() -> nearby.totalDialog == 0);
    }

    /**
     * Converts a shown distance to metres, for example "1.2km" gives 1200 and "850m" gives 850.
     * "km" must be tested first, because it also ends in "m", and stripping only "m" would leave
     * "1.2k".
     */
    static double metres(String shown) {
        return shown.endsWith("km") ? Double.parseDouble(shown.replace("km", "")) * 1000
                : Double.parseDouble(shown.replace("m", ""));
    }

    /**
     * List.sort is stable, so shops with equal keys keep their order and ties never fail the
     * check.
     */
    private static void assertSorted(List<String> names, ToDoubleFunction<String> key) {
        List<String> sorted = new ArrayList<String>(names);
        sorted.sort((a, b) -> Double.compare(key.applyAsDouble(a), key.applyAsDouble(b)));
        assertEquals(sorted, names);
    }

    @Test
    public void nearbyListsTheLocatedCityFiltersSortsAndLoadsTheNextPage() {
        NearByFragment nearby = nearby();
        assertEquals("杭州市", nearby.tv_city.getText().toString());
        assertEquals(10, names(nearby.listview).size());
        // The first pull is made to fail and must show the busy toast. The second pull must then
        // bring the list to 20.
        server().failNext.add("GetShopList");
        pull(nearby.refreahview, true);
        waitForToast("服务器繁忙");
        pull(nearby.refreahview, true);
        waitFor(() -> nearby.shopList.size() > 10);
        List<String> all = names(nearby.listview);
        assertEquals(20, all.size());
        // There must be no duplicate names across the two pages, and every shop must carry the
        // same cityid.
        assertEquals(all.size(), new HashSet<String>(all).size());
        for (String name : all) {
            assertEquals("3501", shop(name).get("cityid").getAsString());
        }

        choose(nearby, nearby.lay_1, 1); // 1000米
        List<String> distances = texts(nearby.listview, R.id.tv_distance);
        // The 1000 m filter must keep some shops and drop others.
        assertTrue(distances.size() > 0 && distances.size() < all.size());
        for (String d : distances) {
            assertTrue(d, metres(d) <= 1000);
        }

        choose(nearby, nearby.lay_1, 3); // 5000米
        // The type filter is applied while the 5000 m distance filter is still set, so both must
        // hold for every row.
        choose(nearby, nearby.lay_2, 1); // 美食
        List<String> food = names(nearby.listview);
        assertTrue(food.size() > 2);
        for (int i = 0; i < food.size(); i++) {
            assertEquals("1", shop(food.get(i)).get("shoptypeid").getAsString());
            assertTrue(metres(texts(nearby.listview, R.id.tv_distance).get(i)) <= 5000);
        }

        choose(nearby, nearby.lay_3, 1); // 人均最低
        assertSorted(names(nearby.listview), n -> shop(n).get("averagefee").getAsDouble());
        choose(nearby, nearby.lay_3, 2); // 好评优先
        // The grade is negated, so a high grade sorts first.
        assertSorted(names(nearby.listview), n -> -shop(n).get("grade").getAsDouble());
        choose(nearby, nearby.lay_3, 3); // 离我最近
        List<String> near = texts(nearby.listview, R.id.tv_distance);
        // The nearest-first check sorts the shown distance texts themselves, read through
        // metres().
        assertSorted(near, NearByTest::metres);
        // Changing the sort must keep the type filter already chosen.
        for (String name : names(nearby.listview)) {
            assertEquals("1", shop(name).get("shoptypeid").getAsString());
        }
    }

    @Test
    public void cityPickerShowsHotAndSortedCitiesSearchesAndReloadsThePickedCity() {
        NearByFragment nearby = nearby();
        main.findViewById(R.id.lay_city).performClick();
        // The city row starts AllRegion for a result, which the test later delivers by hand.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        AllRegion region = Robolectric.buildActivity(AllRegion.class, request).setup().get();
        ListView cities = (ListView) region.findViewById(R.id.listview);
        // The hot city buttons are children of the header lay_item, read in their order on screen.
        LinearLayout hot = (LinearLayout) cities.findViewById(R.id.lay_item);
        List<String> hotNames = new ArrayList<String>();
        for (int i = 0; i < hot.getChildCount(); i++) {
            hotNames.add(((TextView) hot.getChildAt(i).findViewById(R.id.staffname)).getText().toString());
        }
        assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "天津", "重庆", "南京", "杭州", "成都"), hotNames);
        assertEquals(Arrays.asList("广州市", "杭州市", "宁波市", "南京市", "上海市", "苏州市", "深圳市"),
                texts(cities, R.id.staffname));
        // Row 1 is the first city under its letter, so it shows the letter header.
        assertEquals("G", ((TextView) row(cities, 1).findViewById(R.id.catalog)).getText().toString());

        type(cities, R.id.ed_search, "宁");
        cities.findViewById(R.id.lay_search).performClick();
        assertEquals(Arrays.asList("宁波市"), texts(cities, R.id.staffname));
        // While a search is active the lay1 section is hidden, and clearing the search restores
        // both it and the full list of 7.
        assertEquals(View.GONE, cities.findViewById(R.id.lay1).getVisibility());
        type(cities, R.id.ed_search, "");
        cities.findViewById(R.id.lay_search).performClick();
        assertEquals(7, texts(cities, R.id.staffname).size());
        assertEquals(View.VISIBLE, cities.findViewById(R.id.lay1).getVisibility());

        row(cities, 3).performClick(); // 宁波市
        assertTrue(region.isFinishing());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(region).getResultIntent());
        assertEquals("宁波市", nearby.tv_city.getText().toString());
        waitFor(() -> nearby.totalDialog == 0 && nearby.shopList.size() > 0);
        List<String> shops = names(nearby.listview);
        List<String> expected = new ArrayList<String>();
        // Shops are compared as sets, so the check tests which shops are listed and not their
        // order.
        for (JsonObject shop : server().store.where("shops", "cityid", "3502")) {
            expected.add(shop.get("shopname").getAsString());
        }
        assertEquals(new HashSet<String>(expected), new HashSet<String>(shops));
    }
}
