/*
 * Covers registration across RegistActivity and SetPassWord. The phone and SMS code are entered on
 * the first screen and the password on the second. Registration only happens when the password is
 * submitted, so a wrong code and a phone that is already registered are both refused at that
 * point. That shows the code is checked by the server. The test reads real codes from the
 * StubServer store and then logs in with the new account. A third test opens the service agreement
 * and checks the web view's URL against the server base.
 */
package com.alvatix.youli.login;

import static com.alvatix.youli.TestServer.type;
import static com.alvatix.youli.TestServer.waitFor;
import static com.alvatix.youli.TestServer.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alvatix.youli.MyApplication;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.StubServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends TestServer {
    /**
     * Set when the test instance is built, so every test method here uses the same StubServer
     * reference through this field.
     */
    private final StubServer server = server();

    @Test
    public void registersWithTheSmsCodeAndThenLogsIn() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // Nothing has been typed yet, so the first check to fire is the missing phone.
        regist.findViewById(R.id.btn_ok).performClick();
        waitForToast("请输入手机号");

        type(regist.getWindow().getDecorView(), R.id.ed_phone, "13911110001");
        regist.findViewById(R.id.tv_send).performClick();
        waitForToast("发送成功，请注意查收");
        String code = server.store.codesFor("13911110001");

        // the code reaches the phone only; the server, not the app, checks it
        type(regist.getWindow().getDecorView(), R.id.ed_code, "000000".equals(code) ? "111111" : "000000");
        regist.findViewById(R.id.btn_ok).performClick();
        // The wrong code still opens SetPassWord, because RegistActivity passes it on without
        // checking it.
        SetPassWord wrong = Robolectric.buildActivity(SetPassWord.class, shadowOf(regist).getNextStartedActivity())
                .setup().get();
        type(wrong.getWindow().getDecorView(), R.id.ed_pass, "abc123");
        type(wrong.getWindow().getDecorView(), R.id.ed_pass2, "abc123");
        wrong.findViewById(R.id.btn_ok).performClick();
        // The wrong code is only refused once the password is submitted, by the server's reply.
        waitForToast("验证码错误");

        // Reuses the same RegistActivity with the correct code, so the next started activity is a
        // second SetPassWord.
        type(regist.getWindow().getDecorView(), R.id.ed_code, code);
        regist.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(regist).getNextStartedActivity();
        assertEquals(SetPassWord.class.getName(), next.getComponent().getClassName());

        SetPassWord set = Robolectric.buildActivity(SetPassWord.class, next).setup().get();
        type(set.getWindow().getDecorView(), R.id.ed_pass, "abc123");
        type(set.getWindow().getDecorView(), R.id.ed_pass2, "abc124");
        set.findViewById(R.id.btn_ok).performClick();
        // Two different passwords are rejected on the screen before anything is sent.
        waitForToast("两次输入的密码不一致");
        type(set.getWindow().getDecorView(), R.id.ed_pass2, "abc123");
        set.findViewById(R.id.btn_ok).performClick();
        waitForToast("注册成功");
        assertTrue(set.isFinishing());

        Map<String, Object> login = new HashMap<String, Object>();
        login.put("phone", "13911110001");
        login.put("pass", "abc123");
        // Status 0 from a direct Login call proves the account was stored with this password.
        assertEquals(0, TestServer.call("Login", login).get("status").getAsInt());
    }

    @Test
    public void registeringAKnownPhoneIsRefused() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist.getWindow().getDecorView(), R.id.ed_phone, "13800000000");
        regist.findViewById(R.id.tv_send).performClick();
        waitForToast("发送成功，请注意查收");
        // Builds the SetPassWord intent by hand, with from=0, the phone and a valid code, skipping
        // RegistActivity. The known phone then has to be refused by the register call itself.
        Intent intent = new Intent().putExtra("from", 0).putExtra("phone", "13800000000")
                .putExtra("code", server.store.codesFor("13800000000"));
        SetPassWord set = Robolectric.buildActivity(SetPassWord.class, intent).setup().get();
        type(set.getWindow().getDecorView(), R.id.ed_pass, "x1");
        type(set.getWindow().getDecorView(), R.id.ed_pass2, "x1");
        set.findViewById(R.id.btn_ok).performClick();
        waitForToast("该手机号已注册");
    }

    @Test
    public void serviceAgreementShowsTheConfiguredPage() {
        // The agreement click is made only after MyApplication's app list has loaded.
        waitFor(() -> MyApplication.getIntance().getAppList() != null);
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        regist.findViewById(R.id.tv_service).performClick();
        Intent next = shadowOf(regist).getNextStartedActivity();
        RegistService page = Robolectric.buildActivity(RegistService.class, next).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The expected URL is built from the StubServer base, not written as a fixed address.
        assertEquals(server.base() + "/page/userrule", url);
    }
}
