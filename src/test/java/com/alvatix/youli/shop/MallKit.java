/*
 * Shared helpers for the mall tests. They read product names out of the two-column grid adapters,
 * make a cart line through the test server's AddUserMallProudctCart call, and write an address row
 * straight into the store. addToCart needs a logged-in user, because it uses the saved userid
 * preference as the token. Both store helpers go through TestServer.get(), so they only work while
 * a test server is running.
 */
package com.alvatix.youli.shop;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.Store;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the mall tests. */
public class MallKit {

    /** The names of a two-column product grid (item_specialty rows), in order. */
    public static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        // Each adapter position is one grid row with up to two products, so there can be up to
        // twice getCount() names.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView inflates and binds a new row, so the names come from the
            // adapter's current data and not from a reused view.
            View row = list.getAdapter().getView(i, null, list);
            out.add(TestServer.text(row, R.id.tv_name1));
            // A hidden right-hand cell marks an odd last product. For example, five products give
            // three rows and five names, not six.
            if (row.findViewById(R.id.lay2).getVisibility() == View.VISIBLE) {
                out.add(TestServer.text(row, R.id.tv_name2));
            }
        }
        return out;
    }

    /** Puts count of one colour x model into the logged-in user's cart (through the stand-in); the line's cartid. */
    public static String addToCart(String priceid, int count) throws Exception {
        Map<String, Object> f = new HashMap<String, Object>();
        // The saved userid is sent as the login token. The tests save -1 there for a logged-out
        // user.
        f.put("logintoken", MySharedPreference.get("userid", "-1", RuntimeEnvironment.getApplication()));
        f.put("priceid", priceid);
        f.put("bookcount", count + "");
        TestServer.call("AddUserMallProudctCart", f);
        // Turns the token back into the user's id so that the store's cart rows can be filtered by
        // userid.
        String user = Store.text(TestServer.get().store.userByToken((String) f.get("logintoken")), "id");
        for (JsonObject c : TestServer.get().store.where("mallcarts", "userid", user)) {
            // The first of this user's lines with the requested priceid decides which cartid is
            // returned.
            if (Store.text(c, "priceid").equals(priceid)) {
                return Store.text(c, "cartid");
            }
        }
        // Reached when the call left no line with this priceid for the user, and it fails the
        // calling test.
        throw new AssertionError("no cart line");
    }

    /** Gives the user an address in Hangzhou and answers its addressid. */
    public static String address(JsonObject user, String linkman, String isdefault) {
        // The id is taken from nextId before the insert, so the id returned is the one stored in
        // the row.
        String id = String.valueOf(TestServer.get().store.nextId("addresses", "addressid"));
        // The JSON uses single quotes and unquoted keys, which JsonParser.parseString accepts
        // because it parses leniently. linkman is pasted in as it is, so it must not contain a
        // single quote.
        TestServer.get().store.insert("addresses", JsonParser.parseString("{addressid:'" + id + "',userid:'"
                + Store.text(user, "id") + "',linkman:'" + linkman + "',linkmanphone:'13700000000',provinceid:'35',"
                + "provincename:'浙江省',cityid:'3501',cityname:'杭州市',regionid:'350102',regionname:'西湖区',"
                + "address:'文一路1号',isdefault:'" + isdefault + "'}").getAsJsonObject());
        return id;
    }
}
