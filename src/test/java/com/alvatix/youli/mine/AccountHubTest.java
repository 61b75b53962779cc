/*
 * Checks MeAccountActivity for a newly created user: the nickname and phone shown, and which
 * screen each row opens. The user object returned by newUser is changed in place between steps,
 * and the test relies on the screen's pause and resume reload to pick those changes up. Rows ll_1
 * to ll_4 always open their screens. Row ll_5 only opens CooperateProfit once the user has
 * "ispartner" set, and before that it shows a refusal toast and starts nothing.
 */
package com.alvatix.youli.mine;

import static com.alvatix.youli.TestServer.next;
import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.cooperate.CooperateProfit;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountHubTest extends TestServer {

    @Test
    public void showsTheUserAndOpensItsRowsProfitOnlyForAPartner() throws Exception {
        // Later changes to this object are expected to appear on the screen, so the object acts as
        // the user's stored data.
        JsonObject user = newUser("");
        user.addProperty("nickname", "小李");
        ActivityController<MeAccountActivity> c = Robolectric.buildActivity(MeAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeAccountActivity.class)).setup();
        MeAccountActivity hub = c.get();
        // The nickname is set after the user is created, so seeing it proves the screen loaded
        // from the server.
        waitFor(() -> "小李".equals(text(hub, R.id.tv_name)));
        assertEquals(user.get("phone").getAsString(), text(hub, R.id.tv_phone));
        // The level icon stays hidden while the user is not a partner.
        assertEquals(View.GONE, hub.findViewById(R.id.iv_level).getVisibility());

        // rows and screens are paired by index: clicking rows[i] must start screens[i].
        int[] rows = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4};
        Class<?>[] screens = {MineShareCoin.class, MineWallet.class, MyScore.class, MineCoupon.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            next(hub, screens[i]);
        }
        hub.findViewById(R.id.ll_5).performClick();
        waitForToast("您还不是合伙人，无法查看");
        // A null next activity shows the refused click started nothing.
        assertNull(shadowOf(hub).getNextStartedActivity());

        user.addProperty("ispartner", "1");
        // Pausing and resuming is what makes the screen reload the changed user, after which the
        // level icon turns visible.
        c.pause().resume();
        waitFor(() -> hub.findViewById(R.id.iv_level).getVisibility() == View.VISIBLE);
        hub.findViewById(R.id.ll_5).performClick();
        next(hub, CooperateProfit.class);
    }
}
