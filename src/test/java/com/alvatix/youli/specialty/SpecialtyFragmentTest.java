package com.alvatix.youli.specialty;

import static com.alvatix.youli.shop.MallKit.names;
import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ListView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.Store;
import com.alvatix.youli.shop.MallKit;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpecialtyFragmentTest.SeedGeocoder.class)
public class SpecialtyFragmentTest extends TestServer {

    /** The geocoding service (absent here): the seeded city named "province + city". */
    @Implements(Geocoder.class)
    public static class SeedGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> out = new ArrayList<Address>();
            for (JsonObject c : TestServer.get().store.rows("cities")) {
                if (name.equals(Store.text(c, "provincename") + Store.text(c, "cityname"))) {
                    Address a = new Address(Locale.CHINA);
                    a.setLatitude(Store.num(c, "latitude"));
                    a.setLongitude(Store.num(c, "longitude"));
                    out.add(a);
                }
            }
            return out;
        }
    }

    /** Taps the icon marker, checks its window's count (of the first page of 4) and taps the window: the list it opens. */
    private static SpecialtyList openList(MainActivity main, MapView map, int count) {
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker && ((Marker) map.getChildAt(i).getTag()).getTitle() == null) {
                map.getChildAt(i).performClick();
            }
        }
        View window = map.getChildAt(map.getChildCount() - 1);
        assertEquals(count + "种特产", text(window, R.id.techan));
        window.performClick();
        return Robolectric.buildActivity(SpecialtyList.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void mapShowsTheLocatedCitysSpecialtiesAndThePickerMovesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_6).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(SpecialtyFragment.class.getName()) != null);
        SpecialtyFragment tab = (SpecialtyFragment) main.getSupportFragmentManager().findFragmentByTag(SpecialtyFragment.class.getName());
        MapView map = (MapView) tab.getView().findViewById(R.id.bmapView);
        waitFor(() -> !tab.length.isEmpty());
        LatLng at = map.getMap().getMapStatus().target;
        assertEquals(30.274084 + 120.15507, at.latitude + at.longitude, 1e-6);

        // the list of the located city: four a page, sorts start again from page 1
        SpecialtyList list = openList(main, map, 4);
        assertEquals("35 3501 特产", list.getIntent().getStringExtra("provinceId") + " "
                + list.getIntent().getStringExtra("cityId") + " " + text(list.getWindow().getDecorView(), R.id.tv_title));
        PullToRefreshLayout pull = (PullToRefreshLayout) list.findViewById(R.id.refreahview);
        ListView grid = (ListView) pull.getPullableView();
        waitFor(() -> names(grid).size() == 4);
        TestServer.pull(pull, true);
        waitFor(() -> names(grid).size() == 5);
        list.findViewById(R.id.lay3).performClick();
        waitFor(() -> names(grid).size() == 4 && names(grid).get(0).equals("西湖龙井茶"));
        assertEquals(List.of("西湖龙井茶", "西湖绸伞", "天目山笋干", "西湖藕粉"), names(grid));
        list.findViewById(R.id.lay3).performClick();
        waitFor(() -> names(grid).size() == 4 && names(grid).get(0).equals("定胜糕"));
        assertEquals("¥25.", text(grid.getAdapter().getView(0, null, grid), R.id.tv_price11));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.lay2).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SpecialtyDetail.class.getName() + "655", detail.getComponent().getClassName() + detail.getStringExtra("id"));

        // the picker: Ningbo
        tab.getView().findViewById(R.id.lay_city).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(com.alvatix.selectarealib.R.id.wheel2)).setCurrentItem(1);
        picker.findViewById(com.alvatix.selectarealib.R.id.yes).performClick();
        waitFor(() -> tab.cityid.equals("3502") && tab.length.equals("1"));
        assertEquals(121.54399, map.getMap().getMapStatus().target.longitude, 1e-6);
        assertEquals("浙江省宁波市", tab.tv_city.getText().toString());
        assertEquals("宁波特产", text(openList(main, map, 1).getWindow().getDecorView(), R.id.tv_title));
    }
}
