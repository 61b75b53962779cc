/*
 * Shows a Baidu map, locates the user and reports the size of the server's specialty product list
 * for that province and city. The shared location service delivers one fix to mListener, which
 * marks and centres the map and calls GetLocation; its reply sets provinceid and cityid, adds an
 * icon marker and calls GetSpecialtyProudctList, whose reply sets length. Choosing a province and
 * city in the wheel popup geocodes that text into latitude and longitude and reruns GetLocation.
 * Tapping a marker shows length in an info window, and tapping that opens SpecialtyList with the
 * stored ids. Both requests share one counted loading dialog.
 */
package com.alvatix.youli.specialty;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.selectarealib.SelectAreaWheelPopW;
import com.alvatix.selectarealib.SelectAreaWheelPopWOnClick;
import com.alvatix.youli.MyApplication;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.location.LocationService;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialtyFragment extends Fragment{
	/**
	 * Not assigned in this class; while it is null, showLoading and dismissLoading do nothing,
	 * counter included.
	 */
	public CircularProgressDialog loadingDialog;

    /**
     * Must be initialised with getInstance(getActivity()) before showPopw, which onCreateView does
     * before the click listener can fire.
     */
    SelectAreaWheelPopW popW=new SelectAreaWheelPopW();
	String provinceid="";
	TextView tv_city;
	String cityid="";
	/**
	 * Current coordinates as decimal strings, "0" by default; written by mListener and the area
	 * picker, parsed with Double.valueOf for drawing and sent unparsed to the server.
	 */
	String latitude="0";
	String longitude="0";
	String cityNames="";
	/**
	 * Number of items in the last successful list reply as a string, e.g. a three-element array
	 * gives "3"; empty until the first reply.
	 */
	String length="";
	float zoomLevel = 13.0f;
	/**
	 * Province name followed by city name, used as the geocoder query.
	 */
	String chooseLocation="";
	TextView techan;
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_specialty, null);

		popW.getInstance(getActivity());
		tv_city=(TextView)view.findViewById(R.id.tv_city);
		view.findViewById(R.id.lay_city).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only province and city are used from the picker; regionId and regionName are
				// ignored.
				popW.showPopw(v, SelectAreaWheelPopW.NOREGION, new SelectAreaWheelPopWOnClick() {

					@Override
					public void sureOnClick(int provinceId, int cityId, int regionId, String provinceName, String cityName, String regionName) {
						// Names are joined with no separator, so the label text and the geocoder
						// query are the same string.
						tv_city.setText(provinceName+cityName);
						cityNames=cityName;
						chooseLocation=tv_city.getText().toString();
						// the geocoder yields null when the place can't be resolved
						if (getGeoPointBystr(chooseLocation) == null) {
							return;
						}
						// The chosen place replaces the device fix, e.g. a latitude of 30.5 is
						// stored as "30.5"; GetLocation then resolves ids for these coordinates.
						latitude=getGeoPointBystr(chooseLocation).getLatitude()+"";
						longitude=getGeoPointBystr(chooseLocation).getLongitude()+"";
						GetLocation();
					}

					@Override
					public void cancleOnClick() {
					}
				});
			}
		});
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Zoom is set before any position is known; the centre comes later from the first fix.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoomLevel).build()));

		locationService = MyApplication.getIntance().locationService;
		// The listener is registered before start so the first fix reaches mListener.
		locationService.registerListener(mListener);
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());

		locationService.start();

		//设置覆盖物点击事件回调
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			// Every marker on the map, the position marker and the icon marker alike, opens the
			// same info window.
			@Override
			public boolean onMarkerClick(Marker marker) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.popw_mapo, null);
				techan = (TextView) view.findViewById(R.id.techan);
				// Shows length as it stands at click time followed by a fixed label; it is empty
				// if the list reply has not arrived yet.
				techan.setText(length + "种特产");
				LatLng ll = marker.getPosition();
				// The third argument shifts the window vertically relative to the marker position.
				mInfoWindow = new InfoWindow(view, ll, -75);
				mBaiduMap.showInfoWindow(mInfoWindow);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mBaiduMap.hideInfoWindow();
						// Only the exact string "0" blocks the launch; an empty length still opens
						// SpecialtyList with whatever ids and city name are stored.
						if(!length.equals("0")){
						Intent i = new Intent(getActivity(), SpecialtyList.class);

						i.putExtra("provinceId", provinceid);
						i.putExtra("cityId", cityid);
						i.putExtra("cityName", cityNames);

						startActivity(i);}

					}
				});
				// Returning true marks the click as handled.
				return true;
			}
		});
		locationService = MyApplication.getIntance().locationService;
		locationService.registerListener(mListener);

		locationService.setLocationOption(locationService.getDefaultLocationClientOption());


		locationService.start();

		return view;
	}

	InfoWindow mInfoWindow;
	LocationClient mLocClient;
	private LocationService locationService;
	/**
	 * Handles one fix per start: after the first callback it unregisters itself and stops the
	 * service, so later fixes are not delivered here.
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// A server-error fix is treated like no fix, falling back to "0" for both coordinates.
			if (location != null && location.getLocType() != BDLocation.TypeServerError) {

				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";


			} else {
				latitude="0";
				longitude="0";
			}
			 	locationService.unregisterListener(mListener);
			locationService.stop();
			System.out.println("-----"+latitude);
			System.out.println("-----"+longitude);
			// Any parse or map error is swallowed so the rest of the callback still runs.
			try {
				if (latitude!= null && longitude != null) {
					LatLng p = new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));

					// Marker with the default icon and a title at the reported point, with the map
					// centred there at zoomLevel.
					OverlayOptions option1 = new MarkerOptions()
							.position(p).title("我的位置");
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(p, zoomLevel));
					//在地图上添加Marker
					mBaiduMap.addOverlay(option1);

				}
			} catch (Exception e) {

			}
			// A non-null location, even one of type TypeServerError, gets past this check and uses
			// the coordinates above (0,0 for TypeServerError). A null location stops here after the
			// fallback marker.
			if (location == null || mMapView == null) {

				return;

			} else {

				Log.d("定位", "成功");

				// Accuracy comes from the fix radius and the heading is fixed at 100; coordinates
				// come from the strings set above.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())

						.direction(100)
						.latitude(Double.valueOf(latitude))

						.longitude(Double.valueOf(longitude)).build();
				String addr = location.getAddrStr();

				 String  locationDescribe = location.getAddress().address;
				mBaiduMap.setMyLocationData(locData);
				LatLng ll = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(zoomLevel);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				// Runs after centring so the server lookup uses the same coordinates just drawn.
				GetLocation();
			}


		}
	};

	/**
	 * Adds an icon marker at the current coordinates and recentres the map; it runs after every
	 * successful GetLocation, and each call adds another marker.
	 */
	private void initOverlay() {
		// 加入一个地理覆盖物
		//用图标生成地图覆盖物

		BitmapDescriptor bda = BitmapDescriptorFactory.fromResource(R.drawable.nav_wodeweizhi_tubiao);

		LatLng llA = new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
		//设置地图中心点
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(llA, zoomLevel));
		MarkerOptions ooA = new MarkerOptions().position(llA).zIndex( 5).icon(bda);




		//获取覆盖物

		Marker marker = (Marker) mBaiduMap.addOverlay(ooA);



	}

	/**
	 * Returns the first geocoder match for the text, or null when the text is null, nothing
	 * matches or the lookup throws IOException; at most one result is requested, with
	 * Locale.CHINA.
	 */
	public Address getGeoPointBystr(String str) {
		Address address_temp=null;
		if (str != null) {
			Geocoder geocoder = new Geocoder(getActivity(), Locale.CHINA);
			List<Address> addressList;
			try {
				addressList = geocoder.getFromLocationName(str, 1);
				if (!addressList.isEmpty()) {
					address_temp = addressList.get(0);
					double Latitude = address_temp.getLatitude();
					double Longitude = address_temp.getLongitude();

					System.out.println("经度：" + Latitude);
					System.out.println("纬度：" + Longitude);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return  address_temp;
	}

    /**
     * Number of showLoading calls not yet matched by dismissLoading.
     */
    int totalDialog = 0;

    /**
     * Counts every call but shows and colours the dialog only if it is hidden.
     */
    public void showLoading() {
        if (loadingDialog != null) {
            totalDialog++;
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                loadingDialog.setColor("#C30D23");
            }
        }
    }

    /**
     * Dismisses only on the last outstanding call. Example: GetLocation shows (count 1), its
     * success starts the list request (count 2), its own dismiss leaves the dialog up (count 1),
     * and the list reply dismisses it (count 0).
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            if (totalDialog <= 1) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            totalDialog--;
        }
    }
	/**
	 * Posts longitude, latitude and the request time, encrypted by AESUtil.Ase into one content
	 * parameter, with version code and terminal type "2", to the GetLocation endpoint. The reply
	 * is decrypted and parsed; status 0 carries provinceid and cityid, and any other status shows
	 * the result text as a toast.
	 */
	private void GetLocation(){
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Local time in yyyy-MM-dd HH:mm:ss, in the device's default time zone.
        String requesttime = df.format(new Date());
        map.put("requesttime", requesttime);
        String content = AESUtil.Ase(map);


        params.add("content", content);
        params.add("versioncode", Tools.getVersion(getActivity()));
        params.add("terminalType", "2");
        System.out.println("---GetLocation----http://203.0.113.10:8401/ApiV2/Interface/GetLocation?" + params);
        client.post(AppConfig.URL + "GetLocation", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                                          byte[] arg2) {
                        try {
                            String result = AESUtil.decrypt(arg2);

                            JSONObject json = new JSONObject(result);
                            System.out.println(">>" + result);
                            int status = json.getInt("status");

                            switch (status) {
                                case 0:
                                    JSONObject result1 = json
                                            .getJSONObject("result");

                               	// Ids are stored before the list request because
                               	// GetSpecialtyProudctList reads them.
                               	provinceid=result1.getString("provinceid");
								cityid=result1.getString("cityid");
								initOverlay();
								GetSpecialtyProudctList();
                                    break;

                                default:
                                    Tools.showToast(json.getString("result"), getActivity());
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try so the counter drops even when decryption or
                        // parsing fails.
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                                          byte[] arg2, Throwable arg3) {
                        Tools.showToast("服务器繁忙", getActivity());
                        dismissLoading();
                    }

                });

    }

	@Override
	public void onPause() {
		// The MapView lifecycle is forwarded from the fragment so the map pauses, resumes and
		// releases along with it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		// The map reference is refreshed from the view on each resume.
		mBaiduMap = mMapView.getMap();

		super.onResume();
	}
	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	//根据省市接口查询附近有没有特产
	private void GetSpecialtyProudctList() {
		// Asks for page 1 with page size 4 and an empty sortType for the stored province and city;
		// only the array length of a status 0 reply is kept, in length.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("provinceId",provinceid );
		map.put("cityId",cityid);


		map.put("pageNo", "1");
		map.put("pageSize", "4");
		map.put("sortType", "");

		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(getActivity()));
		params.add("terminalType", "2");
		System.out.println("---GetSpecialtyProudctList----http://203.0.113.10:8401/ApiV2/Interface/GetSpecialtyProudctList?" + params);
		client.post(AppConfig.URL + "GetSpecialtyProudctList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1,
										  byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
								case 0:
									JSONArray result1 = json
											.getJSONArray("result");
									// Replaces length on each success; a failure or non-zero
									// status leaves the previous value.
									length=String.valueOf(result1.length());
									break;

								default:
									Tools.showToast(json.getString("result"), getActivity());
									break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
										  byte[] arg2, Throwable arg3) {
						Tools.showToast("服务器繁忙", getActivity());
						dismissLoading();
					}

				});


	}

}
