/*
 * Robolectric tests drive the profile screen MineInfor against the in-process server. Each edit
 * opens a child screen (name, email, sex, date and area wheels, head picture), and that screen's
 * result is handed back to MineInfor by hand. A second MineInfor is then opened on the same user,
 * to show that the values were saved on the server and not only on screen. The second test logs
 * in, changes the password over three attempts, confirms the new password on the server and logs
 * out. The helpers all follow one pattern: start the child from the intent MineInfor issued, let
 * it finish, then pass its result back.
 */
package com.alvatix.youli.mine.info;

import static com.alvatix.youli.mine.MeScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestServer {

    /**
     * The phone field showing the user's phone is taken as the sign that the profile has loaded,
     * so calling this again for the same user gives a freshly loaded screen.
     */
    private static MineInfor openProfile(JsonObject user) {
        MineInfor info = Robolectric.buildActivity(MineInfor.class).setup().get();
        waitFor(() -> text(info, R.id.tv_phone).equals(user.get("phone").getAsString()));
        return info;
    }

    /**
     * Robolectric does not route a child's result to its caller, so this waits for the child to
     * finish, because only then is its result intent final. It then delivers that intent to
     * MineInfor as RESULT_OK.
     */
    private static void back(MineInfor info, Intent started, Activity screen) {
        waitFor(screen::isFinishing);
        shadowOf(info).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    /**
     * Used for both name and email, since both rows open MineName. The bad value must be refused
     * with the given toast before the good value is accepted and returned.
     */
    private static MineName nameScreen(MineInfor info, int row, String bad, String refusal, String good) {
        info.findViewById(row).performClick();
        Intent started = next(info, MineName.class);
        MineName name = Robolectric.buildActivity(MineName.class, started).setup().get();
        type(name.getWindow().getDecorView(), R.id.ed_name, bad);
        name.findViewById(R.id.tv_ok).performClick();
        waitForToast(refusal);
        type(name.getWindow().getDecorView(), R.id.ed_name, good);
        name.findViewById(R.id.tv_ok).performClick();
        back(info, started, name);
        return name;
    }

    @Test
    public void editsAreSavedAndShownAgainOnReopening() throws Exception {
        JsonObject user = newUser("");
        MineInfor info = openProfile(user);

        nameScreen(info, R.id.lay_name, "", "请输入您的姓名", "新昵称");
        assertEquals("新昵称", text(info, R.id.tv_name));
        nameScreen(info, R.id.lay_email, "not-an-email", "邮箱格式不正确", "me@youli.cn");
        assertEquals("me@youli.cn", text(info, R.id.tv_email));

        info.findViewById(R.id.lay_sex).performClick();
        Intent started = next(info, MineSex.class);
        MineSex sex = Robolectric.buildActivity(MineSex.class, started).setup().get();
        sex.findViewById(R.id.tv_ok).performClick();
        waitForToast("请选择您的性别");
        sex.findViewById(R.id.lay_2).performClick();
        sex.findViewById(R.id.tv_ok).performClick();
        back(info, started, sex);
        assertEquals("女", text(info, R.id.tv_sex));

        info.findViewById(R.id.lay_date).performClick();
        // The year wheel index works out as 1990 − this year + 100, so item i is the year (this
        // year − 100 + i). Month index 2 is March and day index 6 is the 7th, which the screen
        // shows unpadded as 1990-3-7. After reopening, the saved value is shown padded.
        View picker = popup();
        ((WheelView) picker.findViewById(R.id.wheel1)).setCurrentItem(1990 - Calendar.getInstance().get(Calendar.YEAR) + 100);
        ((WheelView) picker.findViewById(R.id.wheel2)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.wheel3)).setCurrentItem(6);
        picker.findViewById(R.id.yes).performClick();
        waitFor(() -> text(info, R.id.tv_date).equals("1990-3-7"));

        info.findViewById(R.id.lay_city).performClick();
        // Only the first wheel is moved, and the other wheels keep their defaults, which together
        // give the city text checked below.
        View area = popup();
        ((WheelView) area.findViewById(R.id.wheel1)).setCurrentItem(1);
        area.findViewById(R.id.yes).performClick();
        waitFor(() -> text(info, R.id.tv_city).equals("上海市上海市"));

        // A real 8×8 JPEG is written so that the upload has image bytes to send.
        File head = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(head)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        info.findViewById(R.id.img_head).performClick();
        popup().findViewById(R.id.tv_select).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(head)));
        // The first wait shows the server record got an uploaded picture path. The second shows
        // the screen displays the local file straight away through the image_url tag.
        waitFor(() -> user.get("headimgurl").getAsString().contains("/upload/"));
        waitFor(() -> ("file://" + head.getPath()).equals(info.findViewById(R.id.img_head).getTag(R.id.image_url)));

        MineInfor again = openProfile(user);
        assertEquals("新昵称", text(again, R.id.tv_name));
        assertEquals("me@youli.cn", text(again, R.id.tv_email));
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("1990-03-07", text(again, R.id.tv_date));
        assertEquals("上海市上海市", text(again, R.id.tv_city));
        // After reopening, the tag holds the server's picture address instead of the local file.
        assertEquals(user.get("headimgurl").getAsString(), again.findViewById(R.id.img_head).getTag(R.id.image_url));
    }

    @Test
    public void passwordChangeAndLogout() throws Exception {
        JsonObject user = newUser("");
        // The user logs in with pw1234, which the password attempts below treat as the original
        // password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.ed_phone, user.get("phone").getAsString());
        type(login.getWindow().getDecorView(), R.id.ed_pass, "pw1234");
        login.findViewById(R.id.btn).performClick();
        waitFor(login::isFinishing);
        MineInfor info = openProfile(user);
        info.findViewById(R.id.lay_pass).performClick();
        EditMinePass pass = Robolectric.buildActivity(EditMinePass.class, next(info, EditMinePass.class)).setup().get();
        // Each row holds the old password, the value for ed_pass3 and the expected toast, and
        // ed_pass2 is always new123. Row 1 fails on the old password, row 2 fails because new123
        // and new124 differ, and only row 3 succeeds and finishes the screen.
        String[][] tries = {{"wrong", "new123", "输入的原密码有误"}, {"pw1234", "new124", "两次输入的新密码不一致"},
            {"pw1234", "new123", "修改密码成功"}};
        for (String[] t : tries) {
            type(pass.getWindow().getDecorView(), R.id.ed_pass, t[0]);
            type(pass.getWindow().getDecorView(), R.id.ed_pass2, "new123");
            type(pass.getWindow().getDecorView(), R.id.ed_pass3, t[1]);
            pass.findViewById(R.id.btn_ok).performClick();
            waitForToast(t[2]);
        }
        assertTrue(pass.isFinishing());
        // The success path must not leave the new password in plain text in the "pass" preference.
        assertNotEquals("new123", MySharedPreference.get("pass", "", pass));

        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("phone", user.get("phone").getAsString());
        fields.put("pass", "new123");
        // Status 0 from the server's Login call with new123 proves the change reached the server.
        assertEquals(0, call("Login", fields).get("status").getAsInt());

        // Logging out must open LoginActivity with from=1, reset the userid preference to "-1" and
        // close the profile.
        info.findViewById(R.id.btn_exit).performClick();
        assertEquals(1, next(info, LoginActivity.class).getIntExtra("from", 0));
        assertEquals("-1", MySharedPreference.get("userid", "", info));
        assertTrue(info.isFinishing());
    }
}
