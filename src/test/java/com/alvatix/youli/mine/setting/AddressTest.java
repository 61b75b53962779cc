/*
 * Robolectric tests for the address book, run against the in-process server store. The first test
 * opens the book from settings and saves the add form repeatedly to check its required fields in
 * order. It adds a second address straight through AddUserAddress, then checks that the list rows
 * match the store while the default moves, a row is edited and one is deleted. The second test
 * opens the book from the order confirmation screen and checks that the tapped address comes back
 * to the order. addresses() reads the store, and address() builds server calls using the logged-in
 * userid preference.
 */
package com.alvatix.youli.mine.setting;

import static com.alvatix.youli.mine.MeScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.shop.ConfirmorderActivity;
import com.alvatix.youli.utils.MySharedPreference;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The address book: add with the area picker, edit, set default, delete, and picking one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends TestServer {

    /**
     * The asserts index this list as 0 and 1 and expect it to follow the same order as the list
     * rows.
     */
    private static List<JsonObject> addresses(JsonObject user) {
        return server().store.where("addresses", "userid", user.get("id").getAsString());
    }

    /**
     * logintoken is read from the userid preference, so these fields belong to whichever user was
     * created last. The street becomes linkman + "路1号", and that text is what the order test later
     * reads back.
     */
    private static Map<String, Object> address(String linkman, String isdefault) {
        Map<String, Object> a = new HashMap<String, Object>();
        a.put("logintoken", MySharedPreference.get("userid", "", RuntimeEnvironment.getApplication()));
        a.put("linkman", linkman);
        a.put("linkmanphone", "13700000001");
        a.put("provincename", "浙江省");
        a.put("cityname", "杭州市");
        a.put("regionname", "西湖区");
        a.put("address", linkman + "路1号");
        a.put("isdefault", isdefault);
        return a;
    }

    /**
     * Taps save and waits for the given toast, for refusals and successes alike.
     */
    private static void save(Activity form, String toast) {
        form.findViewById(R.id.save).performClick();
        waitForToast(toast);
    }

    @Test
    public void addEditSetDefaultAndDeleteFromSettings() throws Exception {
        JsonObject user = newUser("");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.administration).performClick();
        AdministrActivity book = open(settings, AdministrActivity.class);
        ListView rows = list(book, R.id.refreahview);

        book.findViewById(R.id.add_adress).performClick();
        Intent toAdd = next(book, AddadressActivity.class);
        AddadressActivity add = Robolectric.buildActivity(AddadressActivity.class, toAdd).setup().get();
        View form = add.getWindow().getDecorView();
        // Each save before the next field is filled is refused with the toast for the first
        // missing field, in the order name, phone, area, detail.
        save(add, "请输入姓名");
        type(form, R.id.ed_name, "张三");
        save(add, "请输入手机号");
        type(form, R.id.ed_phone, "13700000002");
        save(add, "请选择省市区");
        add.findViewById(R.id.cityadress).performClick();
        // The picker is confirmed without moving any wheel, so its default choice gives the area
        // text checked next.
        popup().findViewById(R.id.yes).performClick();
        assertEquals("浙江省杭州市上城区", text(add, R.id.city));
        save(add, "请输入详细地址");
        type(form, R.id.ed_address, "解放路8号");
        ((CheckBox) add.findViewById(R.id.checkBox)).setChecked(true);
        // The checked box makes this address the default, which is why it is listed first below.
        save(add, "添加成功");
        assertTrue(add.isFinishing());
        // The second address is added behind the screen's back with isdefault "0". The book only
        // reloads once the add screen's RESULT_OK is delivered, even with null data.
        call("AddUserAddress", address("李四", "0"));
        shadowOf(book).receiveResult(toAdd, Activity.RESULT_OK, null);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        View first = row(rows, 0);
        assertEquals("张三", text(first, R.id.tv_name));
        assertEquals("收货地址：浙江省杭州市上城区解放路8号", text(first, R.id.tv_address));
        assertEquals("默认地址", text(first, R.id.default_adress));

        // Setting row 1 as default must flip both rows and both store records, leaving exactly one
        // default.
        row(rows, 1).findViewById(R.id.select_shop).performClick();
        waitForToast("设置成功");
        assertEquals("默认地址", text(row(rows, 1), R.id.default_adress));
        assertEquals("设为默认", text(row(rows, 0), R.id.default_adress));
        assertEquals("0", addresses(user).get(0).get("isdefault").getAsString());
        assertEquals("1", addresses(user).get(1).get("isdefault").getAsString());

        // The edit screen opens filled with the row's address, and only the changed name is
        // checked in the store.
        row(rows, 0).findViewById(R.id.rename).performClick();
        SetadressActivity edit = open(book, SetadressActivity.class);
        assertEquals("解放路8号", text(edit, R.id.ed_address));
        type(edit.getWindow().getDecorView(), R.id.ed_name, "张三丰");
        save(edit, "修改成功");
        assertEquals("张三丰", addresses(user).get(0).get("linkman").getAsString());

        // Deleting goes through a confirmation popup, and both the list and the store drop to one
        // address.
        row(rows, 1).findViewById(R.id.delete).performClick();
        popup().findViewById(R.id.sure).performClick();
        waitForToast("删除成功");
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, addresses(user).size());
    }

    @Test
    public void anAddressPickedForAnOrderGoesBackToIt() throws Exception {
        newUser("");
        // Only the first address is the default, so the order screen shows it when it opens.
        call("AddUserAddress", address("王五", "1"));
        call("AddUserAddress", address("赵六", "0"));
        // An empty id extra is enough for the order screen to load the default address.
        ConfirmorderActivity order = Robolectric.buildActivity(ConfirmorderActivity.class,
                new Intent().putExtra("id", "")).setup().get();
        waitFor(() -> text(order, R.id.tv_name).equals("王五"));
        order.findViewById(R.id.lay_address).performClick();
        Intent toBook = next(order, AdministrActivity.class);
        AdministrActivity book = Robolectric.buildActivity(AdministrActivity.class, toBook).setup().get();
        ListView rows = list(book, R.id.refreahview);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // Tapping row 1 in a book opened from the order finishes the book. Its own result code and
        // intent are passed back, and the order then shows that address.
        row(rows, 1).performClick();
        assertTrue(book.isFinishing());
        shadowOf(order).receiveResult(toBook, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertEquals("赵六", text(order, R.id.tv_name));
        assertEquals("浙江省杭州市西湖区赵六路1号", text(order, R.id.tv_address));
    }
}
