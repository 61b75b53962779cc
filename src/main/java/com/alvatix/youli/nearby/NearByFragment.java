/*
 * Shows a pull-to-refresh list of shops filtered by place, category, distance and sort order. On
 * view creation it fetches shop categories and starts a one-shot location fix. The location
 * callback calls GetLocation, which turns the fix into province, city and region ids and then runs
 * the first GetShopList. Three header tabs each toggle a full-screen dropdown PopupWindow; picking
 * a row updates one filter field, resets paging and refetches. The shared `type` field records
 * which dropdown is open, and totalDialog keeps the loading dialog up until the last outstanding
 * request finishes.
 */
package com.alvatix.youli.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.MyApplication;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.index.AllRegion;
import com.alvatix.youli.index.IndexSearchShop;
import com.alvatix.youli.location.LocationService;
import com.alvatix.youli.nearby.adapter.NearByAdapter;
import com.alvatix.youli.nearby.bean.ShopListBean;
import com.alvatix.youli.nearby.bean.ShopTypeBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class NearByFragment extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnPullListener{

	ListView listview;
	TextView tv_city, tv_1, tv_2, tv_3;
	ImageView iv_1, iv_2, iv_3;
	LinearLayout lay_1, lay_2, lay_3;
	/**
	 * Each popup adapter is rebuilt every time its popup is built, so these always point at the
	 * most recently opened popup's adapter.
	 */
	TypeAdapter typeAdapter;
	TypeAdapterTwo typeAdapterTwo;
	TypeAdapterThree typeAdapterThree;
	/**
	 * Wraps shopList by reference, so changing shopList and calling notifyDataSetChanged is how
	 * the visible list changes.
	 */
	NearByAdapter adapter;
	// 0消失,1距离，2全部分类，3排序
	int type = 0;
	/**
	 * Holds the four distance labels; a row's position is mapped to a distance value in
	 * initPopwOne, so label order must match that switch.
	 */
	ArrayList<String> dateList = new ArrayList<>();
	/**
	 * Filled by GetShopType and handed by reference to TypeAdapterTwo. The category popup shows
	 * whatever has arrived by the time it opens. A picked position is used directly to index this
	 * list for shoptypeid.
	 */
	ArrayList<ShopTypeBean> imageList = new ArrayList<>();
	/**
	 * Sort labels; a picked position is written straight into ordertype, so this order must match
	 * the sort codes listed above ordertype.
	 */
	ArrayList<String> dateListThree = new ArrayList<>();
	/**
	 * Page contents accumulate here: a page-1 load must clear it first, while load-more appends.
	 */
	ArrayList<ShopListBean> shopList = new ArrayList<>();
	/**
	 * Page number sent to GetShopList; 1 means a fresh load, onLoadMore increments it, and a
	 * failed request rolls it back.
	 */
	int page = 1;
	/**
	 * Last picked row in each popup, so a freshly rebuilt popup can highlight the previous choice.
	 */
	int typeOne = 0, typeTwo = 0, typeThree = 0;
	/**
	 * Null until their tab is first opened; a new instance replaces the old one on every open.
	 */
	PopupWindow popW, popWTwo, popWThree;
	public CircularProgressDialog loadingDialog;
	/**
	 * Number of showLoading calls not yet matched by dismissLoading; it decides when the shared
	 * dialog may close.
	 */
	int totalDialog = 0;
	PullToRefreshLayout refreahview;

	/**
	 * Empty until a category is picked, and sent as-is in the request.
	 */
	String shoptypeid = "";
	// 排序：0.智能排序;1.人均最低;2.好评优先;3.离我最近
	String ordertype = "0";
	// 范围0全城,其他数字单位米
	String distance = "0";
	// 纬度
	String latitude = "";
	// 经度
	String longitude = "";
	/**
	 * Place resolved by GetLocation, with a preset default until then; sent to the region screen
	 * as the located place.
	 */
	String regionid = "";
	String regionname = "";
	String provinceid = "35";
	String provincename = "浙江";
	String cityid = "3501";
	String cityname = "杭州市";
	// 需要传给筛选页的值
	String Newprovinceid = "";
	/**
	 * This New* set is what shop and search requests use. GetLocation seeds it from the fix, and
	 * onActivityResult overwrites the province id, city id and city name chosen on the region
	 * screen.
	 */
	String Newprovincename = "";
	String Newcityid = "";
	String Newcityname = "";
	String Newregionid = "";
	String Newregionname = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call in the city click handler. Page
		// and list are reset before fetching so shops for the new city do not append to the old
		// ones.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Newprovinceid = data.getStringExtra("Newprovinceid");
			Newcityid = data.getStringExtra("Newcityid");
			Newcityname = data.getStringExtra("Newcityname");
			tv_city.setText(Newcityname);
			page = 1;
			shopList.clear();
			adapter.notifyDataSetChanged();
			GetShopList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the returned view is attached by the fragment framework.
		View view =inflater.inflate(R.layout.activity_nearby, null);
		// Created before any request starts, since showLoading only shows the dialog when it is
		// non-null.
		loadingDialog = new CircularProgressDialog(getActivity());
		// 搜索
		view.findViewById(R.id.lay_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the New* ids and the coordinates, which stay empty until the
						// location callback and GetLocation have run.
						Intent intent = new Intent(getActivity(),IndexSearchShop.class);
						intent.putExtra("provinceid", Newprovinceid);
						intent.putExtra("cityid", Newcityid);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						startActivity(intent);
					}
				});
		// 地址
		tv_city = (TextView) view.findViewById(R.id.tv_city);

		view.findViewById(R.id.lay_city).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AllRegion.class);
						intent.putExtra("provinceid", provinceid);
						intent.putExtra("provincename", provincename);
						intent.putExtra("cityid", cityid);
						intent.putExtra("cityname", cityname);
						intent.putExtra("regionid", regionid);
						intent.putExtra("regionname", regionname);
						intent.putExtra("Newprovinceid", Newprovinceid);
						intent.putExtra("Newprovincename", Newprovincename);
						intent.putExtra("Newcityid", Newcityid);
						intent.putExtra("Newcityname", Newcityname);
						intent.putExtra("Newregionid", Newregionid);
						intent.putExtra("Newregionname", Newregionname);
						// The request code 1 is what onActivityResult checks for.
						startActivityForResult(intent, 1);
					}
				});
		initView(view);
		refreahview = (PullToRefreshLayout) view
				.findViewById(R.id.refreahview);
		// Only pull-down works at first; GetShopList enables pull-up when the server reports more
		// pages.
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);

		listview = (ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);
		// The adapter shares the shopList instance rather than holding its own copy.
		adapter = new NearByAdapter(getActivity(), shopList);
		listview.setAdapter(adapter);

		// Runs alongside the location fix; both requests raise totalDialog, so the dialog stays up
		// until both finish.
		GetShopType();
		// Assigned before the listener is registered, because the listener later calls
		// unregisterListener and stop on this field.
		locationService = MyApplication.getIntance().locationService; 
		// 注册监听
		locationService.registerListener(mListener);
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		locationService.start();

		return view;
	}
	private LocationService locationService;
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or a server-error type falls back to "0" coordinates, so GetLocation
			// and the first shop load still run.
			if (location != null && location.getLocType() != BDLocation.TypeServerError) {
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
			} else {
				latitude = "0";
				longitude = "0";

			}
			// Unregistering and stopping after the first callback means location is resolved once
			// per view creation.
			locationService.unregisterListener(mListener);
			locationService.stop();
			System.out.println("-----" + latitude);
			System.out.println("-----" + longitude);

			GetLocation();

		}

	};
	
	/**
	 * Binds the three header tabs; each tab has a container, a label and an arrow icon, and all
	 * three containers route clicks to onClick.
	 */
	private void initView(View view) {
		lay_1 = (LinearLayout) view.findViewById(R.id.lay_1);
		tv_1 = (TextView) view.findViewById(R.id.tv_1);
		iv_1 = (ImageView) view.findViewById(R.id.iv_1);

		lay_2 = (LinearLayout) view.findViewById(R.id.lay_2);
		tv_2 = (TextView) view.findViewById(R.id.tv_2);
		iv_2 = (ImageView) view.findViewById(R.id.iv_2);

		lay_3 = (LinearLayout) view.findViewById(R.id.lay_3);
		tv_3 = (TextView) view.findViewById(R.id.tv_3);
		iv_3 = (ImageView) view.findViewById(R.id.iv_3);

		lay_1.setOnClickListener(this);
		lay_2.setOnClickListener(this);
		lay_3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All headers are first reset to the normal look, then only the tapped one may be raised
		// again.
		tv_1.setTextColor(this.getResources().getColor(R.color.gray_3));
		tv_2.setTextColor(this.getResources().getColor(R.color.gray_3));
		tv_3.setTextColor(this.getResources().getColor(R.color.gray_3));
		iv_1.setImageResource(R.drawable.btn_screen_normal);
		iv_2.setImageResource(R.drawable.btn_screen_normal);
		iv_3.setImageResource(R.drawable.btn_screen_normal);
		setDown(tv_1, iv_1);
		setDown(tv_2, iv_2);
		setDown(tv_3, iv_3);
		// Tapping the tab whose popup is open closes all popups and sets type to 0. Tapping
		// another tab closes any open popup, raises that tab, builds a fresh popup and drops it
		// below the tab.
		switch (v.getId()) {
		case R.id.lay_1:
			// 判断是否是“距离”选项卡的状态
			if (type == 1) {
				setDown(tv_1, iv_1);
				type = 0;
				if (popW != null)
					popW.dismiss();
				if (popWTwo != null)
					popWTwo.dismiss();
				if (popWThree != null)
					popWThree.dismiss();
			} else {
				if (popW != null)
					popW.dismiss();
				if (popWTwo != null)
					popWTwo.dismiss();
				if (popWThree != null)
					popWThree.dismiss();
				// Set before showing so that a second tap on this tab takes the closing branch.
				type = 1;
				setUp(tv_1, iv_1);
				initPopwOne();
				popW.showAsDropDown(lay_1, 0, 0);
			}
			break;
		case R.id.lay_2:
			// 判断是否是“全部分类”选项卡的状态
			if (type == 2) {
				type = 0;
				setDown(tv_2, iv_2);
				if (popWTwo != null)
					popWTwo.dismiss();
				if (popW != null)
					popW.dismiss();
				if (popWThree != null)
					popWThree.dismiss();
			} else {
				type = 2;
				setUp(tv_2, iv_2);
				if (popWTwo != null)
					popWTwo.dismiss();
				if (popW != null)
					popW.dismiss();
				if (popWThree != null)
					popWThree.dismiss();
				initPopwTwo();
				popWTwo.showAsDropDown(lay_2, 0, 0);
			}
			break;
		case R.id.lay_3:
			// 判断是否是“排序”选项卡的状态
			if (type == 3) {
				type = 0;
				setDown(tv_3, iv_3);
				if (popWThree != null)
					popWThree.dismiss();
				if (popWTwo != null)
					popWTwo.dismiss();
				if (popW != null)
					popW.dismiss();
			} else {
				if (popWThree != null)
					popWThree.dismiss();
				if (popWTwo != null)
					popWTwo.dismiss();
				if (popW != null)
					popW.dismiss();
				type = 3;
				setUp(tv_3, iv_3);
				initPopwThree();
				popWThree.showAsDropDown(lay_3, 0, 0);
			}
			break;
		}
	}

	private void GetShopList() {
		// Every path out of this request ends in dismissLoading, which keeps totalDialog balanced.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("isrecommend", "0");
		map.put("provinceid", Newprovinceid + "");
		map.put("cityid", Newcityid + "");
		map.put("shoptypeid", shoptypeid);
		map.put("ordertype", ordertype);
		map.put("distance", distance);
		map.put("searchkey", "");
		map.put("latitude", latitude + "");
		map.put("longitude", longitude + "");
		map.put("page", page + "");
		// The whole filter map is packed into one content string; only that string, the app
		// version and terminal type "2" are sent as form fields.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(getActivity()));
		params.add("terminalType", "2");
		System.out.println("---GetShopList----http://203.0.113.10:8401/ApiV2/Interface/GetShopList?" + params);
		client.post(AppConfig.URL + "GetShopList", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							// Status 0 means success; any other status shows the server's result
							// text as a toast and leaves the list unchanged.
							switch (json.getInt("status")) {
							case 0:
								// hasNext "0" disables pull-up, so onLoadMore cannot ask for a
								// page past the end.
								if (json.getString("hasNext").equals("0")) {
									refreahview.setPullUpEnable(false);
								} else {
									refreahview.setPullUpEnable(true);
								}
								
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<ShopListBean>>() {}.getType();
								// The parsed page is appended, which is why every caller loading
								// page 1 clears shopList first.
								ArrayList<ShopListBean> list = gson.fromJson(json.getString("result"), type);
								shopList.addAll(list);
								adapter.notifyDataSetChanged();
								break;

							default:
								Tools.showToast(json.getString("result"),
										getActivity());
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
							// Rolls back the increment made by onLoadMore so the next pull-up asks
							// for the same page again. For example, if page 3 fails, page returns
							// to 2 and the next pull-up requests 3. Page 1 is never lowered.
							if (page > 1) page--;
						}
						dismissLoading();
						// Both finish calls are made because the response may answer either a
						// pull-down refresh or a pull-up load.
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Tools.showToast("服务器繁忙", getActivity());
						if (page > 1) page--;
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				});
	}

	private void GetShopType() {
		// Loads the category list used by the middle tab's popup; it does not touch shopList.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(getActivity()));
		params.add("terminalType", "2");
		System.out.println("---GetShopType----http://203.0.113.10:8401/ApiV2/Interface/GetShopType?" + params);

		client.post(AppConfig.URL + "GetShopType?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							switch (json.getInt("status")) {
							case 0:
								// Cleared before adding so a repeated call does not duplicate
								// categories in the popup.
								imageList.clear();
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<ShopTypeBean>>() {}.getType();
								ArrayList<ShopTypeBean> list = gson.fromJson(json.getString("result"), type);
								imageList.addAll(list);
								break;

							default:
								Tools.showToast(json.getString("result"),
										getActivity());
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Tools.showToast("服务器繁忙", getActivity());

						dismissLoading();
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down restarts from page 1 with the current filters, emptying the list before the
		// request.
		page = 1;
		shopList.clear();
		adapter.notifyDataSetChanged();
		GetShopList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Incremented before the request; GetShopList undoes it if the request fails.
		page++;
		GetShopList();
	}
	/*** 最上面筛选的第一个 距离*/
	@SuppressWarnings("deprecation")
	void initPopwOne() {
		// A new view and PopupWindow are built on every open, so each open starts with fresh
		// state.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popw_search_shop, null);
		// Tapping the lay view closes the popup and resets every tab without changing any filter.
		view.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 0;
				setDown(tv_1, iv_1);
				setDown(tv_2, iv_2);
				setDown(tv_3, iv_3);
				popW.dismiss();
			}
		});
		ListView listview = (ListView) view.findViewById(R.id.listview);
		dateList.clear();
		// Cleared and refilled each time so repeated opens do not append duplicate labels.
		dateList.add("全城");
		dateList.add("1000米");
		dateList.add("3000米");
		dateList.add("5000米");
		typeAdapter = new TypeAdapter(getActivity(), dateList);
		listview.setAdapter(typeAdapter);
		// Highlights the previous pick; typeOne starts at 0, so "全城" is highlighted first.
		typeAdapter.setIndex(typeOne);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				typeAdapter.setIndex(position);
				typeOne = position;
				type = 0;
				setDown(tv_1, iv_1);
				setDown(tv_2, iv_2);
				setDown(tv_3, iv_3);
				popW.dismiss();
				// 范围0全城,其他数字单位米
				switch (position) {
				// Example: tapping row 2 ("3000米") sets distance to "3000", and row 0 sends "0".
				case 0:
					distance = 0 + "";
					break;
				case 1:
					distance = 1000 + "";
					break;
				case 2:
					distance = 3000 + "";
					break;
				case 3:
					distance = 5000 + "";
					break;

				default:
					break;
				}
				// Any new filter restarts paging and empties the list before fetching, so results
				// for old and new filters never mix.
				page = 1;
				shopList.clear();
				adapter.notifyDataSetChanged();
				GetShopList();
			}
		});
		// Sized to the whole screen and dropped below the tab, so the lay view covers the area
		// under the tabs.
		popW = new PopupWindow(view, Tools.getScreenWidth(getActivity()),
				Tools.getScreenHeight(getActivity()));
		popW.setFocusable(false);
	}
	/*** 最上面筛选 2 */
	void initPopwTwo() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popw_search_shop, null);
		view.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 0;
				setDown(tv_1, iv_1);
				setDown(tv_2, iv_2);
				setDown(tv_3, iv_3);
				popWTwo.dismiss();
			}
		});
		ListView listview = (ListView) view.findViewById(R.id.listview);
		// Wraps imageList directly; if GetShopType has not succeeded yet, the list is empty.
		typeAdapterTwo = new TypeAdapterTwo(getActivity(), imageList);
		listview.setAdapter(typeAdapterTwo);
		typeAdapterTwo.setIndex(typeTwo);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				type = 0;
				popWTwo.dismiss();
				setDown(tv_1, iv_1);
				setDown(tv_2, iv_2);
				setDown(tv_3, iv_3);
				typeTwo = position;
				typeAdapterTwo.setIndex(typeTwo);
				// The category id comes from imageList at the tapped position; the adapter reads
				// the same list, so the two positions match.
				shoptypeid = imageList.get(position).getShoptypeid();
				page = 1;
				shopList.clear();
				adapter.notifyDataSetChanged();
				GetShopList();
			}
		});
		popWTwo = new PopupWindow(view, Tools.getScreenWidth(getActivity()),
				Tools.getScreenHeight(getActivity()));
		popWTwo.setFocusable(false);
	}
	/*** 最上面筛选 3*/
	void initPopwThree() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popw_search_shop, null);
		view.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 0;
				setDown(tv_1, iv_1);
				setDown(tv_2, iv_2);
				setDown(tv_3, iv_3);
				popWThree.dismiss();
			}
		});
		ListView listview = (ListView) view.findViewById(R.id.listview);
		// Rebuilt on each open for the same reason as dateList in initPopwOne.
		dateListThree.clear();
		dateListThree.add("智能排序");
		dateListThree.add("人均最低");
		dateListThree.add("好评优先");
		dateListThree.add("离我最近");
		typeAdapterThree = new TypeAdapterThree(getActivity(), dateListThree);
		listview.setAdapter(typeAdapterThree);
		typeAdapterThree.setIndex(typeThree);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position doubles as the sort code; for example, tapping row 3 ("离我最近")
				// sends ordertype "3".
				typeThree = position;
				typeAdapterThree.setIndex(typeThree);
				type = 0;
				setDown(tv_1, iv_1);
				setDown(tv_2, iv_2);
				setDown(tv_3, iv_3);
				popWThree.dismiss();
				// 排序：0.智能排序;1.人均最低;2.好评优先;3.离我最近
				ordertype = typeThree + "";
				page = 1;
				shopList.clear();
				adapter.notifyDataSetChanged();
				GetShopList();
			}
		});
		popWThree = new PopupWindow(view, Tools.getScreenWidth(getActivity()),
				Tools.getScreenHeight(getActivity()));
		popWThree.setFocusable(false);
	}
	/*** 筛选里面的type*/
	class TypeAdapter extends BaseAdapter {
		/**
		 * Used as a plain text list for the distance popup; index marks the single highlighted
		 * row.
		 */
		Activity activity;
		ArrayList<String> dateList;

		public TypeAdapter(Activity activity, ArrayList<String> dateList) {
			this.activity = activity;
			this.dateList = dateList;
		}

		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * -1 means no row is highlighted until setIndex is called.
		 */
		int index = -1;

		/**
		 * Calls notifyDataSetChanged so the visible rows redraw with the new highlight right away.
		 */
		public void setIndex(int index) {
			this.index = index;
			notifyDataSetChanged();
		}

		public int getIndex() {
			return this.index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView hv;
			// Rows are recycled, and the child views are cached in a HoldView stored as the row's
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_popw_search_shop, null);
				hv = new HoldView();
				hv.iv = (ImageView) convertView.findViewById(R.id.iv);
				hv.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				hv.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(hv);
			} else {
				hv = (HoldView) convertView.getTag();
			}
			// Both branches set the check icon and color, because a recycled row may still show
			// the previous row's highlight.
			if (position == index) {
				hv.iv1.setVisibility(View.VISIBLE);
				hv.tv.setTextColor(activity.getResources().getColor(
						R.color.top_color));
			} else {
				hv.iv1.setVisibility(View.GONE);
				hv.tv.setTextColor(activity.getResources().getColor(
						R.color.gray_3));
			}
			hv.tv.setText(dateList.get(position));
			return convertView;
		}
		class HoldView {
			TextView tv;
			ImageView iv, iv1;
		}
	}
	/**
	 * Same row pattern as TypeAdapter, but for category beans, showing each category's logo and
	 * name.
	 */
	class TypeAdapterTwo extends BaseAdapter {
		Activity activity;
		ArrayList<ShopTypeBean> dateList;

		public TypeAdapterTwo(Activity activity, ArrayList<ShopTypeBean> dateList) {
			this.activity = activity;
			this.dateList = dateList;
		}

		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		int index = -1;

		public void setIndex(int index) {
			this.index = index;
			notifyDataSetChanged();
		}

		public int getIndex() {
			return this.index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView hv;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_popw_search_shop, null);
				hv = new HoldView();
				hv.iv = (ImageView) convertView.findViewById(R.id.iv);
				hv.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				hv.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(hv);
			} else {
				hv = (HoldView) convertView.getTag();
			}
			// The logo view is forced visible, since this row layout is shared with the text-only
			// adapters.
			hv.iv.setVisibility(View.VISIBLE);
			hv.tv.setText(dateList.get(position).getShoptypename());
			// Loads the category logo into the row's image view; recycled rows get the logo for
			// their new position.
			Tools.ImageLoaderShow(activity, dateList.get(position).getLogo(), hv.iv);

			if (position == index) {
				hv.iv1.setVisibility(View.VISIBLE);
				hv.tv.setTextColor(activity.getResources().getColor(
						R.color.top_color));
			} else {
				hv.iv1.setVisibility(View.GONE);
				hv.tv.setTextColor(activity.getResources().getColor(
						R.color.gray_3));
			}
			return convertView;
		}

		class HoldView {
			TextView tv;
			ImageView iv, iv1;
		}
	}
	/**
	 * Text-only adapter for the sort popup, built the same way as TypeAdapter.
	 */
	class TypeAdapterThree extends BaseAdapter {
		Activity activity;
		ArrayList<String> dateList;

		public TypeAdapterThree(Activity activity, ArrayList<String> dateList) {
			this.activity = activity;
			this.dateList = dateList;
		}

		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		int index = -1;

		public void setIndex(int index) {
			this.index = index;
			notifyDataSetChanged();
		}

		public int getIndex() {
			return this.index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView hv;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_popw_search_shop, null);
				hv = new HoldView();
				hv.iv = (ImageView) convertView.findViewById(R.id.iv);
				hv.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				hv.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(hv);
			} else {
				hv = (HoldView) convertView.getTag();
			}
			hv.tv.setText(dateList.get(position));
			if (position == index) {
				hv.iv1.setVisibility(View.VISIBLE);
				hv.tv.setTextColor(activity.getResources().getColor(
						R.color.top_color));
			} else {
				hv.iv1.setVisibility(View.GONE);
				hv.tv.setTextColor(activity.getResources().getColor(
						R.color.gray_3));
			}
			return convertView;
		}
		class HoldView {
			TextView tv;
			ImageView iv, iv1;
		}
	}

	/**
	 * Normal look for a header tab: gray label and the plain arrow icon.
	 */
	public void setDown(TextView tv, ImageView iv) {
		tv.setTextColor(this.getResources().getColor(R.color.gray_3));
		iv.setImageResource(R.drawable.btn_screen_normal);
	}
	/**
	 * Raised look for the tab whose popup is open: accent label and the selected arrow icon.
	 */
	public void setUp(TextView tv, ImageView iv) {
		tv.setTextColor(this.getResources().getColor(R.color.top_color));
		iv.setImageResource(R.drawable.btn_screen_select);
	}
	public void showLoading() {
		// The counter rises on every call, but the dialog is shown only if it is not already up.
		// For example, GetShopType plus GetLocation bring the count to 2 while the dialog shows
		// once.
		totalDialog++;
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");
		}
	}

	public void dismissLoading() {
		// The dialog closes only when this is the last outstanding request. With a count of 2, the
		// first finish only lowers it to 1; the second sees 1, closes the dialog and leaves 0.
		if (totalDialog <= 1) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		totalDialog--;
	}

	private void GetLocation() {
		// Resolves the coordinates from the location callback into place ids; on success it then
		// starts the first shop load.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("latitude", latitude + "");
		map.put("longitude", longitude + "");
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(getActivity()));
		params.add("terminalType", "2");
		System.out.println("---GetLocation----http://203.0.113.10:8401/ApiV2/Interface/GetLocation?" + params);

		client.post(AppConfig.URL + "GetLocation", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							switch (json.getInt("status")) {
							case 0:
								// A missing key throws at getString, so the remaining fields are
								// skipped and control goes to the catch block.
								provinceid = json.getJSONObject("result")
										.getString("provinceid");
								cityid = json.getJSONObject("result")
										.getString("cityid");
								regionid = json.getJSONObject("result")
										.getString("regionid");
								// optString means a missing regionname still lets the rest of the
								// result load.
								regionname = json.getJSONObject("result")
										.optString("regionname");
								tv_city.setText(json.getJSONObject("result").getString("cityname"));
								provincename = json.getJSONObject("result")
										.getString("provincename");
								cityname = json.getJSONObject("result")
										.getString("cityname");
								// Copies the located place into the New* set used by requests,
								// replacing any earlier city choice.
								Newcityid = cityid;
								Newcityname = cityname;
								Newprovinceid = provinceid;
								Newprovincename = provincename;
								Newregionid = regionid;
								Newregionname = regionname;
								page = 1;
								shopList.clear();
								adapter.notifyDataSetChanged();
								// Called before this handler's own dismissLoading, so the count
								// goes from 1 to 2 and back to 1, and the dialog stays up while
								// the shop list loads.
								GetShopList();
								break;

							default:
								Tools.showToast(json.getString("result"),
										getActivity());
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Tools.showToast("服务器繁忙", getActivity());

						dismissLoading();
					}
				});
	}

}
