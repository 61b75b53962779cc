/*
 * Shared ways into the me screens under Robolectric. openTab prepares a step-counter sensor and
 * answers the me tab's bindService with the binder of a BindService that was really created, then
 * opens MainActivity and clicks a tab. resumeWithFailedReload makes the next call to one endpoint
 * fail, pauses and resumes a screen, and expects its list to be emptied. The other helpers find a
 * tab fragment's view, unwrap the ListView inside a PullToRefreshLayout, click a view by its text,
 * and insert store rows that belong to a user.
 */
package com.alvatix.youli.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.MainActivity;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.utils.BindService;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

/** Ways into the me, more and settings screens as the app opens them. */
public class MeScreens {

    /**
     * Starts MainActivity and clicks a tab. The device has a step counter; Robolectric runs no service for
     * bindService, so the me tab is handed a real BindService (created on that sensor) when it binds.
     */
    public static MainActivity openTab(int tabId) {
        Application app = RuntimeEnvironment.getApplication();
        // The sensor must be added before BindService is created, because the service is made on
        // it.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        BindService service = Robolectric.buildService(BindService.class).create().get();
        // Robolectric starts no service on bindService, so the binder of this already created
        // service is handed back for the BindService component instead.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BindService.class),
                service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        // Runs the work posted to the main looper, so the clicked tab is set up before the caller
        // uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Leaves the screen and comes back while its reload fails (server busy): none of the old rows stays shown. */
    public static void resumeWithFailedReload(ActivityController<?> screen, ListView list, String endpoint) {
        // Waits until the list has laid out at least one row, so that the empty list asserted
        // afterwards proves rows were removed.
        TestServer.waitFor(() -> !list.isLayoutRequested() && list.getChildCount() > 0);
        // Only the next call to this endpoint fails, so the reload after resume is the one that
        // gets the busy error.
        TestServer.get().failNext.add(endpoint);
        screen.pause().resume();
        TestServer.waitForToast("服务器繁忙");
        assertEquals(0, list.getChildCount());
    }

    public static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The view of the tab fragment MainActivity added under its class name. */
    public static View tab(MainActivity main, Class<?> fragment) {
        // Throws a NullPointerException if no fragment was added under that class name.
        return main.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    public static ListView list(Activity a, int id) {
        return (ListView) ((PullToRefreshLayout) a.findViewById(id)).getPullableView();
    }

    /** Clicks the first view under root showing text (MyDialog's buttons have no ids); false if none does. */
    public static boolean clickText(View root, String text) {
        // A depth-first search that checks a view before its children, so the first match in
        // layout order is the one clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return true;
        }
        // The instanceof test stops the loop at once for views that have no children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Adds a row of the user to a table of the stand-in's store. */
    public static JsonObject rowOf(JsonObject user, String table, String... keyValues) {
        JsonObject row = new JsonObject();
        row.addProperty("userid", user.get("id").getAsString());
        // Reads keyValues in pairs: ("a", "1", "b", "2") gives a=1 and b=2. An odd count throws on
        // the last key. Every value is stored as a string.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return TestServer.get().store.insert(table, row);
    }
}
