/*
 * Binds an Alipay account and a bank card through MineBinding's two screens, then checks the
 * stored user fields, the refilled forms and a withdrawal. ok clicks the screen's submit button
 * and expects the toast for the first field still missing, so the test fills the fields one at a
 * time in the order the screens check them. pick chooses an entry in the wheel popup that the city
 * and bank fields open. A second MineBinding shows the saved values come back from the server. A
 * withdrawal to the card is then expected to name the bank and the card holder on its progress
 * screen.
 */
package com.alvatix.youli.mine;

import static com.alvatix.youli.TestServer.next;
import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.google.gson.JsonObject;

import java.util.Arrays;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingTest extends TestServer {

    /**
     * Uses the latest popup window the application has seen, so it must be called right after the
     * click that opens the wheel.
     */
    private static void pick(int index) {
        // The choice is taken only when the popup's yes button is clicked, not when the wheel
        // position is set.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.wheel1)).setCurrentItem(index);
        popup.findViewById(R.id.yes).performClick();
    }

    /**
     * Each call expects exactly one toast, the one for the first field the screen still finds
     * missing.
     */
    private static void ok(View screen, String toast) {
        screen.findViewById(R.id.btn).performClick();
        waitForToast(toast);
    }

    @Test
    public void bindsAlipayAndBankShowsThemAgainAndAWithdrawalNamesTheCard() throws Exception {
        JsonObject user = newUser("");
        MineBinding binding = Robolectric.buildActivity(MineBinding.class).setup().get();
        binding.findViewById(R.id.lay1).performClick();
        BindingAlipay alipay = Robolectric.buildActivity(BindingAlipay.class, next(binding, BindingAlipay.class))
                .setup().get();
        View a = alipay.getWindow().getDecorView();
        ok(a, "请输入真实姓名");
        type(a, R.id.ed_name, "王五");
        ok(a, "请输入支付宝账号");
        type(a, R.id.ed_num, "wang@pay.test");
        ok(a, "绑定成功");
        assertTrue(alipay.isFinishing());

        binding.findViewById(R.id.lay2).performClick();
        BindingBank bank = Robolectric.buildActivity(BindingBank.class, next(binding, BindingBank.class))
                .setup().get();
        View b = bank.getWindow().getDecorView();
        ok(b, "请选择开户地");
        bank.findViewById(R.id.tv_city).performClick();
        // The third wheel entry is expected to be 江苏省南京市; the field shows province and city
        // joined.
        pick(2);
        assertEquals("江苏省南京市", text(bank, R.id.tv_city));
        ok(b, "请选择开户行");
        // The bank wheel is filled from bank.list, so the picker is opened only after that list
        // has loaded.
        waitFor(() -> bank.list.size() > 0);
        bank.findViewById(R.id.tv_bank).performClick();
        pick(5);
        assertEquals("招商银行", text(bank, R.id.tv_bank));
        ok(b, "请输入开户支行");
        type(b, R.id.ed_bank, "南京新街口支行");
        ok(b, "请输入持卡人姓名");
        type(b, R.id.ed_name, "王五");
        ok(b, "请输入银行卡号");
        type(b, R.id.ed_num, "6225880000001234");
        ok(b, "绑定成功");
        // The store keeps province and city as two fields even though the screen shows them as one
        // text.
        assertEquals(Arrays.asList("wang@pay.test", "招商银行", "江苏省", "南京市", "6225880000001234"),
                Arrays.asList(user.get("alipayaccount").getAsString(), user.get("bankname").getAsString(),
                        user.get("bankprovincename").getAsString(), user.get("bankcityname").getAsString(),
                        user.get("bankcardno").getAsString()));

        MineBinding again = Robolectric.buildActivity(MineBinding.class).setup().get();
        // Waits for the saved card number to load, so the rows open the screens already filled.
        waitFor(() -> !again.bankcardno.isEmpty());
        again.findViewById(R.id.lay1).performClick();
        BindingAlipay alipay2 = Robolectric.buildActivity(BindingAlipay.class, next(again, BindingAlipay.class))
                .setup().get();
        assertEquals("王五 wang@pay.test", text(alipay2, R.id.ed_name) + " " + text(alipay2, R.id.ed_num));
        again.findViewById(R.id.lay2).performClick();
        BindingBank bank2 = Robolectric.buildActivity(BindingBank.class, next(again, BindingBank.class))
                .setup().get();
        assertEquals(Arrays.asList("江苏省南京市", "招商银行", "南京新街口支行", "王五", "6225880000001234"),
                Arrays.asList(text(bank2, R.id.tv_city), text(bank2, R.id.tv_bank), text(bank2, R.id.ed_bank),
                        text(bank2, R.id.ed_name), text(bank2, R.id.ed_num)));

        // Sets the balance to the amount about to be withdrawn, so the full 100 can be taken.
        user.addProperty("remainfee", 100);
        ShareCoinWithdrawal w = Robolectric.buildActivity(ShareCoinWithdrawal.class,
                new android.content.Intent().putExtra("from", 1).putExtra("fee", "100")).setup().get();
        // lay2 is clicked before typing, which the progress screen later shows as the bank card
        // being chosen.
        w.findViewById(R.id.lay2).performClick();
        type(w.getWindow().getDecorView(), R.id.ed_fee, "100");
        type(w.getWindow().getDecorView(), R.id.ed_pass, "pw1234");
        ok(w.getWindow().getDecorView(), "提现成功");
        // The newly created user has only this one withdrawal, so the first row of "withdrawals"
        // for its id is the one just made.
        String id = server().store.where("withdrawals", "userid", user.get("id").getAsString()).get(0)
                .get("id").getAsString();
        WithdrawalProgress progress = Robolectric.buildActivity(WithdrawalProgress.class,
                new android.content.Intent().putExtra("id", id).putExtra("from", 1)).setup().get();
        // Waits for the amount to appear before reading the account line, which loads in the same
        // response.
        waitFor(() -> !text(progress, R.id.tv_fee).isEmpty());
        assertEquals("招商银行 王五", text(progress, R.id.tv_tixian));
    }
}
