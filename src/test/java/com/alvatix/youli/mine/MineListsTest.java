/*
 * Tests for the message list, followed shops, invitations and the sign-in calendar. Each test
 * builds the rows for a new user in the server store with rowOf, opens its screen, and waits for
 * the list or text to match. resumeWithFailedReload then checks that a failed reload on resume
 * clears the old rows. Row clicks are followed into the screens they start, and deleting a message
 * must also remove its row from the store. The calendar test creates sign-in dates relative to the
 * current month so that its counts hold whenever it runs.
 */
package com.alvatix.youli.mine;

import static com.alvatix.youli.mine.MeScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.index.MerchantDetail;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Messages, followed shops, invitations and the sign-in calendar. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest extends TestServer {

    @Test
    public void messagesByTabOpenTheirDetailAndLongPressDeletes() throws Exception {
        JsonObject user = newUser("");
        // One notice for each noticetype, 0 and 1, so each of the two tabs has exactly one row.
        rowOf(user, "notices", "noticeid", "890", "noticetype", "0", "title", "积分到账", "content", "获得5积分",
                "createtime", "2026-02-01 10:00:00");
        rowOf(user, "notices", "noticeid", "891", "noticetype", "1", "title", "发货通知",
                "content", "订单已发货", "createtime", "2026-02-02 10:00:00");
        ActivityController<MineMessage> screen = Robolectric.buildActivity(MineMessage.class).setup();
        MineMessage messages = screen.get();
        ListView rows = list(messages, R.id.refreahview);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The expected title on the first tab differs from the stored title of the type-0 notice.
        assertEquals("现金券到账", text(row(rows, 0), R.id.tv_title));
        resumeWithFailedReload(screen, rows, "GetUserNotice");

        // lay2 switches to the type-1 tab; the type-1 title in the wait proves the list reloaded.
        messages.findViewById(R.id.lay2).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 1 && text(row(rows, 0), R.id.tv_title).equals("发货通知"));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.view2).getVisibility());
        View first = row(rows, 0);
        assertEquals("2026-02-02 10:00:00", text(first, R.id.tv_time));
        first.performClick();
        Intent toDetail = next(messages, MessageDetail.class);
        // The detail is opened by the notice's noticeid, not by its position in the list.
        assertEquals("891", toDetail.getStringExtra("id"));
        MessageDetail detail = Robolectric.buildActivity(MessageDetail.class, toDetail).setup().get();
        waitFor(() -> text(detail, R.id.tv_content).equals("订单已发货"));
        assertEquals("发货通知", text(detail, R.id.tv_title));

        // performLongClick returns true only if a long-click handler took the press, which opens
        // the confirm dialog.
        assertTrue(first.performLongClick());
        // The dialog's buttons have no ids, so the confirm button is found by its text.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        waitForToast("删除成功");
        assertEquals(0, rows.getAdapter().getCount());
        assertNull(server().store.find("notices", "noticeid", "891"));
    }

    @Test
    public void followedShopsAreListedAndOpenTheShop() throws Exception {
        JsonObject user = newUser("");
        // Only the shop id is stored with the follow; the name, phone and address checked below
        // must come from shop 800's own data.
        rowOf(user, "favoriteshops", "shopid", "800", "createtime", "2026-02-01 10:00:00");
        MineConcern follows = Robolectric.buildActivity(MineConcern.class).setup().get();
        ListView rows = list(follows, R.id.refreahview);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View shop = row(rows, 0);
        assertEquals("友利小馆", text(shop, R.id.tv_name));
        assertEquals("电话：0571-88880800", text(shop, R.id.tv_phone));
        assertEquals("杭州市西湖区文三路200号", text(shop, R.id.tv_address));
        shop.performClick();
        assertEquals("800", next(follows, MerchantDetail.class).getStringExtra("shopid"));
    }

    @Test
    public void aUserRegisteredWithMyCodeIsListedAndCounted() throws Exception {
        JsonObject me = newUser("");
        String code = me.get("invitationcode").getAsString();
        // Only this second user registers with the first user's code; the third, with no code,
        // must not be counted.
        newUser(code).addProperty("nickname", "小友");
        newUser("");
        // Logs back in as the inviting user, so the screen loads that user's invitations.
        loginAs(me.get("phone").getAsString(), "pw1234");
        ActivityController<MineInvitation> screen = Robolectric.buildActivity(MineInvitation.class).setup();
        MineInvitation invitations = screen.get();
        ListView rows = list(invitations, R.id.refreahview);
        // The count text and the single row must both match before the rows are checked.
        waitFor(() -> text(invitations, R.id.tv_num).equals("1位") && rows.getAdapter().getCount() == 1);
        assertEquals("小友", text(row(rows, 0), R.id.tv_name));
        resumeWithFailedReload(screen, rows, "GetUserInvitation");
        // The invitation code text is checked after the failed reload, so it must survive that
        // reload.
        waitFor(() -> text(invitations, R.id.tv_fee).equals("我的邀请码：" + code));
        assertNotNull(((ImageView) invitations.findViewById(R.id.my_code)).getDrawable());
        invitations.findViewById(R.id.my_code).performClick();
        // Clicking the code image opens a popup that shows the code image again.
        assertNotNull(((ImageView) popup().findViewById(R.id.iv_code)).getDrawable());
    }

    @Test
    public void calendarMarksTheSignedDaysOfEachMonth() throws Exception {
        JsonObject user = newUser("");
        Calendar month = Calendar.getInstance();
        // A "yyyy-MM-" prefix: adding "01" or "15" makes a full date in the current or previous
        // month.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-", Locale.CHINA);
        String thisMonth = new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(month.getTime());
        // The scores 1.5 and 1 give the 2.5 total expected for this month.
        rowOf(user, "signrecords", "signdate", day.format(month.getTime()) + "01", "score", "1.5");
        rowOf(user, "signrecords", "signdate", day.format(month.getTime()) + "02", "score", "1");
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Steps back one month for a single date in the previous month, day 15.
        month.add(Calendar.MONTH, -1);
        String lastMonth = new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(month.getTime());
        rowOf(user, "signrecords", "signdate", day.format(month.getTime()) + "15", "score", "3");

        RewardRecord calendar = Robolectric.buildActivity(RewardRecord.class).setup().get();
        // Two sign-ins this month; the one last month must not be counted.
        waitFor(() -> text(calendar, R.id.tv_day).equals("累计签到2天"));
        assertEquals(thisMonth, text(calendar, R.id.tv_date));
        assertEquals("2.5", text(calendar, R.id.tv_score));
        assertSigned(calendar, "1", true);
        assertSigned(calendar, "3", false);

        // lay_left goes to the previous month, where only day 15 is signed, so the count becomes
        // 1.
        calendar.findViewById(R.id.lay_left).performClick();
        waitFor(() -> text(calendar, R.id.tv_day).equals("累计签到1天"));
        assertEquals(lastMonth, text(calendar, R.id.tv_date));
        assertSigned(calendar, "15", true);
        // lay_right goes back to the current month and its count of 2.
        calendar.findViewById(R.id.lay_right).performClick();
        waitFor(() -> text(calendar, R.id.tv_day).equals("累计签到2天"));
    }

    /**
     * Builds every grid cell through the adapter with no convertView and checks the first cell
     * whose day text matches. A cell counts as signed when its day view has a background.
     */
    private static void assertSigned(RewardRecord calendar, String dayOfMonth, boolean signed) {
        GridView grid = (GridView) calendar.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (text(cell, R.id.tv_day).equals(dayOfMonth)) {
                assertEquals(signed, cell.findViewById(R.id.tv_day).getBackground() != null);
                return;
            }
        }
        // Fails when no cell shows the day, so a day missing from the grid is not taken as
        // unsigned.
        throw new AssertionError("no day " + dayOfMonth);
    }
}
