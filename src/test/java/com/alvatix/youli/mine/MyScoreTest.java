/*
 * Checks the score screen's two balances, its ledger list and its share popup, using values and
 * ledger rows put into the test server's store. Of the two ledger rows, only the one with type 3
 * and amount 20 is expected to be listed. The share loop opens the popup once per way. The first
 * two ways end with a toast, the last two with no toast, and every way must leave the popup
 * closed.
 */
package com.alvatix.youli.mine;

import static com.alvatix.youli.mine.MeScreens.resumeWithFailedReload;
import static com.alvatix.youli.mine.Screens.rows;
import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyScoreTest extends TestServer {

    @Test
    public void showsVouchersAndTheirLedgerAndEachShareWayEndsAtItsStandIn() throws Exception {
        JsonObject user = newUser("");
        // score 120 is expected in tv_fee2 and onlinescore 30 in tv_fee, each followed by " 元".
        user.addProperty("score", 120);
        user.addProperty("onlinescore", 30);
        server().store.ledger(user, 3, 0, 20, "消费赠送积分");
        server().store.ledger(user, 2, 0, -20, "商家消费-余额支付");
        ActivityController<MyScore> screen = Robolectric.buildActivity(MyScore.class).setup();
        MyScore score = screen.get();
        // Polls until both the balance text and the single ledger row are present, because they
        // arrive asynchronously.
        waitFor(() -> "120 元".equals(text(score, R.id.tv_fee2)) && rows(score).size() == 1);
        assertEquals("30 元", text(score, R.id.tv_fee));
        assertEquals("消费赠送现金券 20", rows(score).get(0));
        // After this helper runs with GetUserFee, the share checks below run on a screen that has
        // been resumed.
        resumeWithFailedReload(screen, Screens.list(score), "GetUserFee");

        int[] ways = {R.id.lay_1, R.id.lay_2, R.id.lay_3, R.id.lay_4};
        String[] toasts = {"您尚未安装微信，请安装之后再分享！", "您尚未安装微信，请安装之后再分享！", null, null};
        for (int i = 0; i < ways.length; i++) {
            // The last toast is cleared before each way, so a null expectation means that way
            // showed no toast at all.
            ShadowToast.reset();
            score.findViewById(R.id.lay_share).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // The way is tapped inside the popup's own content view, and the popup must no longer
            // be showing afterwards.
            popup.getContentView().findViewById(ways[i]).performClick();
            waitFor(() -> true);
            assertFalse(popup.isShowing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
