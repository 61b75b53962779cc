/*
 * Builds the home screen: a list of recommended shops with a header that holds the shop-type grid
 * and the entry buttons. The shop types are requested at once while location runs in parallel. The
 * first location fix triggers GetLocation, and on success that stores the province and city and
 * then triggers GetShopList. provinceid, cityid, latitude and longitude are filled along this
 * chain and copied into the Intents the buttons start, so they are empty strings until the chain
 * completes. All requests share one loading dialog through the totalDialog counter.
 */
package com.alvatix.youli.index;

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
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.MyApplication;
import com.alvatix.youli.R;
import com.alvatix.youli.index.adaper.IndexAdapter;
import com.alvatix.youli.location.LocationService;
import com.alvatix.youli.nearby.bean.ShopListBean;
import com.alvatix.youli.nearby.bean.ShopTypeBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MyGridView;
import com.alvatix.youli.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 首页：定位城市、商家分类、推荐商家，以及搜索、友利头条、红包入口
 */
public class IndexFragment extends Fragment {

	TextView tv_city;
	ListView listview;
	MyGridView gridview;
	TypeAdapter typeAdapter;
	IndexAdapter adapter;
	ArrayList<ShopTypeBean> typeList = new ArrayList<>();
	ArrayList<ShopListBean> shopList = new ArrayList<>();
	public CircularProgressDialog loadingDialog;
	/**
	 * Number of requests that currently hold the loading dialog; the dialog closes only when the
	 * last one finishes.
	 */
	int totalDialog = 0;
	// 纬度
	String latitude = "";
	// 经度
	String longitude = "";
	// 定位到的省、市（GetLocation 返回）
	String provinceid = "";
	String cityid = "";
	String cityname = "";

