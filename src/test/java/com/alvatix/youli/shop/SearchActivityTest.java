/*
 * Exercises SearchActivity. An empty search is refused with a toast. A keyword search must list
 * exactly the store's products whose names contain the keyword, in store order. Opening a result
 * saves it to the history preference, and the history view is checked only after a pause and
 * resume of the controller. The history starts as "[]" and must be "[]" again after clearing.
 */
package com.alvatix.youli.shop;

import static com.alvatix.youli.shop.MallKit.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.Store;
import com.alvatix.youli.specialty.SpecialtyDetail;
import com.alvatix.youli.utils.MySharedPreference;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends TestServer {

    @Test
    public void searchListsMatchesAndKeepsEachOpenedProductOnceInTheHistory() {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = c.get();
        // Starts the history empty, so that the one-entry check below counts only this test's
        // taps.
        MySharedPreference.save("history", "[]", search);
        search.findViewById(R.id.set).performClick();
        waitForToast("请输入");

        // Typing "茶" into ed_content makes the same set tap run a real search instead of the
        // empty-search refusal above.
        type(search.getWindow().getDecorView(), R.id.ed_content, "茶");
        search.findViewById(R.id.set).performClick();
        ListView list = (ListView) search.refreahview.getPullableView();
        // The expected names are taken from the store in its own order, so the search must match
        // on part of productname and keep that order.
        List<String> expected = server().store.rows("mallproducts").stream().map(p -> Store.text(p, "productname"))
                .filter(n -> n.contains("茶")).collect(Collectors.toList());
        waitFor(() -> names(list).size() == expected.size());
        assertEquals(expected, names(list));

        // opening a result twice keeps it once in the history; returning shows it
        list.getAdapter().getView(0, null, list).findViewById(R.id.lay1).performClick();
        assertEquals(SpecialtyDetail.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        list.getAdapter().getView(0, null, list).findViewById(R.id.lay1).performClick();
        c.pause().resume();
        LinearLayout history = search.text;
        // Two openings of one product must leave one entry, so the history holds each product only
        // once.
        assertEquals(1, history.getChildCount());
        assertEquals(expected.get(0), TestServer.text(history.getChildAt(0), R.id.type));

        // Clearing must empty both the view and the stored preference.
        search.findViewById(R.id.clear).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals("[]", MySharedPreference.get("history", "", search));
    }
}
