/*
 * Test helpers that read the money screens: the list inside a screen's pull-to-refresh layout,
 * each row rendered as its title and fee text, and a button found by its label anywhere in a view
 * tree. Rows are rendered fresh from the adapter each time, so they show the data at the moment of
 * the call.
 */
package com.alvatix.youli.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;

import java.util.ArrayList;
import java.util.List;

/** Reading the money screens in tests: texts, list rows, the next screen, a button by its text. */
final class Screens {
    private Screens() {
    }

    /**
     * Every screen these helpers read keeps its list as the pullable view inside the layout with
     * id refreahview; any other screen fails with a null or a cast error.
     */
    static ListView list(Activity a) {
        return (ListView) ((PullToRefreshLayout) a.findViewById(R.id.refreahview)).getPullableView();
    }

    /** Each list row as "title fee", as the row shows it. */
    static List<String> rows(Activity a) {
        ListView lv = list(a);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = listRow(a, i);
            out.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_fee)).getText());
        }
        return out;
    }

    static View listRow(Activity a, int i) {
        ListView lv = list(a);
        // A null convertView makes the adapter inflate a fresh row, so the result does not depend
        // on rows already shown on screen.
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Searches depth-first, in child order, for a Button whose text equals the label exactly, and
     * returns the first one found, or null if there is none.
     */
    static Button button(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
