/*
 * Drives the home tab of MainActivity and the screens it opens against the TestServer data: the
 * located city, shop types and recommended shops, one type's shops page by page, the full
 * recommended list with distances, headlines with a failed and then a retried page, and the red
 * packet. home() sets the shared main field that next() reads, so next() works only after home().
 * Expected shops are collected from server().store where the test can, so they follow the seeded
 * data.
 */
package com.alvatix.youli.index;

import static com.alvatix.youli.index.ShopLists.names;
import static com.alvatix.youli.TestServer.pull;
import static com.alvatix.youli.TestServer.row;
import static com.alvatix.youli.index.ShopLists.shop;
import static com.alvatix.youli.index.ShopLists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.more.WebViewActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestServer {

    /**
     * Set by home(); next() takes the started activity from it.
     */
    private MainActivity main;

    /** The home tab as the app opens it, once the located city's recommended shops are in. */
    private IndexFragment home() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment is found under the tag of its class name.
        IndexFragment home = (IndexFragment) main.getSupportFragmentManager()
                .findFragmentByTag(IndexFragment.class.getName());
        // The tests treat row 1 as the first shop (it opens shops.get(0)), so a count above 1
        // means shops have arrived; the types must be in too.
        waitFor(() -> home.listview.getAdapter().getCount() > 1 && home.typeAdapter.getCount() > 0);
        return home;
    }

    /**
     * Checks the started class, then builds that activity with the same intent so its extras reach
     * it.
     */
    private <T extends android.app.Activity> T next(Class<T> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void homeShowsTheCityTypesAndRecommendedShopsAndOpensAShopOnlyLoggedIn() throws Exception {
        IndexFragment home = home();
        assertEquals("杭州市", home.tv_city.getText().toString());
        GridView grid = home.gridview;
        List<String> types = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            types.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText()
                    .toString());
        }
        // The grid starts with "全部" followed by the four shop types.
        assertEquals(Arrays.asList("全部", "美食", "休闲娱乐", "丽人", "酒店"), types);
        List<String> shops = names(home.listview);
        assertEquals(5, shops.size());
        for (String name : shops) {
            // Every listed shop must be recommended and in city 3501, the located city.
            assertEquals("1", shop(name).get("isrecommend").getAsString());
            assertEquals("3501", shop(name).get("cityid").getAsString());
        }
        // Before login a shop row opens LoginActivity; after loginAs the same row opens
        // MerchantDetail with the first shop's shopid.
        row(home.listview, 1).performClick();
        next(LoginActivity.class);

        loginAs("13800000000", "123456");
        row(home.listview, 1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(shop(shops.get(0)).get("shopid").getAsString(), detail.getStringExtra("shopid"));
    }

    @Test
    public void aHomeTypeListsOnlyItsShopsInTheCityPageByPage() {
        IndexFragment home = home();
        // Position 1 is 美食, the second type in the grid.
        home.gridview.performItemClick(null, 1, 0); // 美食
        ProductListActivity list = next(ProductListActivity.class);
        ListView rows = list.listview;
        // The first page holds ten rows; the pull then adds the next page.
        waitFor(() -> rows.getAdapter().getCount() == 10);
        assertEquals("美食", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        pull(list.refreahview, true);
        waitFor(() -> rows.getAdapter().getCount() > 10);
        Set<String> expected = new HashSet<String>();
        // Expected names are the store's shops in city 3501 with shoptypeid "1"; comparing the
        // sizes as well as the sets catches a shop listed twice.
        for (JsonObject shop : server().store.where("shops", "cityid", "3501")) {
            if ("1".equals(shop.get("shoptypeid").getAsString())) {
                expected.add(shop.get("shopname").getAsString());
            }
        }
        List<String> names = names(rows);
        assertEquals(expected.size(), names.size());
        assertEquals(expected, new HashSet<String>(names));
    }

    @Test
    public void moreRecommendedShowsOnlyTheCitysRecommendedShopsWithDistances() {
        home();
        main.findViewById(R.id.home_tv_more).performClick();
        RecommendShop recommend = next(RecommendShop.class);
        waitFor(() -> recommend.listview.getAdapter().getCount() > 0);
        List<String> names = names(recommend.listview);
        assertEquals(Arrays.asList("西湖醋鱼馆", "星光KTV", "湖滨大酒店", "丝悦SPA", "外婆家"), names);
        List<String> distances = texts(recommend.listview, R.id.tv_distance);
        // The first and last rows show their distances as "300m" and "1.8km".
        assertEquals("300m", distances.get(0));
        assertEquals("1.8km", distances.get(4));
    }

    @Test
    public void headlinesListNewestFirstAndLoadTheNextPage() {
        home();
        main.findViewById(R.id.home_lay_headlines).performClick();
        YouLiHeadlines news = next(YouLiHeadlines.class);
        waitFor(() -> news.listview.getAdapter().getCount() == 10);
        assertEquals("年终感恩回馈季", texts(news.listview, R.id.tv_title).get(0));
        // failNext makes the next GetInformationList request fail, so the first pull only shows
        // the busy toast and the second pull brings in rows 11 and 12.
        server().failNext.add("GetInformationList");
        pull(news.refreahview, true);
        waitForToast("服务器繁忙");
        pull(news.refreahview, true);
        waitFor(() -> news.listview.getAdapter().getCount() == 12);
        assertEquals("友利商家联盟正式上线", texts(news.listview, R.id.tv_title).get(11));
        row(news.listview, 0).performClick();
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The first headline opens WebViewActivity with the server's integral rule page.
        assertEquals(get().base() + "/page/integralrule", page.getStringExtra("url"));
    }

    @Test
    public void redPacketNeedsLoginThenCreditsTheWaitingPacketOnce() throws Exception {
        home();
        main.findViewById(R.id.home_lay_red).performClick();
        RedPacket red = next(RedPacket.class);
        red.findViewById(R.id.tv_open).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(red).getNextStartedActivity().getComponent().getClassName());

        // The user is created after the packet screen opened, and the packet with status "0" is
        // waiting for them.
        JsonObject user = newUser("");
        JsonObject packet = new JsonObject();
        packet.addProperty("userid", user.get("id").getAsString());
        packet.addProperty("fee", 5);
        packet.addProperty("status", "0");
        server().store.insert("redpackets", packet);
        red.findViewById(R.id.tv_open).performClick();
        waitForToast("恭喜您获得5.00元红包，已存入余额");
        assertTrue(red.isFinishing());
        // The 5.00 packet is added to the balance and written as a single fees row.
        assertEquals(5.0, user.get("remainfee").getAsDouble(), 0.001);
        assertEquals(1, server().store.where("fees", "userid", user.get("id").getAsString()).size());

        // A fresh screen finds no packet left to open, stays open, and the balance stays at 5.
        RedPacket again = Robolectric.buildActivity(RedPacket.class).setup().get();
        again.findViewById(R.id.tv_open).performClick();
        waitForToast("暂无可领取的红包");
        assertFalse(again.isFinishing());
        assertEquals(5.0, user.get("remainfee").getAsDouble(), 0.001);
    }
}
