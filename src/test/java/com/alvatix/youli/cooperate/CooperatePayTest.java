/*
 * Exercises CooperatePay when joining with the intent built by payIntent: paying fully from the
 * balance, paying with share coins after a voucher offset, and the billing ways that leave the
 * order unpaid. open waits for the balance line so each test acts on loaded user data. Results are
 * read from the user row, from the fees and partnerorders tables of the server's store, and from
 * the Me tab of MainActivity.
 */
package com.alvatix.youli.cooperate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.server.Store;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CooperatePayTest extends PartnerFixtures {

    /**
     * Waits for the exact balance line, with balance given as the test stored it, such as "150";
     * until it matches, the payment choices may act on data not yet loaded.
     */
    private static CooperatePay open(Intent intent, String balance) {
        CooperatePay pay = Robolectric.buildActivity(CooperatePay.class, intent).setup().get();
        waitFor(() -> text(pay.getWindow().getDecorView(), R.id.tv_balance).equals("账户余额 : " + balance));
        return pay;
    }

    @Test
    public void joiningWithTheBalanceMakesAPartnerShownOnTheMeTab() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("remainfee", 150);
        File front = photo("front of the ID card"), back = photo("back of the ID card");
        // A balance of 150 against a fee of 100.00 lets the wallet pay and leaves 50.
        CooperatePay pay = open(payIntent("1101", "100.00", "铜牌城市达人", front, back), "150");
        assertEquals("应付金额：￥100.00", text(pay.getWindow().getDecorView(), R.id.tv_fee));
        pay.findViewById(R.id.lay_wallet).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        waitForToast("支付成功，您已是铜牌城市达人");

        assertEquals(50, Store.num(user, "remainfee"), 0.001);
        // ispartner becomes 1 and the partner info is the applicant data from payIntent, not any
        // earlier user data.
        assertEquals("1 铜牌合伙人 李四 13700000002 文一路2号 35 3501 350101", Store.text(user, "ispartner") + " "
                + Store.text(user, "partnerclassname") + " " + Store.text(user, "PartnerName") + " "
                + Store.text(user, "PartnerPhone") + " " + Store.text(user, "PartnerAddress") + " "
                + Store.text(user, "PartnerProvinceID") + " " + Store.text(user, "PartnerCItyID") + " "
                + Store.text(user, "PartnerRegionId"));
        // The back photo is fetched from its stored URL and must hold the text written into the
        // back file.
        assertEquals("back of the ID card", fetch(Store.text(user, "PartnerIDCardImage2")));
        List<JsonObject> fees = server().store.where("fees", "userid", Store.text(user, "id"));
        // The first fees row for the user records the payment as feetype 2 with -100.0.
        assertEquals("2 -100.0", Store.text(fees.get(0), "feetype") + " " + Store.text(fees.get(0), "fee"));

        // On the Me tab a partner sees iv_level tagged with its partnerlogo URL, and lay_11 opens
        // CooperateInfo.
        MainActivity main = meTab(user);
        View badge = main.findViewById(R.id.iv_level);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(Store.text(user, "partnerlogo"), badge.getTag(R.id.image_url));
        main.findViewById(R.id.lay_11).performClick();
        assertEquals(CooperateInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareCoinsWithTheVoucherOffsetPayTheRest() throws Exception {
        JsonObject user = newUser("");
        // 100 share coins (gold) and 20 vouchers (score) with no balance, so only the share route
        // can pay.
        user.addProperty("gold", 100);
        user.addProperty("score", 20);
        CooperatePay pay = open(payIntent("1101", "100.00", "铜牌城市达人", photo("f"), photo("b")), "0");
        View root = pay.getWindow().getDecorView();
        // ratio 0.5 of 100 is 50, capped at the 20 vouchers held
        waitFor(() -> text(root, R.id.tv_rule).equals("可使用20.00现金券抵￥20.00元"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.lay_score).getVisibility());
        // iv_close is tapped before lay_share is chosen, and the fee then reads 80.00, that is
        // 100.00 less the 20.00 voucher offset.
        pay.findViewById(R.id.iv_close).performClick();
        pay.findViewById(R.id.lay_share).performClick();
        assertEquals("应付金额：￥80.00", text(root, R.id.tv_fee));
        pay.findViewById(R.id.btn_ok).performClick();
        waitForToast("支付成功，您已是铜牌城市达人");
        // Coins drop from 100 to 20 after paying the 80, vouchers from 20 to 0, and the user
        // becomes a partner.
        assertEquals("20.0 0.0 1", Store.num(user, "gold") + " " + Store.num(user, "score") + " "
                + Store.text(user, "ispartner"));
    }

    @Test
    public void billingWaysEndUnpaidAndAShortBalanceIsRefused() throws Exception {
        JsonObject user = newUser("");
        user.addProperty("remainfee", 99);
        // mixedpaymentstatus "0" keeps the voucher area lay_score hidden, as asserted next.
        user.addProperty("mixedpaymentstatus", "0");
        CooperatePay pay = open(payIntent("1101", "100.00", "铜牌城市达人", photo("f"), photo("b")), "99");
        assertEquals(View.GONE, pay.findViewById(R.id.lay_score).getVisibility());
        pay.findViewById(R.id.lay_wallet).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        // 99 is below the fee of 100.00, so the wallet payment is refused.
        waitForToast("账户余额不足");

        // Each outside billing way ends unpaid: lay_zhifubao with a cancel toast, lay_wx with a
        // not-installed toast, lay_bank with an install prompt dialog.
        pay.findViewById(R.id.lay_zhifubao).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        waitForToast("支付已取消");
        pay.findViewById(R.id.lay_wx).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        waitForToast("您还未安装微信客户端");
        ShadowToast.reset();
        pay.findViewById(R.id.lay_bank).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("完成购买需要安装银联支付控件，是否安装？",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // None of the attempts charged the user or made them a partner.
        assertEquals("0 99.0", Store.text(user, "ispartner") + " " + Store.num(user, "remainfee"));
        List<JsonObject> orders = server().store.where("partnerorders", "userid", Store.text(user, "id"));
        // The four attempts leave three order rows, the latest still at paystatus 0.
        assertEquals(3, orders.size());
        assertEquals("0", Store.text(orders.get(2), "paystatus"));
    }
}
