/*
 * Drives the me tab of MainActivity under Robolectric against the server that TestServer provides,
 * and checks what the tab shows and which screen each tap starts. The login state comes from the
 * stored "userid" preference. The value "-1" shows the login panel, a token from newUser loads the
 * profile, and a token the server does not know forces a logout. ROWS and SCREENS are paired by
 * index, so each row click is followed by next(), which checks the activity started. The last
 * tests leave the tab for the footprint, account and coupon screens. They feed step-sensor events
 * and store rows, and reload the coupon list through pause and resume.
 */
package com.alvatix.youli.mine;

import static com.alvatix.youli.mine.MeScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.cooperate.ApplyCooperate;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.login.RegistActivity;
import com.alvatix.youli.mine.info.MineInfor;
import com.alvatix.youli.mine.setting.SettingActivity;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** The me tab: rows, user data, QR code, stale login, step count, footprints and coupons. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends TestServer {
    /**
     * These are the row ids in the same order as their screens in SCREENS. lay_12 comes before
     * lay_11, so position 10 pairs with RewardRecord and position 11 with ApplyCooperate. Both
     * arrays must keep the same length and order, because the logged-in test indexes them
     * together.
     */
    private static final int[] ROWS = {R.id.lay_1, R.id.lay_2, R.id.lay_3, R.id.lay_4, R.id.lay_5, R.id.lay_6,
        R.id.lay_7, R.id.lay_8, R.id.lay_9, R.id.lay_10, R.id.lay_12, R.id.lay_11};
    /**
     * This holds the activity each entry of ROWS is expected to start, at the same index.
     */
    private static final Class<?>[] SCREENS = {MineShareCoin.class, MineInvitation.class, MineWallet.class,
        ScoreIncrement.class, MineOrder.class, MineCoupon.class, MineMessage.class, MineBinding.class,
        MineConcern.class, MeAccountActivity.class, RewardRecord.class, ApplyCooperate.class};

    @Test
    public void loggedOutEveryRowOpensLogin() {
        // The tab reads a stored userid of "-1" as logged out, so every row below must redirect to
        // LoginActivity instead of opening its own screen.
        MySharedPreference.save("userid", "-1", RuntimeEnvironment.getApplication());
        MainActivity main = openTab(R.id.layout_3);
        View me = tab(main, MineFragment.class);
        assertEquals(View.VISIBLE, me.findViewById(R.id.lay_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.lay_info).getVisibility());
        // next() is asserted after every single click, so one row that skipped the login redirect
        // fails here, not only the last row.
        for (int id : ROWS) {
            me.findViewById(id).performClick();
            next(main, LoginActivity.class);
        }
        me.findViewById(R.id.tv_login).performClick();
        next(main, LoginActivity.class);
        me.findViewById(R.id.tv_regist).performClick();
        next(main, RegistActivity.class);
    }

    @Test
    public void loggedInShowsTheUserItsQrCodeAndOpensEachScreen() throws Exception {
        // The nickname is set before the tab is opened, so the profile the tab loads is expected
        // to show it.
        JsonObject user = newUser("");
        user.addProperty("nickname", "小明");
        MainActivity main = openTab(R.id.layout_3);
        View me = tab(main, MineFragment.class);
        // The profile arrives asynchronously, so the test polls until the name is shown before it
        // checks the phone and the QR drawable.
        waitFor(() -> "小明".equals(text(me, R.id.tv_name)));
        assertEquals(user.get("phone").getAsString(), text(me, R.id.tv_phone));
        assertNotNull(((ImageView) me.findViewById(R.id.my_code)).getDrawable());
        for (int i = 0; i < ROWS.length; i++) {
            me.findViewById(ROWS[i]).performClick();
            next(main, SCREENS[i]);
        }
        me.findViewById(R.id.lay_info).performClick();
        next(main, MineInfor.class);
        me.findViewById(R.id.lay_set).performClick();
        next(main, SettingActivity.class);

        // Tapping the QR image opens a popup with the name and a code image. iv_cancel must
        // dismiss it, which is checked through the latest popup window recorded by the application
        // shadow.
        me.findViewById(R.id.my_code).performClick();
        View code = popup();
        assertEquals("小明", text(code, R.id.tv));
        assertNotNull(((ImageView) code.findViewById(R.id.iv_code)).getDrawable());
        code.findViewById(R.id.iv_cancel).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOut() {
        // For an unknown token the tab must show the expired-login toast, open LoginActivity and
        // write "-1" back as the stored userid.
        MySharedPreference.save("userid", "forgotten-token", RuntimeEnvironment.getApplication());
        MainActivity main = openTab(R.id.layout_3);
        waitFor(() -> ShadowToast.showedToast("登录已失效，请重新登录"));
        next(main, LoginActivity.class);
        assertEquals("-1", MySharedPreference.get("userid", "", main));
    }

    @Test
    public void stepSensorCountIsShownAndFootprintsLeadToTheAccount() throws Exception {
        newUser("");
        MainActivity main = openTab(R.id.layout_3);
        View me = tab(main, MineFragment.class);
        // TYPE_STEP_COUNTER reports a running total. Totals of 5000, 5007 and 5012 are sent, and
        // the tab must show the difference from the first reading: 5012 - 5000 = 12.
        Sensor counter = sensors().getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        for (float total : new float[] {5000, 5007, 5012}) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(counter).setValues(new float[] {total}).setTimestamp(1).build());
        }
        // Idling the main looper lets the posted display update run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", text(me, R.id.foot));

        me.findViewById(R.id.ll_foot_count).performClick();
        FootCountActivity foot = open(main, FootCountActivity.class);
        ListView rows = list(foot, R.id.refreahview);
        // performClick returns true only when a click listener ran, so the first footprint row
        // must be wired, and it must lead to MeAccountActivity.
        assertTrue(row(rows, 0).performClick());
        next(foot, MeAccountActivity.class);
    }

    @Test
    public void couponsShowTheirStates() throws Exception {
        JsonObject user = newUser("");
        String[] states = {"待激活", "已激活", "已过期", "已使用"};
        // This adds four coupons with status s from 1 to 4, fee s+"0" and threshold s+"00". Row i
        // should therefore show fee (i+1)+"0", the threshold text with (i+1)+"00", and states[i];
        // for example, row 0 shows "10" and "100".
        for (int s = 1; s <= 4; s++) {
            rowOf(user, "usercoupons", "usercouponsid", "88" + s, "couponsfee", s + "0", "usefee", s + "00",
                    "couponsstatus", String.valueOf(s));
        }
        // The coupon list is reached through the account screen's ll_4 entry. Opened this way, its
        // lay_bottom bar is expected to stay GONE.
        MeAccountActivity account = Robolectric.buildActivity(MeAccountActivity.class).setup().get();
        account.findViewById(R.id.ll_4).performClick();
        MineCoupon coupons = open(account, MineCoupon.class);
        ListView rows = list(coupons, R.id.refreahview);
        waitFor(() -> rows.getAdapter().getCount() == 4);
        assertEquals(View.GONE, coupons.findViewById(R.id.lay_bottom).getVisibility());
        for (int i = 0; i < 4; i++) {
            View r = row(rows, i);
            assertEquals((i + 1) + "0", text(r, R.id.tv_fee));
            assertEquals("消费满" + (i + 1) + "00元可用", text(r, R.id.tv_usefee));
            assertEquals(states[i], text(r, R.id.tv_couponsstatus));
        }
    }

    @Test
    public void aCouponPickedToPayIsDroppedWhenTheListReloads() throws Exception {
        JsonObject user = newUser("");
        // Two usable coupons (status 2) are added. The second is kept in spent so it can be
        // deleted from the store later.
        rowOf(user, "usercoupons", "usercouponsid", "891", "couponsfee", "10", "usefee", "100", "couponsstatus", "2");
        JsonObject spent = rowOf(user, "usercoupons", "usercouponsid", "892", "couponsfee", "20", "usefee", "200",
                "couponsstatus", "2");
        // from=1 with fee "300" opens the list for picking a coupon to pay 300, which meets both
        // thresholds, 100 and 200.
        ActivityController<MineCoupon> screen = Robolectric.buildActivity(MineCoupon.class,
                new Intent().putExtra("from", 1).putExtra("fee", "300")).setup();
        MineCoupon coupons = screen.get();
        ListView rows = list(coupons, R.id.refreahview);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // Picking row 1, the 20 coupon, switches the summary line to use that coupon.
        row(rows, 1).performClick();
        assertEquals("使用一张20元优惠券", coupons.tv_fee.getText().toString());

        // A reload that fails on GetUserCoupons comes first. The picked coupon is deleted only
        // after it, so the later successful reload is the one that must drop the coupon.
        resumeWithFailedReload(screen, rows, "GetUserCoupons");
        server().store.delete("usercoupons", spent); // spent meanwhile on another order
        // Pause then resume makes the list reload. Once the list holds one row, the picked coupon
        // is gone and the summary falls back to the prompt text.
        screen.pause().resume();
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("请选择优惠券", coupons.tv_fee.getText().toString());
        // With no coupon picked, the pay button only shows a toast, and the screen must stay open.
        coupons.findViewById(R.id.btn).performClick();
        waitForToast("请选择红包");
        assertFalse(coupons.isFinishing());
    }
}
