/*
 * Opens the mall tab of MainActivity as a logged-out user. It checks that the tab draws one floor
 * per mallfloors row and one gallery page per mallads row in the test server's store. It then
 * follows the tab's links. A type cell starts GoodsList with that type's producttype and title. A
 * product ad and a floor banner start SpecialtyDetail, and a link ad opens a URL under the
 * server's base. The cart button leads to login until loginAs has run, and to ShoppingCart after
 * that.
 */
package com.alvatix.youli.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.specialty.SpecialtyDetail;
import com.alvatix.youli.utils.MyPagerGalleryView;
import com.alvatix.youli.utils.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewShopFragmentTest extends TestServer {

    @Test
    public void mallTabShowsAdsAndFloorsAndOpensTypesProductsAndTheCart() throws Exception {
        // Saving -1 as userid is the logged-out state, which the first cart tap below relies on.
        MySharedPreference.save("userid", "-1", RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // layout_5 switches to the mall tab. The fragment's tag is waited for instead of read at
        // once, because the tab may not be added yet.
        main.findViewById(R.id.layout_5).performClick();
        String name = NewShopFragment.class.getName();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(name) != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag(name).getView();
        LinearLayout floors = (LinearLayout) tab.findViewById(R.id.lay_item);
        MyPagerGalleryView gallery = (MyPagerGalleryView) tab.findViewById(R.id.gallery);
        // The floor count is tied to the store's row count and not to a fixed number, so changing
        // the seed data does not break the test.
        waitFor(() -> floors.getChildCount() == server().store.rows("mallfloors").size() && gallery.getAdapter() != null);
        assertEquals(server().store.rows("mallads").size(), gallery.getAdapter().getCount());

        // the first floor: its types two to a row; a type opens its goods
        ListView types = (ListView) floors.getChildAt(0).findViewById(R.id.listview1);
        // Each row of the types list pairs two types: tv_type11 on the left and tv_type31 on the
        // right.
        View row = types.getAdapter().getView(0, null, types);
        assertEquals("女装男装", TestServer.text(row, R.id.tv_type11) + TestServer.text(row, R.id.tv_type31));
        // iv_41 belongs to the right-hand type, so the intent must carry the second type, 602 男装.
        row.findViewById(R.id.iv_41).performClick();
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsList.class.getName() + " 602 男装", goods.getComponent().getClassName() + " "
                + goods.getStringExtra("producttype") + " " + goods.getStringExtra("title"));

        // an ad and a floor banner of product type open that product; a link ad opens the browser
        gallery.performItemClick(null, 0, 0);
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialtyDetail.class.getName() + "601", ad.getComponent().getClassName() + ad.getStringExtra("id"));
        gallery.performItemClick(null, 1, 1);
        // The link is checked against server().base(), so the test holds whatever base the test
        // server reports.
        assertEquals(server().base() + "/page/mallactivity", shadowOf(main).getNextStartedActivity().getDataString());
        // iv2 is the first floor's banner, and it opens product 604.
        floors.getChildAt(0).findViewById(R.id.iv2).performClick();
        assertEquals("604", shadowOf(main).getNextStartedActivity().getStringExtra("id"));

        // the cart: logged out the login screen, logged in the cart
        tab.findViewById(R.id.lay_cart).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        loginAs("13800000000", "123456");
        tab.findViewById(R.id.lay_cart).performClick();
        assertEquals(ShoppingCart.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
