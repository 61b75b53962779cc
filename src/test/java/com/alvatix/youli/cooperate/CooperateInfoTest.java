/*
 * Drives the partner info screen CooperateInfo under Robolectric against the test server inherited
 * through PartnerFixtures. Each test arranges a user, opens the screen, acts on its views, then
 * reads the same user JsonObject back with Store.text and Store.num, so that object serves as the
 * stored row the screens read and write. The first test checks the shown fields and saves with and
 * without a gallery photo. The second follows the upgrade path through CooperateLevel,
 * LevelIntroduct and CooperatePay and then asks the server for a lower level. The third saves
 * camera photos and saves again after the screen is reloaded.
 */
package com.alvatix.youli.cooperate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.server.Store;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CooperateInfoTest extends PartnerFixtures {

    /**
     * setup runs the activity to the resumed state, then this waits until tv_city has text, taken
     * as the sign that the stored info has arrived; reading the fields before that could see empty
     * views.
     */
    private static ActivityController<CooperateInfo> open() {
        ActivityController<CooperateInfo> c = Robolectric.buildActivity(CooperateInfo.class).setup();
        waitFor(() -> ((TextView) c.get().findViewById(R.id.tv_city)).getText().length() > 0);
        return c;
    }

    @Test
    public void showsTheStoredInfoAndSavesEditsWithAndWithoutANewPhoto() throws Exception {
        // newPartner stores region 350102, so the 350101 asserted after the save proves the area
        // chosen in the popup was written.
        JsonObject user = newPartner();
        CooperateInfo info = open().get();
        View root = info.getWindow().getDecorView();
        // The four fields are joined with spaces so that one assertion covers name, phone, address
        // and the city line together.
        assertEquals("张三 13700000001 文三路1号 浙江省杭州市西湖区", ((TextView) info.findViewById(R.id.ed_name2)).getText()
                + " " + ((TextView) info.findViewById(R.id.ed_phone)).getText() + " "
                + ((TextView) info.findViewById(R.id.ed_address)).getText() + " "
                + ((TextView) info.findViewById(R.id.tv_city)).getText());

        // tv_edit works as a pair: the first click enters editing and the next click on it saves,
        // which every edit below relies on.
        info.findViewById(R.id.tv_edit).performClick();
        type(root, R.id.ed_name2, "张三丰");
        info.findViewById(R.id.lr_market).performClick();
        // Confirming the area popup as it opens leads to the region 350101 checked below.
        popup().findViewById(com.alvatix.selectarealib.R.id.yes).performClick();
        info.findViewById(R.id.tv_edit).performClick();
        waitForToast("修改成功");
        assertEquals("张三丰 350101", Store.text(user, "PartnerName") + " " + Store.text(user, "PartnerRegionId"));
        // The back image URL is kept from the first save to prove that replacing only the front
        // leaves it alone.
        String back = Store.text(user, "PartnerIDCardImage2");

        // Clears the recorded toasts so the success check that follows needs a toast from this
        // second save.
        ShadowToast.reset();
        info.findViewById(R.id.tv_edit).performClick();
        File front = photo("new front");
        choosePhoto(info, R.id.iv1, front);
        info.findViewById(R.id.tv_edit).performClick();
        waitForToast("修改成功");
        // fetch downloads the stored URL, so this checks that the new file's bytes reached the
        // server, not only that the URL changed.
        assertEquals("new front", fetch(Store.text(user, "PartnerIDCardImage")));
        assertEquals(back, Store.text(user, "PartnerIDCardImage2"));
    }

    @Test
    public void upgradeListsOnlyHigherLevelsAndPaysTheDifference() throws Exception {
        JsonObject user = newPartner();
        // With 500 in the balance, the 300.0 left afterwards means the upgrade charged 200.
        user.addProperty("remainfee", 500);
        CooperateInfo info = open().get();
        // For an existing partner tv_ok is shown and starts the level list used for upgrading.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_ok).getVisibility());
        info.findViewById(R.id.tv_ok).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        CooperateLevel level = Robolectric.buildActivity(CooperateLevel.class, next).setup().get();
        LinearLayout rows = (LinearLayout) level.findViewById(R.id.lay_item);
        // Only two rows are listed for a 1101 partner, the first being 银牌, so 1101 itself is left
        // out.
        assertEquals(2, rows.getChildCount());
        assertEquals("银牌城市达人", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        rows.getChildAt(0).performClick();
        LevelIntroduct intro = Robolectric.buildActivity(LevelIntroduct.class,
                shadowOf(level).getNextStartedActivity()).setup().get();
        intro.findViewById(R.id.tv_ok).performClick();
        CooperatePay pay = Robolectric.buildActivity(CooperatePay.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        // The wallet is chosen only after the balance line ends in 500, so payment is judged on
        // the loaded balance.
        waitFor(() -> ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString().endsWith("500"));
        pay.findViewById(R.id.lay_wallet).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        waitForToast("支付成功，您已是银牌城市达人");
        assertEquals("银牌合伙人 300.0", Store.text(user, "partnerclassname") + " " + Store.num(user, "remainfee"));

        // Calls the server directly as the logged-in user, whose token is read from the userid
        // preference with "-1" as default, asking for 1101, which is now below the user's level.
        Map<String, Object> down = new HashMap<String, Object>();
        down.put("logintoken", MySharedPreference.get("userid", "-1", RuntimeEnvironment.getApplication()));
        down.put("partnerclassid", "1101");
        down.put("paytype", "5");
        assertEquals("只能升级到更高等级", call("UpgradeUserPartner", down).get("result").getAsString());
        // The refused call must leave partnerclassid unchanged.
        assertNotEquals("1101", Store.text(user, "partnerclassid"));
    }

    @Test
    public void cameraPhotosOfBothSidesAreSavedApartAndAReloadedScreenSavesAgain() throws Exception {
        JsonObject user = newPartner();
        ActivityController<CooperateInfo> c = open();
        CooperateInfo info = c.get();
        info.findViewById(R.id.tv_edit).performClick();
        // Two different colours make the two camera photos differ in bytes, so the check below
        // fails if both sides were saved from the same file.
        takePhoto(info, R.id.iv1, 0xff0000);
        takePhoto(info, R.id.iv2, 0x0000ff);
        info.findViewById(R.id.tv_edit).performClick();
        waitForToast("修改成功");
        String front = Store.text(user, "PartnerIDCardImage"), back = Store.text(user, "PartnerIDCardImage2");
        assertFalse(fetch(front).equals(fetch(back)));

        // The screen shows the stored info again after pause and resume.
        c.pause().resume(); // back on the screen: the stored info is shown again
        // Waits until iv1 carries the stored front URL as its image_url tag, so the reload has
        // finished before editing starts.
        waitFor(() -> front.equals(info.findViewById(R.id.iv1).getTag(R.id.image_url)));
        info.findViewById(R.id.tv_edit).performClick();
        type(info.getWindow().getDecorView(), R.id.ed_name2, "张三丰");
        info.findViewById(R.id.tv_edit).performClick();
        waitForToast("修改成功");
        // A name-only edit after the reload must send back both existing URLs unchanged, not drop
        // or replace them.
        assertEquals("张三丰 " + front + " " + back, Store.text(user, "PartnerName") + " "
                + Store.text(user, "PartnerIDCardImage") + " " + Store.text(user, "PartnerIDCardImage2"));
    }
}
