/*
 * Drives the score-voucher appreciation screens against the test server, from the product list
 * through detail, investing and the package views, and checks both what the screens show and what
 * the server stores. Each test builds its first screen with Robolectric and follows clicks by
 * opening the intent the previous screen started, so the extras one screen passes are what the
 * next one receives. The server answers asynchronously, so every read waits with waitFor or
 * waitForToast first. The invest helper places orders through the same server call the app uses
 * and then backdates them, which gives fixed numbers of daily increments to check.
 */
package com.alvatix.youli.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.Store;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreIncrementTest extends TestServer {

    /**
     * The product list loads three products from the server; the first row is the 30-day product,
     * and clicking it must start its detail screen.
     */
    @Test
    public void productRowOpensItsDetailAndDescription() {
        ScoreIncrement list = Robolectric.buildActivity(ScoreIncrement.class).setup().get();
        // The adapter stays empty until the server reply arrives, so the counts below are only
        // read after this wait.
        waitFor(() -> list.listview.getAdapter().getCount() > 0);
        assertEquals(3, list.listview.getAdapter().getCount());
        View row = list.listview.getAdapter().getView(0, null, list.listview);
        assertEquals("稳盈30天", text(row, R.id.tv_1));
        assertEquals("增值周期：30天", text(row, R.id.tv_4));
        assertEquals("起投：100现金券", text(row, R.id.tv_5));
        row.performClick();

        // The detail is built from the intent the row click started, so it only shows this product
        // if the list put the product's id into that intent.
        ScoreIncrementDetail detail = open(ScoreIncrementDetail.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> text(detail, R.id.tv1).length() > 0);
        assertEquals("3.00%", text(detail, R.id.tv3));
        assertEquals("30", text(detail, R.id.tv5));
        assertEquals("100", text(detail, R.id.tv6));
        // The product's description page comes from the server's base URL with the product id
        // appended, here 1000.
        assertEquals(server().base() + "/page/motorscore1000",
                shadowOf((WebView) detail.findViewById(R.id.webview_wdzz)).getLastLoadedUrl());
    }

    /**
     * A transfer needs consent to be ticked, must be at least 100 and must not exceed the vouchers
     * held; only the last attempt below is accepted.
     */
    @Test
    public void investsWithConsentUpToTheVouchersHeld() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("score", 500);
        // Id 1000 is the same 30-day product the first test reached from the list, which the title
        // check on the next screen confirms.
        ScoreIncrementDetail detail = open(ScoreIncrementDetail.class, new Intent().putExtra("id", "1000"));
        waitFor(() -> text(detail, R.id.tv1).length() > 0);
        detail.findViewById(R.id.btn_mstz).performClick();
        ScoreIncrementDetailTwo two = open(ScoreIncrementDetailTwo.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("稳盈30天", text(two, R.id.tv1));
        // The input hint shows the minimum investment of 100.
        assertEquals("100", two.ed_score.getHint().toString());

        // The agreement link opens the entrust screen, which loads the agreement page from the
        // server.
        two.findViewById(R.id.tv0).performClick();
        ScoreEntrust entrust = open(ScoreEntrust.class, shadowOf(two).getNextStartedActivity());
        assertEquals(server().base() + "/page/motorscoreagreement", shadowOf((android.webkit.WebView) entrust.findViewById(R.id.webview)).getLastLoadedUrl());

        two.ed_score.setText("200");
        two.findViewById(R.id.tv_qrzr).performClick(); // consent not ticked: nothing is sent
        // Ticking consent lets the following attempts reach the amount checks.
        two.findViewById(R.id.iv_rb).performClick();
        // 50 is below the minimum of 100, so it is refused with the minimum-amount toast.
        two.ed_score.setText("50");
        two.findViewById(R.id.tv_qrzr).performClick();
        waitForToast("起投100现金券");
        // None of the refused attempts changed the 500 held.
        assertEquals(500, Store.num(user, "score"), 0);
        // 600 is more than the 500 held, so it is refused for insufficient vouchers.
        two.ed_score.setText("600");
        two.findViewById(R.id.tv_qrzr).performClick();
        waitForToast("可转入现金券不足");
        two.ed_score.setText("200");
        two.findViewById(R.id.tv_qrzr).performClick();
        waitForToast("转入成功");
        assertTrue(two.isFinishing());
        // The accepted 200 leaves 500 - 200 = 300, and the detail screen closes itself.
        assertEquals(300, Store.num(user, "score"), 0);

        List<JsonObject> orders = server().store.where("scoreorders", "userid", Store.text(user, "id"));
        assertEquals(1, orders.size());
        assertEquals("200", Store.text(orders.get(0), "TotalScore"));
        // The debit is logged as a fees row for the user, with the invested amount as a negative
        // fee.
        JsonObject fee = server().store.find("fees", "userid", Store.text(user, "id"));
        assertEquals("3", Store.text(fee, "feetype"));
        assertEquals(-200, Store.num(fee, "fee"), 0);

        // The user's own orders list then holds exactly the one new order, marked as still
        // appreciating.
        IncrementActivity mine = open(IncrementActivity.class, null);
        waitFor(() -> mine.listview.getAdapter().getCount() == 1);
        View row = mine.listview.getAdapter().getView(0, null, mine.listview);
        assertEquals("增值额：200现金券", text(row, R.id.tv_4));
        assertEquals("增值中", text(row, R.id.tv_7));
    }

    /**
     * With two orders, the tab shows the most recent order and totals that include increments only
     * for days already reached.
     */
    @Test
    public void myAppreciationTabShowsTheNewestOrderAndFigures() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("score", 1000);
        invest(user, "1000", "300", 2); // 0.3 a day: yesterday's and today's are due
        invest(user, "1001", "100", 0);
        ScoreIncrement page = Robolectric.buildActivity(ScoreIncrement.class).setup().get();
        // tv2 switches the page to the user's own appreciation tab.
        page.findViewById(R.id.tv2).performClick();
        // The voucher line starts with a four-character label, so a length above 4 means its
        // number has arrived.
        waitFor(() -> page.tv_9.getText().toString().length() > 4 && page.tv_1.getText().toString().length() > 0);
        // The newest order is the 100 put into product 1001 today, so its name, today's date and
        // its amount are shown.
        assertEquals("周周增7天", page.tv_1.getText().toString());
        assertEquals("增值时间：" + LocalDate.now(), page.tv_3.getText().toString());
        assertEquals("增值额：100现金券", page.tv_4.getText().toString());
        // Only the 300 order, backdated two days, has earned anything so far: 0.3 today and 0.3
        // yesterday.
        assertEquals("今日增值（现金券）：0.3", page.tv_7.getText().toString());
        assertEquals("累计增值（现金券）：0.6", page.tv_8.getText().toString());
        // 1000 - 300 - 100 = 600 held, plus 0.6 earned, gives 600.6.
        assertEquals("现金券：600.6", page.tv_9.getText().toString());
        assertEquals(View.VISIBLE, page.lay_zzlb.getVisibility());
    }

    /**
     * The package screen combines an order that has finished with one still running, lists the
     * ledger behind them and hands the total to the withdrawal screen.
     */
    @Test
    public void packageShowsFiguresRecordsAndWithdrawsTheVouchersHeld() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("score", 1000);
        // Its principal and its earnings are both counted below.
        invest(user, "1001", "200", 8); // 7 days of 0.2, ended yesterday: the 200 came back
        invest(user, "1000", "300", 1); // today's 0.3
        ScoreIncrement page = Robolectric.buildActivity(ScoreIncrement.class).setup().get();
        page.findViewById(R.id.tv2).performClick();
        waitFor(() -> page.tv_9.getText().toString().length() > 4);
        page.findViewById(R.id.lay_package).performClick();

        IncrementPackageOne one = open(IncrementPackageOne.class, shadowOf(page).getNextStartedActivity());
        waitFor(() -> one.tv_jf.getText().length() > 0 && one.listview.getAdapter().getCount() > 1);
        assertEquals("0.3", one.tv_jrzz.getText().toString());
        // The total is 7 × 0.2 = 1.4 from the finished order plus 0.3 from the running one, giving
        // 1.7.
        assertEquals("1.7", one.tv_ljzz.getText().toString());
        // 1000 - 200 - 300 + 200 returned = 700, plus 1.7 earned, gives 701.7.
        assertEquals("701.7", one.tv_jf.getText().toString());
        assertEquals(1 + 10, one.listview.getAdapter().getCount()); // header + first page of 11 records
        // Row 0 is the header, so row 1 is the newest record: the 300 put into the 30-day product.
        View first = one.listview.getAdapter().getView(1, null, one.listview);
        assertEquals("转入增值：稳盈30天", text(first, R.id.tv_title));
        assertEquals("-300", text(first, R.id.tv_fee));
        // The returned principal of the finished order shows as a credit further down the list.
        assertEquals("+200", text(one.listview.getAdapter().getView(4, null, one.listview), R.id.tv_fee));

        // The header's lay1 opens the second package screen, which repeats the 701.7 total and
        // lists ten rows.
        one.listview.getAdapter().getView(0, null, one.listview).findViewById(R.id.lay1).performClick();
        IncrementPackageTwo two = open(IncrementPackageTwo.class, shadowOf(one).getNextStartedActivity());
        waitFor(() -> two.listview.getAdapter().getCount() > 0);
        assertEquals("701.7", text(two, R.id.tv_fee));
        assertEquals(10, two.listview.getAdapter().getCount());

        // The withdrawal is started with from set to 2 and the package total as a string.
        one.findViewById(R.id.lay_tixian).performClick();
        Intent withdraw = shadowOf(one).getNextStartedActivity();
        assertEquals(ShareCoinWithdrawal.class.getName(), withdraw.getComponent().getClassName());
        assertEquals(2, withdraw.getIntExtra("from", 0));
        assertEquals("701.7", withdraw.getStringExtra("fee"));
        // Only the withdrawal screen was started by that click; every earlier intent was already
        // taken off the queue.
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    /** Puts score vouchers into product as the app does, then dates the order daysAgo days back. */
    private static void invest(JsonObject user, String product, String score, int daysAgo) throws Exception {
        // Builds the same fields the app sends when it places an order, so the server applies its
        // usual checks and deductions.
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("productId", product);
        fields.put("score", score);
        // The login token is whatever is stored under the userid preference in the test
        // application.
        fields.put("logintoken", MySharedPreference.get("userid", "", RuntimeEnvironment.getApplication()));
        // A status other than 0 means the server refused the order, and the test stops before any
        // backdating.
        assertEquals(0, call("AddMotorScoreProductOrder", fields).get("status").getAsInt());
        List<JsonObject> orders = server().store.where("scoreorders", "userid", Store.text(user, "id"));
        // Takes the user's last matching order as the one just placed and rewrites its start date
        // in place without saving it back, so this relies on where returning the stored objects
        // themselves.
        orders.get(orders.size() - 1).addProperty("StartDate", LocalDate.now().minusDays(daysAgo).toString());
    }

    /**
     * Runs the screen through setup, which brings it to the resumed state; a null intent is passed
     * on unchanged, as the orders screen above does.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

}
