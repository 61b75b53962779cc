/*
 * Tests of the partner application screen ApplyCooperate. The first test starts from the Me tab
 * row and submits repeatedly; each submit must report the next missing field in a fixed order
 * (name, phone, region, address, then the front and back ID photos). A complete form must open
 * CooperateLevel with the region ids and both photo paths. The second test takes both photos with
 * the camera and checks that the two sides end up in separate files with different content. The
 * helpers meTab, photo, choosePhoto, takePhoto and fetch come from PartnerFixtures; the rest come
 * from TestServer.
 */
package com.alvatix.youli.cooperate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplyCooperateTest extends PartnerFixtures {

    @Test
    public void meTabRowOpensTheFormWhoseChecksRunInOrderThenTheLevels() throws Exception {
        // A fresh user for each test, so tests share neither login state nor phone numbers.
        JsonObject user = newUser("");
        MainActivity main = meTab(user);
        main.findViewById(R.id.lay_11).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplyCooperate.class.getName(), next.getComponent().getClassName());

        ApplyCooperate apply = Robolectric.buildActivity(ApplyCooperate.class, next).setup().get();
        View root = apply.getWindow().getDecorView();
        View submit = apply.findViewById(R.id.bt_submit);
        // Each submit stops at the first missing field. Filling exactly one field between submits
        // proves the order of the checks.
        submit.performClick();
        waitForToast("请输入姓名");
        type(root, R.id.ed_name2, "王五");
        submit.performClick();
        waitForToast("请输入手机号");
        type(root, R.id.ed_phone, "13700000003");
        submit.performClick();
        waitForToast("请选择地区");

        apply.findViewById(R.id.tv_city).performClick();
        // Confirming the popup without scrolling it accepts the selection it opened with, which
        // the next line pins down.
        popup().findViewById(com.alvatix.selectarealib.R.id.yes).performClick();
        assertEquals("浙江省杭州市上城区", ((TextView) apply.findViewById(R.id.tv_city)).getText().toString());
        submit.performClick();
        waitForToast("请输入详细地址");
        type(root, R.id.ed_address, "文二路3号");
        submit.performClick();
        waitForToast("请上传身份证正面照");
        File front = photo("front");
        choosePhoto(apply, R.id.ll_photo1, front);
        submit.performClick();
        waitForToast("请上传身份证反面照");
        File back = photo("back");
        choosePhoto(apply, R.id.ll_photo2, back);
        // Tools.ImageLoaderShow stores a view's url under R.id.image_url, so this tag shows the
        // back preview was loaded from the chosen file.
        assertEquals("file://" + back.getPath(), apply.findViewById(R.id.iv2).getTag(R.id.image_url));

        submit.performClick();
        Intent levels = shadowOf(apply).getNextStartedActivity();
        assertEquals(CooperateLevel.class.getName(), levels.getComponent().getClassName());
        // The three region extras are joined into one string so a single assertion checks them
        // all.
        assertEquals("35/3501/350101", levels.getStringExtra("provinceid") + "/" + levels.getStringExtra("cItyid")
                + "/" + levels.getStringExtra("regionid"));
        assertEquals(front.getPath() + "|" + back.getPath(),
                levels.getStringExtra("img") + "|" + levels.getStringExtra("img2"));
    }

    @Test
    public void cameraPhotosOfBothSidesKeepTheirOwnFiles() throws Exception {
        newUser("");
        // Built without an intent; newUser has already saved the login.
        ApplyCooperate apply = Robolectric.buildActivity(ApplyCooperate.class).setup().get();
        View root = apply.getWindow().getDecorView();
        type(root, R.id.ed_name2, "王五");
        type(root, R.id.ed_phone, "13700000003");
        type(root, R.id.ed_address, "文二路3号");
        apply.findViewById(R.id.tv_city).performClick();
        popup().findViewById(com.alvatix.selectarealib.R.id.yes).performClick();
        // The two photos get different colours, so their files differ in content as well as in
        // path.
        takePhoto(apply, R.id.ll_photo1, 0xff0000);
        takePhoto(apply, R.id.ll_photo2, 0x0000ff);

        apply.findViewById(R.id.bt_submit).performClick();
        Intent levels = shadowOf(apply).getNextStartedActivity();
        String img = levels.getStringExtra("img"), img2 = levels.getStringExtra("img2");
        // Equal paths here would mean the second capture was written over the first.
        assertNotEquals(img, img2);
        assertEquals("file://" + img, apply.findViewById(R.id.iv1).getTag(R.id.image_url));
        // Paths could differ while content still matches, so the results of fetch for the two
        // files are compared as well.
        assertFalse(fetch("file://" + img).equals(fetch("file://" + img2)));
    }
}
