/*
 * Robolectric tests of MainActivity against the StubServer that TestServer starts. They check that
 * launching loads the app settings and the located city, and that each of the six bottom tabs
 * shows its fragment with exactly one tab icon selected. They also check that the version check
 * either toasts or offers an update dialog depending on the server's stored version, and that a
 * second back press finishes the activity. Each test builds a fresh activity and uses waitFor to
 * run the main looper until the asynchronous answers have arrived.
 */
package com.alvatix.youli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alvatix.youli.index.IndexFragment;
import com.alvatix.youli.mine.MineFragment;
import com.alvatix.youli.more.MoreFragment;
import com.alvatix.youli.nearby.NearByFragment;
import com.alvatix.youli.shop.NewShopFragment;
import com.alvatix.youli.specialty.SpecialtyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestServer {

    @Test
    public void startsWithTheHomeTabAndSwitchesTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings arrive asynchronously. The telephone number asserted next comes from the
        // server's data file.
        waitFor(() -> MyApplication.getIntance().getAppList() != null);
        assertEquals("400-800-8888", MyApplication.getIntance().getAppList().getTelphone());
        assertShown(main, IndexFragment.class, R.id.image_1);
        // The city name is set later than the settings, so it is awaited separately.
        waitFor(() -> "杭州市".equals(MyApplication.getIntance().getCityname()));

        // The loop starts on the home tab, visits tabs 2, 5, 6, 3 and 4, and ends on 1. Every
        // click therefore switches away from a different tab, and the last step checks that going
        // home reselects image_1.
        int[][] tabs = { { R.id.layout_2, R.id.image_2 }, { R.id.layout_5, R.id.image_5 },
                { R.id.layout_6, R.id.image_6 }, { R.id.layout_3, R.id.image_3 }, { R.id.layout_4, R.id.image_4 },
                { R.id.layout_1, R.id.image_1 } };
        Class<?>[] fragments = { NearByFragment.class, NewShopFragment.class, SpecialtyFragment.class,
                MineFragment.class, MoreFragment.class, IndexFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i][0]).performClick();
            // A condition that is already true still makes waitFor idle the main looper once,
            // which runs the work the click posted.
            TestServer.waitFor(() -> true);
            assertShown(main, fragments[i], tabs[i][1]);
        }
    }

    private static void assertShown(MainActivity main, Class<?> type, int image) {
        // Fragments are looked up by a tag equal to their class name.
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(type.getName());
        assertNotNull(type.getSimpleName(), shown);
        assertTrue(type.getSimpleName(), shown.isVisible());
        for (int id : new int[] { R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4, R.id.image_5,
                R.id.image_6 }) {
            // Exactly one icon may be selected: the one belonging to the shown tab.
            assertEquals(id == image, main.findViewById(id).isSelected());
        }
    }

    @Test
    public void versionCheckOffersTheNewerVersionOrSaysItIsLatest() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the stored version at its normal value (restored to "1.0" below), launching reports
        // the app as up to date.
        waitFor(() -> ShadowToast.showedToast("已是最新版本"));

        // Raising the stored version makes the next launch see a newer one. The finally block
        // restores it because the server is shared by every test in the JVM.
        server().store.object("appconfig").addProperty("version", "1.1");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog).contains("有新版本，是否更新？"));
        } finally {
            server().store.object("appconfig").addProperty("version", "1.0");
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first back press only warns; the activity stays open.
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press follows at once, well inside two seconds, and finishes the activity on
        // key down alone.
        assertTrue(main.isFinishing());
    }

    private static String texts(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Walks the view tree depth-first and adds every TextView's text, hidden views included, one
     * text per line.
     */
    static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
