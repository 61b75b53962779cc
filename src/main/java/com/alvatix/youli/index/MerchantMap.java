/*
 * Shows a shop's location and the user's own position on a Baidu map, and starts navigation
 * between them. onCreate sets the zoom, starts the shared LocationService with mListener, and
 * reads the shop's name, address and coordinates from intent extras. The first location callback
 * stores the user's coordinates, city and address, stops the service, and places markers for both
 * points. The navigation area acts only after a user position has been stored. The MapView is
 * driven through onResume, onPause and onDestroy.
 */
package com.alvatix.youli.index;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bugtags.library.Bugtags;
import com.alvatix.youli.MyApplication;
import com.alvatix.youli.R;
import com.alvatix.youli.location.LocationService;
import com.alvatix.youli.utils.Tools;

/**
 * 商家地图
 */
public class MerchantMap extends Activity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * This zoom is used both for the initial map status and when centring on the user's position.
     */
    float zoomLevel = 13;
    private LocationService locationService;
    TextView tv_name, tv_address;
    /**
     * The user's coordinates are held as strings, and "0" marks the absence of a usable fix; both
     * navigation and the user marker check for it.
     */
    String latitude = "0", longitude = "0";
    /**
     * The shop coordinates, overwritten in onCreate from the latitude and longitude extras.
     */
    String latitude2 = "0", longitude2 = "0";
    String city = "", address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView, so this call comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_map);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().zoom(zoomLevel).build()));

        // The location service belongs to the application object. This activity registers its own
        // listener and removes it again when done.
        locationService = MyApplication.getIntance().locationService;
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService
                .getDefaultLocationClientOption());
        locationService.start();

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_name.setText(getIntent().getStringExtra("shopname"));
        tv_address.setText(getIntent().getStringExtra("address"));
        latitude2 = getIntent().getStringExtra("latitude");
        longitude2 = getIntent().getStringExtra("longitude");

        findViewById(R.id.lay1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation needs a user fix (latitude not "0") and non-empty shop coordinates;
                // otherwise the tap does nothing.
                if (!latitude.equals("0") && !latitude2.equals("") && !longitude2.equals("")) {
                    Tools.BaiDuNavigation(getApplicationContext(), latitude,
                            longitude, tv_address.getText().toString(),
                            latitude2, longitude2, city, address);
                }
            }
        });
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        // The MapView has to follow the activity lifecycle, so pause, resume and destroy are
        // forwarded to it.
        mMapView.onPause();

        /**
         * Bugtags 回调代码 ext
         */
        Bugtags.onPause(MerchantMap.this);
        JPushInterface.onPause(MerchantMap.this);
        super.onPause();

    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        // The map handle is fetched again on resume so mBaiduMap refers to the view's current map.
        mBaiduMap = mMapView.getMap();

        /**
         * Bugtags 回调代码 ext
         */
        Bugtags.onResume(MerchantMap.this);
        JPushInterface.onResume(MerchantMap.this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering and stopping here covers an activity closed before any location arrives;
        // after a fix, the listener has already done both.
        locationService.unregisterListener(mListener);
        locationService.stop();
        mMapView.onDestroy();
        super.onDestroy();

    }

    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location or a server-error type falls back to "0" coordinates with a
            // placeholder address and city, so no user marker is drawn and navigation stays
            // inactive.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
                address = location.getAddrStr();
                city = location.getCity();
            } else {
                latitude = "0";
                longitude = "0";
                address = "我的位置";
                city = "杭州市";
            }
            // Only the first callback is needed, so the listener removes itself and stops the
            // service.
            locationService.unregisterListener(mListener); // 注销掉监听
            locationService.stop(); // 停止定位服务

            System.out.println("-----" + latitude);
            System.out.println("-----" + longitude);

            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_location);
            BitmapDescriptor bitmap2 = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_location);
            // Number-parsing and overlay errors fall into the empty catch, keeping any markers
            // already added.
            try {
                // The map is centred on the user only when a fix exists; otherwise it stays at the
                // initial zoom.
                if (!latitude.equals("0")) {
                    LatLng point = new LatLng(Double.valueOf(latitude),
                            Double.valueOf(longitude));
                    OverlayOptions option = new MarkerOptions().position(point)
                            .icon(bitmap).title("我的位置");
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory
                            .newLatLngZoom(point, zoomLevel));
                    Marker mMarker = (Marker) mBaiduMap.addOverlay(option);
                }
                // The shop marker is read straight from the intent extras and drawn whenever the
                // latitude extra is not empty.
                if (!getIntent().getStringExtra("latitude").equals("")) {
                    LatLng point2 = new LatLng(Double.valueOf(getIntent().getStringExtra("latitude")),
                            Double.valueOf(getIntent().getStringExtra("longitude")));
                    OverlayOptions option2 = new MarkerOptions()
                            .position(point2).icon(bitmap2).title("商家位置");
                    Marker mMarker2 = (Marker) mBaiduMap.addOverlay(option2);
                }
            } catch (Exception e) {
            }
        }
    };
}
