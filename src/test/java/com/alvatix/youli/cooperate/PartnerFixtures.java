/*
 * Shared helpers for the partner tests, built on TestServer: temporary files serving as ID photos,
 * the answers to a photo slot's gallery and camera choices, the Me tab, downloading a stored URL
 * back, a user arranged as a partner, and the join intent for CooperatePay. The photo helpers open
 * the slot's popup through popup() and rely on Robolectric recording the started intent so that a
 * result can be handed back to the activity.
 */
package com.alvatix.youli.cooperate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.StubServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** What the partner tests share: ID photo files, the gallery pick, the camera, and a user arranged as a partner. */
abstract class PartnerFixtures extends TestServer {

    /**
     * The file holds the given text in UTF-8 rather than image data, so fetch can tell which file
     * the server received; the temp file is not deleted here.
     */
    static File photo(String text) throws IOException {
        File f = File.createTempFile("idcard", ".jpg");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Taps the photo slot, "从相册选择" in the popup, and answers the gallery with file. */
    static void choosePhoto(Activity a, int slot, File file) {
        // Asserting ACTION_PICK makes a wrong popup entry fail here; receiveResult then returns
        // the file's URI as if the gallery had answered with RESULT_OK.
        a.findViewById(slot).performClick();
        popup().findViewById(R.id.tv_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps the photo slot, "拍照" in the popup, and answers the camera: a photo of colour rgb in its output file. */
    static void takePhoto(Activity a, int slot, int rgb) throws Exception {
        // The taps are passed to photoFromCamera as a callback, together with the colour.
        photoFromCamera(a, () -> {
            a.findViewById(slot).performClick();
            popup().findViewById(R.id.tv_take).performClick();
        }, rgb);
    }

    /** MainActivity on the me tab (layout_3), once the user's info has arrived there. */
    static MainActivity meTab(JsonObject user) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_3).performClick();
        // tv_phone is checked for null first because the Me tab's views may not exist right after
        // the tab click; the match with the stored phone shows the user info has arrived.
        waitFor(() -> main.findViewById(R.id.tv_phone) != null && user.get("phone").getAsString()
                .equals(((TextView) main.findViewById(R.id.tv_phone)).getText().toString()));
        return main;
    }

    static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // readAll reads the whole stream, which is decoded as UTF-8 to match photo;
            // try-with-resources closes the stream.
            return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** A new logged-in user, made a partner of level 1101 (铜牌) with stored info. */
    static JsonObject newPartner() throws Exception {
        // The partner fields are set on the row newUser returned, which the screens then load as
        // server data; the two image URLs point at the test server's upload path through base().
        JsonObject user = newUser("");
        user.addProperty("ispartner", "1");
        user.addProperty("partnerclassid", "1101");
        user.addProperty("partnerclassname", "铜牌合伙人");
        user.addProperty("PartnerInvitationCode", "YL100001");
        user.addProperty("PartnerName", "张三");
        user.addProperty("PartnerPhone", "13700000001");
        user.addProperty("PartnerAddress", "文三路1号");
        user.addProperty("PartnerProvinceID", "35");
        user.addProperty("PartnerCItyID", "3501");
        user.addProperty("PartnerRegionId", "350102");
        user.addProperty("PartnerIDCardImage", server().base() + "/upload/front.jpg");
        user.addProperty("PartnerIDCardImage2", server().base() + "/upload/back.jpg");
        return user;
    }

    /** The intent LevelIntroduct starts CooperatePay with, for joining (from 0) level id. */
    static Intent payIntent(String id, String fee, String title, File img, File img2) {
        // The applicant data differ from newPartner's (李四, 文一路2号, region 350101), so tests can
        // tell which data the join saved; img and img2 are local file paths.
        return new Intent().putExtra("from", 0).putExtra("type", 1).putExtra("fee", fee).putExtra("title", title)
                .putExtra("partnerclassid", id).putExtra("invitationcode", "YL100001").putExtra("name", "李四")
                .putExtra("phone", "13700000002").putExtra("provinceid", "35").putExtra("cItyid", "3501")
                .putExtra("regionid", "350101").putExtra("address", "文一路2号")
                .putExtra("img", img.getPath()).putExtra("img2", img2.getPath());
    }
}
