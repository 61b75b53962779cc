/*
 * Robolectric tests for the settings screen and the more tab. Both screens get the same checks for
 * the service phone, the three configured pages, feedback and cache clearing, through
 * callsAndPages and clearsTheCache. The version check is tested with the server's appconfig
 * version set equal to the app's and then raised above it, with the raised value undone in a
 * finally block. The feedback screen is shown to send a logged-out user to login, and to store the
 * text once a user exists.
 */
package com.alvatix.youli.more;

import static com.alvatix.youli.mine.MeScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alvatix.dialoglib.MyDialog;
import com.alvatix.youli.MainActivity;
import com.alvatix.youli.MyApplication;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.mine.setting.SettingActivity;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and the more tab: version check, service phone, the configured pages, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestServer {
    /**
     * PAGES and SHOWN are parallel: row PAGES[i] must open the title SHOWN[i][0] at the server
     * page SHOWN[i][1], so both arrays must keep the same order.
     */
    private static final int[] PAGES = {R.id.lay_instructions, R.id.lay_rule, R.id.lay_about};
    private static final String[][] SHOWN = {{"使用说明", "instructions"}, {"现金券规则", "integralrule"},
        {"关于我们", "aboutus"}};

    /** The service phone and the three pages (title and configured address) of a settings-like screen. */
    private static void callsAndPages(Activity host, View screen) {
        screen.findViewById(R.id.lay_call).performClick();
        // The phone row only opens the dialer with the number through ACTION_DIAL, and never
        // places a call itself.
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-8888", dial.getDataString());
        for (int i = 0; i < PAGES.length; i++) {
            screen.findViewById(PAGES[i]).performClick();
            Intent page = next(host, WebViewActivity.class);
            assertEquals(SHOWN[i][0], page.getStringExtra("title"));
            // Each page address is built from the server base, so the pages are served by the test
            // server.
            assertEquals(server().base() + "/page/" + SHOWN[i][1], page.getStringExtra("url"));
        }
        screen.findViewById(R.id.lay_suggest).performClick();
        next(host, SuggestActivity.class);
    }

    @Test
    public void settingsSaysUpToDateCallsAndOpensThePages() {
        // The application's app list must be loaded before the screen opens. Tapping the version
        // then reports the app as up to date, because the server's version equals the shown 1.0.
        waitFor(() -> MyApplication.getIntance().getAppList() != null);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("版本号1.0", text(settings, R.id.tv_version));
        settings.findViewById(R.id.tv_version).performClick();
        waitForToast("已是最新版本");
        callsAndPages(settings, settings.getWindow().getDecorView());
    }

    /** Puts a file in each cache folder of the app, confirms 清除 of the screen's clear-cache row: both are gone. */
    private static void clearsTheCache(View screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One file goes in the internal cache and one in the external cache, so both folders must
        // be emptied.
        File[] files = {new File(app.getCacheDir(), "image.png"), new File(app.getExternalCacheDir(), "photo.jpg")};
        for (File file : files) {
            assertTrue(file.createNewFile());
        }
        screen.findViewById(R.id.lay_clear).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清除"));
        for (File file : files) {
            assertFalse(file.exists());
        }
    }

    @Test
    public void settingsAndTheMoreTabClearTheCache() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clearsTheCache(settings.getWindow().getDecorView());
        // The same clearing is checked on the more tab, opened through the main screen's fourth
        // tab.
        clearsTheCache(tab(openTab(R.id.layout_4), MoreFragment.class));
    }

    @Test
    public void moreTabOffersANewerVersionCallsAndOpensThePages() {
        MainActivity main = openTab(R.id.layout_4);
        waitFor(() -> ShadowToast.showedToast("已是最新版本")); // the start's own check is answered
        waitFor(() -> MyApplication.getIntance().getAppList() != null);
        View more = tab(main, MoreFragment.class);
        // Raising the stored version to 1.1 makes the next check find an update. The finally block
        // puts 1.0 back even if the dialog never appears.
        JsonObject config = server().store.object("appconfig");
        config.addProperty("version", "1.1");
        try {
            more.findViewById(R.id.tv_version).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        } finally {
            config.addProperty("version", "1.0");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must show the update question, and cancelling it must close the dialog
        // without doing anything else.
        assertTrue(clickText(dialog.getWindow().getDecorView(), "有新版本，是否更新？"));
        assertTrue(clickText(dialog.getWindow().getDecorView(), "取消"));
        assertFalse(dialog.isShowing());
        callsAndPages(main, more);
    }

    @Test
    public void feedbackNeedsTextAndALoginThenIsStored() throws Exception {
        // A userid of "-1" marks the app as logged out, the same value that logout writes.
        MySharedPreference.save("userid", "-1", RuntimeEnvironment.getApplication());
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        suggest.findViewById(R.id.btn).performClick();
        waitForToast("请输入您的意见或建议");
        type(suggest.getWindow().getDecorView(), R.id.ed_content, "希望多些商家");
        suggest.findViewById(R.id.btn).performClick();
        // Non-empty feedback with no logged-in user is sent to LoginActivity instead of the
        // server.
        next(suggest, LoginActivity.class);

        // Creating a user lets the same screen submit on the next tap, with no need to reopen it.
        JsonObject user = newUser("");
        suggest.findViewById(R.id.btn).performClick();
        waitForToast("提交成功");
        assertTrue(suggest.isFinishing());
        // The stored feedback is found by the new user's id, which proves that the submission
        // carried the login.
        JsonObject stored = server().store.find("feedbacks", "userid", user.get("id").getAsString());
        assertEquals("希望多些商家", stored.get("content").getAsString());
    }
}
