/*
 * Launches MainActivity against the server wiring inherited from TestServer and captures what it
 * shows once the first answers have arrived. The only check is the wait, which fails after 15
 * seconds. Native graphics mode is what lets the window draw real pixels into the saved image.
 */
package com.alvatix.youli;

import static com.alvatix.youli.TestServer.waitFor;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part and no more. Starts the server stand-in, points the app at it, launches the
 * launcher MainActivity (with MyApplication), waits for the home tab's first answers, prints the texts on
 * screen and saves target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TestServer {

    @Test
    public void start() throws Exception {
        // visible() attaches the window so the decor view gets a real size. Without it, width and
        // height stay 0 and createBitmap throws.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View root = main.getWindow().getDecorView();
        // the settings, the located city and the first recommended shops
        waitFor(() -> MyApplication.getIntance().getAppList() != null && texts(root).contains("杭州")
                && texts(root).contains("/人"));
        // The bitmap is sized from the decor view after layout, and draw paints the whole window
        // into it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        // The path is relative to the working directory, so target must already exist.
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen texts:\n" + texts(root) + "== saved target/screen.png");
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not visible is skipped together with its whole subtree, and empty texts
        // are dropped, so the printout lists only text that can appear on screen.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