	public IndexFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment_index, null);
		// Created once per view and shared by all three requests through showLoading and
		// dismissLoading.
		loadingDialog = new CircularProgressDialog(getActivity());
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		// 搜索
		view.findViewById(R.id.lay_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), IndexSearchShop.class);
						// The values are passed as they stand, so a tap before location finishes
						// sends empty strings.
						intent.putExtra("provinceid", provinceid);
						intent.putExtra("cityid", cityid);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						startActivity(intent);
					}
				});

		View headView = inflater.inflate(R.layout.home_index_head, null);
		// 商家分类
		gridview = (MyGridView) headView.findViewById(R.id.gridview);
		typeAdapter = new TypeAdapter(getActivity(), typeList);
		gridview.setAdapter(typeAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ProductListActivity.class);
				// typeList is the same list that TypeAdapter displays, so a grid position indexes
				// it directly.
				intent.putExtra("name", typeList.get(position).getShoptypename());
				intent.putExtra("id", typeList.get(position).getShoptypeid());
				intent.putExtra("provinceid", provinceid);
				intent.putExtra("cityid", cityid);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				startActivity(intent);
			}
		});
		// 友利头条
		headView.findViewById(R.id.home_lay_headlines).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), YouLiHeadlines.class));
					}
				});
		// 红包
		headView.findViewById(R.id.home_lay_red).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), RedPacket.class));
					}
				});
		// 推荐商家 更多
		headView.findViewById(R.id.home_tv_more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), RecommendShop.class);
						intent.putExtra("provinceid", provinceid);
						intent.putExtra("cityid", cityid);
						startActivity(intent);
					}
				});

		// 推荐商家
		listview = (ListView) view.findViewById(R.id.listview);
		listview.setDividerHeight(0);
		// The header is added before setAdapter, which older platform versions require for
		// ListView headers.
		listview.addHeaderView(headView);
		adapter = new IndexAdapter(getActivity(), shopList);
		listview.setAdapter(adapter);

		// Runs without waiting for location, because the shop-type request sends only the request
		// time.
		GetShopType();
		// 定位：拿到第一次定位结果后查询所在城市，再加载推荐商家
		locationService = MyApplication.getIntance().locationService;
		// The listener is registered before start, so the first fix reaches it.
		locationService.registerListener(mListener);
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		locationService.start();

		return view;
	}

	private LocationService locationService;
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result or a server error counts as failure and sends "0" for both
			// coordinates, so GetLocation still runs.
			if (location != null && location.getLocType() != BDLocation.TypeServerError) {
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
			} else {// 定位失败
				latitude = "0";
				longitude = "0";
			}
			// Unregistering and stopping after the first result keeps later fixes from calling
			// GetLocation again.
			locationService.unregisterListener(mListener);
			locationService.stop();
			System.out.println("-----" + latitude);
			System.out.println("-----" + longitude);
			GetLocation();
		}

	};

	/**
	 * 经纬度对应的省市，存入 MyApplication 后加载推荐商家
	 */
	private void GetLocation() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("latitude", latitude + "");
		map.put("longitude", longitude + "");
		// The parameter map goes through AESUtil.Ase and is sent as the content field, with
		// versioncode and terminalType sent beside it as plain fields. The reply bytes go through
		// AESUtil.decrypt before JSON parsing.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(getActivity()));
		params.add("terminalType", "2");
		client.post(AppConfig.URL + "GetLocation", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							// Status 0 means success, with the data in result. Any other status
							// puts a message in result, which is shown as a toast.
							switch (json.getInt("status")) {
							case 0:
								JSONObject jsonObject = json.getJSONObject("result");
								provinceid = jsonObject.getString("provinceid");
								cityid = jsonObject.getString("cityid");
								cityname = jsonObject.getString("cityname");
								// Also stored in MyApplication, so they can be read from there as
								// well as from this fragment's fields.
								MyApplication.getIntance().setProvinceid(provinceid);
								MyApplication.getIntance().setCityid(cityid);
								MyApplication.getIntance().setCityname(cityname);
								tv_city.setText(cityname);
								// Cleared before the refill because GetShopList appends to
								// shopList.
								shopList.clear();
								// Called before this handler's dismissLoading, so the counter
								// rises to cover the shop request first and the dialog stays up.
								// If only GetLocation is pending, the count goes from 1 to 2, back
								// to 1 after this handler, and to 0 when the shop request ends.
								GetShopList();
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
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// A network or HTTP failure also releases its share of the loading
						// counter.
						Tools.showToast("服务器繁忙", getActivity());
						dismissLoading();
					}
				});
	}

	/**
	 * 商家分类
	 */
	private void GetShopType() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(getActivity()));
		params.add("terminalType", "2");
		client.post(AppConfig.URL + "GetShopType", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							switch (json.getInt("status")) {
							case 0:
								// Cleared only on success, so a failed reply leaves the previous
								// types on screen.
								typeList.clear();
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<ShopTypeBean>>() {}.getType();
								ArrayList<ShopTypeBean> list = gson.fromJson(json.getString("result"), type);
								// Fills the same list instance that TypeAdapter holds, so
								// notifyDataSetChanged is enough to redraw the grid.
								typeList.addAll(list);
								typeAdapter.notifyDataSetChanged();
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
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Tools.showToast("服务器繁忙", getActivity());
						dismissLoading();
					}
				});
	}

	/**
	 * 推荐商家（第一页）
	 */
	private void GetShopList() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("isrecommend", "1");// 否是推荐商家 1.是 0.否
		map.put("provinceid", provinceid + "");
		map.put("cityid", cityid + "");
		map.put("latitude", latitude + "");
		map.put("longitude", longitude + "");
		// Only the first page is requested; nothing here asks for more.
		map.put("page", "1");
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(getActivity()));
		params.add("terminalType", "2");
		client.post(AppConfig.URL + "GetShopList", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							switch (json.getInt("status")) {
							case 0:
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<ShopListBean>>() {}.getType();
								ArrayList<ShopListBean> list = gson.fromJson(json.getString("result"), type);
								// Appends to the list; the clear in GetLocation's success handler
								// stops entries from piling up across calls.
								shopList.addAll(list);
								adapter.notifyDataSetChanged();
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
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Tools.showToast("服务器繁忙", getActivity());
						dismissLoading();
					}
				});
	}

	public void showLoading() {
		// Counted even when the dialog is already showing, so each request needs exactly one
		// dismissLoading.
		totalDialog++;
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
			// The color is applied to the existing dialog each time it is shown.
			loadingDialog.setColor("#C30D23");
		}
	}

	public void dismissLoading() {
		// Example: two pending requests give a count of 2. The first dismiss sees 2, keeps the
		// dialog and drops to 1. The second sees 1, closes the dialog and drops to 0.
		if (totalDialog <= 1) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		totalDialog--;
	}

	/*** 商家分类：图标 + 名称 */
	class TypeAdapter extends BaseAdapter {
		Activity activity;
		ArrayList<ShopTypeBean> list;

		public TypeAdapter(Activity activity, ArrayList<ShopTypeBean> list) {
			this.activity = activity;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null here, and getItemId always returns 0; the click handler reads typeList
			// by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView hv;
			// Inflated rows are reused through the HoldView tag, so both fields are rewritten on
			// every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.home_item_shop_type, null);
				hv = new HoldView();
				hv.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				hv.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(hv);
			} else {
				hv = (HoldView) convertView.getTag();
			}
			// Tools.ImageLoaderShow puts this position's logo into the reused ImageView.
			Tools.ImageLoaderShow(activity, list.get(position).getLogo(), hv.iv_logo);
			hv.tv_name.setText(list.get(position).getShoptypename());
			return convertView;
		}

		class HoldView {
			ImageView iv_logo;
			TextView tv_name;
		}
	}
}
