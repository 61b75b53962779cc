/*
 * Drives LoginActivity against the server for a known account whose password is 123456. One test
 * walks through the input checks and then confirms that a good login stores a token in
 * MySharedPreference under "userid". That token must resolve to the account's phone, and the raw
 * password must not be what is saved under "pass". The other test starts the screen with from=1
 * and expects a successful login to start MainActivity with FLAG_ACTIVITY_CLEAR_TASK.
 */
package com.alvatix.youli.login;

import static com.alvatix.youli.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.utils.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TestServer {

    @Test
    public void demoUserLogsInAndTheTokenIsKept() {
        // Resets the saved userid to "-1", the same value the later read uses as its default, so a
        // token found there can only have come from this login.
        MySharedPreference.save("userid", "-1", org.robolectric.RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.ed_phone, "13800000000");
        login.findViewById(R.id.btn).performClick();
        // With no password typed, the first click is expected to stop before any login succeeds.
        waitForToast("请输入密码");

        type(login.getWindow().getDecorView(), R.id.ed_pass, "654321");
        login.findViewById(R.id.btn).performClick();
        waitForToast("密码错误");

        type(login.getWindow().getDecorView(), R.id.ed_pass, "123456");
        login.findViewById(R.id.btn).performClick();
        // The screen finishing is the sign that the good password was accepted.
        waitFor(login::isFinishing);
        String token = MySharedPreference.get("userid", "-1", login);
        // The saved "userid" value is treated as a token, not as a user id: the store resolves it
        // back to the user.
        assertEquals("13800000000", server().store.userByToken(token).get("phone").getAsString());
        assertNotEquals("123456", MySharedPreference.get("pass", "", login));
    }

    @Test
    public void afterLogoutTheLoginReturnsToTheTabs() {
        // from=1 is the case checked here. Login has to restart the tab screen and clear the task
        // instead of only finishing.
        Intent intent = new Intent().putExtra("from", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login.getWindow().getDecorView(), R.id.ed_phone, "13800000000");
        type(login.getWindow().getDecorView(), R.id.ed_pass, "123456");
        login.findViewById(R.id.btn).performClick();
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
