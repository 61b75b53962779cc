/*
 * Common base for the Robolectric tests. It creates one StubServer per JVM from
 * stubs/server/data.json and writes its address into AppConfig.URL, so the app's requests reach
 * that server. Before each test it resets toast counting and the server's queued failures and
 * registers the BindService binder so that binding the step service works. The static helpers then
 * drive the app: waitFor runs the main looper until answers arrive, call sends requests with the
 * same AES framing the app uses, and loginAs and newUser create a session by saving the returned
 * id under userid.
 */
package com.alvatix.youli;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.server.StubServer;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.BindService;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server stand-in once per JVM and points the app at it before the application starts
 * (tests extend this class), and waits for its answers.
 */
public abstract class TestServer {
    /**
     * Created by the first get call and kept for the whole JVM. Changes one test makes to its
     * store are seen by later tests unless that test undoes them.
     */
    private static StubServer server;
    /**
     * Each newUser call takes the next value, so phone numbers never repeat within the JVM. The
     * first is "139" + 10000001, giving 13910000001.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();
    /**
     * The number of toasts that earlier waitForToast calls have already used up. A new wait
     * succeeds only on a toast shown after this count.
     */
    private static int toastsSeen;

    protected static StubServer server() {
        return get();
    }

    /**
     * Makes sure the server exists and AppConfig.URL is set before any test in the class builds an
     * activity.
     */
    @BeforeClass
    public static void startServer() {
        get();
    }

    /** The host's part of binding the step service: Android hands the service's binder to the connection. */
    @Before
    public void bindStepService() {
        // The count is static, so it must be reset for every test.
        toastsSeen = 0;
        get().failNext.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The binder of a freshly set-up BindService is handed to any bindService call that names
        // this component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BindService.class),
                Robolectric.setupService(BindService.class).onBind(null));
    }

    /**
     * Synchronized so that concurrent first callers create only one server.
     */
    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = new StubServer(new File("stubs/server/data.json"));
                // The address is kept in a system property and read back below.
                System.setProperty("youli.server", server.start(0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Re-applied on every call, so each test class and each server() call points the app back
        // at this server.
        AppConfig.URL = System.getProperty("youli.server") + "/ApiV2/Interface/";
        return server;
    }

    /** Runs the main looper until the condition holds (async-http answers arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        // There is a 15-second deadline. Each round runs the queued main-looper work, then sleeps
        // 15 ms so background HTTP threads can post their answers.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle after the condition holds, so work queued by the same answer also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a toast shown since the last wait says text (the latest one). */
    public static void waitForToast(String text) {
        // A smaller count means the toast list was cleared since the last wait, so counting starts
        // again from 0.
        if (ShadowToast.shownToastCount() < toastsSeen) { // the test reset the toasts
            toastsSeen = 0;
        }
        // A wait needs both a new toast and the right text, so a toast matched by an earlier wait
        // cannot satisfy a later one. After waiting for A (count 1), waiting for B needs a count
        // of 2 with B as the latest text.
        waitFor(() -> ShadowToast.shownToastCount() > toastsSeen && text.equals(ShadowToast.getTextOfLatestToast()));
        toastsSeen = ShadowToast.shownToastCount();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A list row as the adapter draws it. */
    public static View row(AdapterView<?> list, int position) {
        // Passing null as convertView builds a fresh row that is not part of the list's layout.
        return list.getAdapter().getView(position, null, list);
    }

    /** The intent the activity started last, checked to open cls. */
    public static Intent next(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent from the recorded queue, so a second call for
        // the same start sees the next intent or none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the activity started last, opened from its intent. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Pull up (load more, from the list's end) or down (refresh, from its top) on a PullToRefreshLayout. */
    public static void pull(PullToRefreshLayout layout, boolean up) {
        AbsListView list = (AbsListView) layout.getPullableView();
        // First scrolls to the end that matters and waits until the list can scroll no further
        // that way. Then a single down and up, 2000 px apart with no moves in between: pull up
        // goes from y 2000 to 0, and pull down from 0 to 2000.
        list.setSelection(up ? list.getCount() - 1 : 0);
        waitFor(() -> !list.canScrollVertically(up ? 1 : -1));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, up ? 2000 : 0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, up ? 0 : 2000, 0));
    }

    /** Opens the camera with storage mounted and answers it: a photo of colour rgb in the file the screen asked for. */
    public static void photoFromCamera(Activity a, Runnable openCamera, int rgb) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openCamera.run();
        Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // A 4x4 image whose top-left pixel is rgb and whose other pixels are black, so different
        // rgb values give files with different content.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        // The image is written to the EXTRA_OUTPUT path the screen put in its capture intent.
        ImageIO.write(image, "png", new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // RESULT_OK with null data: the picture is only in the file, never in the result.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        Thread.sleep(5); // the user's pause before the next shot
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Logs the app in as phone/pass through the stand-in's Login (the token goes where LoginActivity keeps it). */
    public static JsonObject loginAs(String phone, String pass) throws Exception {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("phone", phone);
        fields.put("pass", pass);
        // The result field of the Login answer is saved under userid.
        MySharedPreference.save("userid", call("Login", fields).get("result").getAsString(),
                RuntimeEnvironment.getApplication());
        // Returns the server's own users row for this phone, so tests can inspect fields the app
        // never receives.
        return get().store.find("users", "phone", phone);
    }

    /** Registers a new user (optionally with an invitation code) and logs the app in as it; returns its store row. */
    public static JsonObject newUser(String invitationCode) throws Exception {
        // Example: the fifth call gives "139" + 10000005, which is 13910000005.
        String phone = "139" + (10000000 + PHONES.incrementAndGet());
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("phone", phone);
        call("SendVerifyCode", fields);
        // Reads back the verification code the server recorded during SendVerifyCode.
        fields.put("code", get().store.codesFor(phone));
        fields.put("userpwd", "pw1234");
        fields.put("reginvitationcode", invitationCode);
        call("Reg", fields);
        return loginAs(phone, "pw1234");
    }

    /** Calls an endpoint of the stand-in the way the app does, and returns the decrypted answer. */
    public static JsonObject call(String name, Map<String, Object> fields) throws Exception {
        // POSTs to AppConfig.URL plus the endpoint name, so get must have run first.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.URL + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            // The body is one form field, content, holding the encrypted fields as AESUtil.Ase
            // produces them, URL-encoded.
            os.write(("content=" + URLEncoder.encode(AESUtil.Ase(fields), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = StubServer.readAll(c.getInputStream());
        // The answer is decrypted and parsed as one JSON object. An HTTP error status makes
        // getInputStream throw, which fails the calling test.
        return JsonParser.parseString(AESUtil.decrypt(body)).getAsJsonObject();
    }
}
