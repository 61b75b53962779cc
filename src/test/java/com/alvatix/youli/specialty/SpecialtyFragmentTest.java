/*
 * Exercises the specialty map tab. The map must centre on the located point. The icon marker's
 * info window shows the located city's specialty count, and tapping it opens SpecialtyList for
 * province 35 and city 3501. That list loads four products a page and sorts by price in both
 * directions. The city picker then moves the tab. The tab's cityid and length fields, the map
 * centre, its label and the marker window must all follow, and the new city's list must hold its
 * one product. openList does the step from marker to list for both cities.
 */
package com.alvatix.youli.specialty;

import static com.alvatix.youli.shop.MallKit.names;
import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.MainActivity;
import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.shop.MallKit;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecialtyFragmentTest extends TestServer {

    /** Taps the icon marker, checks its window's count (of the first page of 4) and taps the window: the list it opens. */
    private static SpecialtyList openList(MainActivity main, MapView map, int count) {
        // Markers are found through the Marker kept in each child view's tag. The icon marker is
        // the one with no title, and every such child is tapped.
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker && ((Marker) map.getChildAt(i).getTag()).getTitle() == null) {
                map.getChildAt(i).performClick();
            }
        }
        // The info window is taken to be the map's last child, so tapping the marker must add the
        // window at the end.
        View window = map.getChildAt(map.getChildCount() - 1);
        assertEquals(count + "种特产", text(window, R.id.techan));
        window.performClick();
        // The list activity is built from the intent that tapping the window started.
        return Robolectric.buildActivity(SpecialtyList.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void mapShowsTheLocatedCitysSpecialtiesAndThePickerMovesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_6).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(SpecialtyFragment.class.getName()) != null);
        SpecialtyFragment tab = (SpecialtyFragment) main.getSupportFragmentManager().findFragmentByTag(SpecialtyFragment.class.getName());
        MapView map = (MapView) tab.getView().findViewById(R.id.bmapView);
        // Waiting until length is non-empty lets the location step finish before the map centre is
        // read.
        waitFor(() -> !tab.length.isEmpty());
        LatLng at = map.getMap().getMapStatus().target;
        // Latitude and longitude are added together and compared once, within 1e-6.
        assertEquals(30.274084 + 120.15507, at.latitude + at.longitude, 1e-6);

        // the list of the located city: four a page, sorts start again from page 1
        SpecialtyList list = openList(main, map, 4);
        assertEquals("35 3501 特产", list.getIntent().getStringExtra("provinceId") + " "
                + list.getIntent().getStringExtra("cityId") + " " + text(list.getWindow().getDecorView(), R.id.tv_title));
        PullToRefreshLayout pull = (PullToRefreshLayout) list.findViewById(R.id.refreahview);
        ListView grid = (ListView) pull.getPullableView();
        // The grid starts with four names, and one pull-up brings a fifth.
        waitFor(() -> names(grid).size() == 4);
        TestServer.pull(pull, true);
        waitFor(() -> names(grid).size() == 5);
        // lay3 is the price tab: the first tap starts from 西湖龙井茶 and the second from 定胜糕. A size
        // of four each time shows that the list restarted at page one.
        list.findViewById(R.id.lay3).performClick();
        waitFor(() -> names(grid).size() == 4 && names(grid).get(0).equals("西湖龙井茶"));
        assertEquals(List.of("西湖龙井茶", "西湖绸伞", "天目山笋干", "西湖藕粉"), names(grid));
        list.findViewById(R.id.lay3).performClick();
        waitFor(() -> names(grid).size() == 4 && names(grid).get(0).equals("定胜糕"));
        // Unlike the mall grid's ￥, this label uses the half-width ¥ and ends at the decimal
        // point.
        assertEquals("¥25.", text(grid.getAdapter().getView(0, null, grid), R.id.tv_price11));
        // lay2 is the right-hand cell of row 0, the second product in ascending price order, which
        // must be 655.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.lay2).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SpecialtyDetail.class.getName() + "655", detail.getComponent().getClassName() + detail.getStringExtra("id"));

        // the picker: Suzhou, placed by the platform geocoder
        tab.getView().findViewById(R.id.lay_city).performClick();
        // The area picker opens as a popup window, found through the application shadow.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(com.alvatix.selectarealib.R.id.wheel1)).setCurrentItem(2);
        ((WheelView) picker.findViewById(com.alvatix.selectarealib.R.id.wheel2)).setCurrentItem(1);
        // The picker's wheels are set directly, province to index 2 and city to index 1. The
        // checks below pin what that choice gives to cityid 3102.
        picker.findViewById(com.alvatix.selectarealib.R.id.yes).performClick();
        // A length of 1 matches the single specialty that the marker window must then show.
        waitFor(() -> tab.cityid.equals("3102") && tab.length.equals("1"));
        // Only the longitude of the new centre is checked, to within 1e-6.
        assertEquals(120.585316, map.getMap().getMapStatus().target.longitude, 1e-6);
        assertEquals("江苏省苏州市", tab.tv_city.getText().toString());
        SpecialtyList suzhou = openList(main, map, 1);
        assertEquals("31 3102 苏州特产", suzhou.getIntent().getStringExtra("provinceId") + " "
                + suzhou.getIntent().getStringExtra("cityId") + " " + text(suzhou.getWindow().getDecorView(), R.id.tv_title));
        ListView suzhouGrid = (ListView) ((PullToRefreshLayout) suzhou.findViewById(R.id.refreahview)).getPullableView();
        // The grid for the picked city must hold exactly one product, 碧螺春茶.
        waitFor(() -> names(suzhouGrid).equals(List.of("碧螺春茶")));
    }
}
