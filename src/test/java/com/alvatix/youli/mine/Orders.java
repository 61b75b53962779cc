/*
 * Builds mall and shop orders as JSON rows in the test server's store, then reads them back from
 * there for the order tests. It also taps list rows and popups, and answers gallery and camera
 * requests the way the platform would. mall and shop take a fresh id from the store for each row.
 * They flatten their fields into key/value arrays and insert the row, which the tests then follow
 * through id, stored and status. row builds item views through the adapter. clickInPopup and
 * pickFromGallery act on whatever popup or result request the screen opened last, so they must
 * follow the tap that opened it.
 */
package com.alvatix.youli.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/** Fixtures of the order tests: a user's mall and shop orders, list rows, popups, gallery picks. */
final class Orders {
    /** A mall order of the user in a state, one line (64.00 x1) per product id; shipped ones carry 3 tracks. */
    static JsonObject mall(JsonObject user, int status, String... productids) {
        Store store = TestServer.get().store;
        // Each order takes the store's next free orderid, so several fixtures in one test do not
        // collide.
        String id = String.valueOf(store.nextId("mallorders", "orderid"));
        JsonObject o = new JsonObject();
        // Keys and values alternate in one array and are added two at a time. Pay fields are
        // filled only when status is above 0 and the delivery time only when it is above 1, so an
        // unpaid order keeps them empty.
        String[] keys = {"orderid", id, "orderno", "T" + id, "userid", user.get("id").getAsString(),
            "createtime", Store.now(), "orderstatus", "" + status, "deliveryprice", "0.00", "linkman", "王小二",
            "linkmanphone", "13900001111", "deliveryaddress", "杭州市文三路1号",
            "paytypename", status > 0 ? "账户余额" : "", "paytime", status > 0 ? "2026-03-01 10:00:00" : "",
            "deliverytime", status > 1 ? "2026-03-02 10:00:00" : ""};
        for (int i = 0; i < keys.length; i += 2) {
            o.addProperty(keys[i], keys[i + 1]);
        }
        // totalprice is 64.0 per product, so two products give 128.0.
        o.addProperty("totalprice", 64.0 * productids.length);
        // Only shipped states, above 1, get a logistics name, the number "SF"+id and three tracks,
        // which are listed out of time order.
        if (status > 1) {
            o.addProperty("logisticsname", "顺丰速运");
            o.addProperty("logisticsnumber", "SF" + id);
            JsonArray tracks = new JsonArray();
            String[] t = {"2026-03-02 10:00:00", "已揽收", "2026-03-03 08:00:00", "派送中", "2026-03-02 20:00:00", "到达杭州"};
            for (int i = 0; i < t.length; i += 2) {
                JsonObject track = new JsonObject();
                track.addProperty("ftime", t[i]);
                track.addProperty("context", t[i + 1]);
                tracks.add(track);
            }
            o.add("logistics", tracks);
        }
        JsonArray lines = new JsonArray();
        // Each line gets detailid id+"-"+index and iscomment "0", so reviewing a line can flip it
        // on its own.
        for (int i = 0; i < productids.length; i++) {
            JsonObject l = new JsonObject();
            String[] v = {"detailid", id + "-" + i, "productid", productids[i], "productlogo", "", "productname",
                "商品" + productids[i], "colorname", "红色", "modelname", "大号", "buycount", "1", "sumprice", "64.00",
                "iscomment", "0", "userdesc", "留言" + id};
            for (int k = 0; k < v.length; k += 2) {
                l.addProperty(v[k], v[k + 1]);
            }
            lines.add(l);
        }
        o.add("orderdetail", lines);
        // Returns what store.insert returns. Tests take the id from it and use stored() for the
        // server's current copy.
        return store.insert("mallorders", o);
    }

    /** A shop bill (12.50 at shop 7) of the user. */
    static JsonObject shop(JsonObject user, String orderstatus, String iscomment, String mixed) {
        Store store = TestServer.get().store;
        JsonObject o = new JsonObject();
        // This takes an id from the shoporders table, which is separate from the mall order ids.
        String id = String.valueOf(store.nextId("shoporders", "orderid"));
        String[] v = {"orderid", id, "userid", user.get("id").getAsString(), "shopid", "7", "shopname", "店" + id,
            "shopimgurl", "", "fee", "12.50", "score", "0", "paytype", "账户余额", "createtime", Store.now(),
            "orderstatus", orderstatus, "iscomment", iscomment, "mixedpaymentstatus", mixed};
        for (int k = 0; k < v.length; k += 2) {
            o.addProperty(v[k], v[k + 1]);
        }
        return store.insert("shoporders", o);
    }

    static String id(JsonObject order) {
        return order.get("orderid").getAsString();
    }

    /** The order as stored now (null once deleted). */
    static JsonObject stored(JsonObject order) {
        return TestServer.get().store.find("mallorders", "orderid", id(order));
    }

    static String status(JsonObject order) {
        return stored(order).get("orderstatus").getAsString();
    }

    /** The row of the item at position, made by the list's adapter as the list does. */
    static View row(AdapterView<?> list, int position) {
        // Passing no convertView makes the adapter build a fresh row view for the position. Clicks
        // on it reach the adapter's own listeners, not a view on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void clickInPopup(int id) {
        // This acts on the latest popup recorded by the application shadow, so the popup must have
        // been opened just before.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
                .performClick();
    }

    /** Answers the activity's gallery pick with a real image file. */
    static void pickFromGallery(Activity activity, File image) {
        // Takes the next activity the screen started for result and delivers RESULT_OK to it, with
        // the file's Uri as data.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** Taps the grid's add cell, "拍照" in the popup, and answers the camera: a photo of colour rgb in its output file. */
    static void takePhoto(Activity activity, AdapterView<?> grid, int rgb) throws Exception {
        TestServer.photoFromCamera(activity, () -> {
            row(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.lay).performClick();
            clickInPopup(R.id.tv_take);
        }, rgb);
    }

    static File image(String name) throws Exception {
        File f = File.createTempFile("photo" + name, ".png");
        // A new BufferedImage is all black, so every call writes a 4x4 black PNG to a fresh temp
        // file.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }
}
