/*
 * Helpers for reading rows out of a shop-screen ListView and finding the store row behind a shown
 * shop. texts walks the list's adapter positions after the header views and reads one TextView
 * from each row that TestServer.row returns. names applies that to the row's name view, and shop
 * maps such a name back to the "shops" table.
 */
package com.alvatix.youli.index;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** What the shop screens' lists show, and the pull gestures, for the home/nearby tests. */
public class ShopLists {

    /** The text of view id in every data row of the list (headers left out). */
    public static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        // Positions start at getHeaderViewsCount(), so i is an adapter position that counts the
        // headers. A list with two headers and five items reads positions 2 to 6.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // The cast and the getText call need every row to contain a TextView with this id; a
            // row without one throws here.
            out.add(((TextView) TestServer.row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    public static List<String> names(ListView list) {
        return texts(list, R.id.tv_name);
    }

    /** The store's shop row of a shown name. */
    public static JsonObject shop(String name) {
        // Looks up by the "shopname" column, so the name must be the same as the one stored.
        return TestServer.get().store.find("shops", "shopname", name);
    }

}
