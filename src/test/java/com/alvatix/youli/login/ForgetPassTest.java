/*
 * Walks the forgotten-password flow from ForgetPass into SetPassWord and then checks the result
 * through direct server calls. First an unregistered phone is refused. Then a second phone is
 * registered with raw "SendVerifyCode" and "Reg" calls, and its SMS code is read back from the
 * server store and typed in. The test expects SetPassWord to open with from=1, in its
 * change-password mode. After the new password is saved, Login must reject the old password and
 * accept the new one.
 */
package com.alvatix.youli.login;

import static com.alvatix.youli.TestServer.type;
import static com.alvatix.youli.TestServer.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassTest extends TestServer {

    @Test
    public void resetsThePasswordWithTheSmsCode() throws Exception {
        ForgetPass forget = Robolectric.buildActivity(ForgetPass.class).setup().get();
        // This phone is never registered in this test, so the send is expected to end in the
        // not-registered toast.
        type(forget.getWindow().getDecorView(), R.id.ed_phone, "13922220000");
        forget.findViewById(R.id.tv_send).performClick();
        waitForToast("该手机号未注册");

        Map<String, Object> reg = new HashMap<String, Object>();
        reg.put("phone", "13922220001");
        // A code must exist in the store before codesFor can return it for the "Reg" call.
        call("SendVerifyCode", reg);
        reg.put("code", server().store.codesFor("13922220001"));
        reg.put("userpwd", "old111");
        assertEquals(0, call("Reg", reg).get("status").getAsInt());

        type(forget.getWindow().getDecorView(), R.id.ed_phone, "13922220001");
        forget.findViewById(R.id.tv_send).performClick();
        waitForToast("发送成功，请注意查收");
        // The code reaches no view in the app, so the test reads it from the server store.
        type(forget.getWindow().getDecorView(), R.id.ed_code, server().store.codesFor("13922220001"));
        forget.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(forget).getNextStartedActivity();
        // from=1 is what makes SetPassWord show the change-password title checked next.
        assertEquals(1, next.getIntExtra("from", 0));

        SetPassWord set = Robolectric.buildActivity(SetPassWord.class, next).setup().get();
        assertEquals("修改密码", ((android.widget.TextView) set.findViewById(R.id.tv_title)).getText().toString());
        type(set.getWindow().getDecorView(), R.id.ed_pass, "new222");
        type(set.getWindow().getDecorView(), R.id.ed_pass2, "new222");
        set.findViewById(R.id.btn_ok).performClick();
        waitForToast("修改成功");

        Map<String, Object> login = new HashMap<String, Object>();
        login.put("phone", "13922220001");
        login.put("pass", "old111");
        // The old password must now fail, which proves the reset reached the server and not only
        // the screen.
        assertEquals("密码错误", call("Login", login).get("result").getAsString());
        login.put("pass", "new222");
        assertEquals(0, call("Login", login).get("status").getAsInt());
    }
}
