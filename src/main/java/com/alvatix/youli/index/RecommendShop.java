/*
 * Shows a pull-to-refresh list of recommended shops near the user. HY_init binds MyAdapter to the
 * shared shopList and starts a one-shot location fix. The location callback stores latitude and
 * longitude as strings and triggers the first GetShopList. Pulling down resets page to 1 and
 * reloads, and pulling up increments page and appends. GetShopList posts an AES-encoded parameter
 * map, appends the parsed shops to shopList and lets the server's hasNext flag decide whether
 * pull-up stays enabled; tapping a row opens MerchantDetail with that shop's id.
 */
package com.alvatix.youli.index;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.MyApplication;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.location.LocationService;
import com.alvatix.youli.nearby.bean.ShopListBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class RecommendShop extends HY_BaseEasyActivity implements
		PullToRefreshLayout.OnPullListener {

	/**
	 * Fills activity and HY_R_layout_id at construction, before any lifecycle callback of the
	 * activity runs.
	 */
	public RecommendShop() {
		activity = this;
		HY_R_layout_id = R.layout.recommend_shop;
	}

	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	ListView listview;
	MyAdapter adapter;
	/**
	 * One-based page number sent with each request; onRefresh resets it, onLoadMore advances it,
	 * and failed loads step it back.
	 */
	int page = 1;
	/**
	 * Shared by reference with MyAdapter, so items appended here appear once notifyDataSetChanged
	 * is called.
	 */
	ArrayList<ShopListBean> shopList = new ArrayList<ShopListBean>();

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		// Load-more stays off until a response reports that more pages exist.
		refreahview.setPullUpEnable(false);// refresh
		refreahview.setOnPullListener(this);// refresh
		listview = (ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);
		adapter = new MyAdapter(activity, shopList);
		listview.setAdapter(adapter);
		// No shop request is sent from HY_init; the first GetShopList runs from mListener once a
		// location arrives.
		locationService = MyApplication.getIntance().locationService;
		locationService.registerListener(mListener);
		locationService.setLocationOption(locationService
				.getDefaultLocationClientOption());
		locationService.start();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers onDestroy running before HY_init assigned the service.
		if (locationService != null) {
			locationService.unregisterListener(mListener);
			locationService.stop();
		}
	}

	/**
	 * Kept as strings because they go straight into the request map; they become "0" when
	 * positioning fails.
	 */
	String latitude = "", longitude = "";
	private LocationService locationService;
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result or a server-side positioning error still leads to a request, with both
			// coordinates sent as "0".
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {// 定位失败
				latitude = "0";
				longitude = "0";
			} else {// 定位成功
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
			}
			// Unregistering and stopping after the first callback makes this a single fix, so
			// every later refresh or load-more reuses these coordinates.
			locationService.unregisterListener(this);
			locationService.stop();
			System.out.println("-----" + latitude);
			System.out.println("-----" + longitude);
			GetShopList();
		}

	};

	// GetShopList
	private void GetShopList() {
		// Each call fetches one page; the caller sets page first, and the response either appends
		// to shopList or rolls page back.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("isrecommend", "1");// 否是推荐商家 1.是 0.否
		// Province and city come from the launching Intent's extras, while region, shop type,
		// distance and keyword filters are left unrestricted.
		map.put("provinceid", getIntent().getStringExtra("provinceid"));
		map.put("cityid", getIntent().getStringExtra("cityid"));
		map.put("regionid", "");
		map.put("shoptypeid", "");
		map.put("ordertype", "0");
		map.put("distance", "0");
		map.put("searchkey", "");
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		map.put("page", page + "");
		// The whole map is encrypted into one content parameter; only versioncode and terminalType
		// are sent unencrypted.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetShopList----http://203.0.113.10:8401/ApiV2/Interface/GetShopList?" + params);
		client.post(AppConfig.URL + "GetShopList", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								// hasNext is compared as a string: only "0" disables load-more,
								// and any other value enables it.
								if (json.getString("hasNext").equals("0"))
									refreahview.setPullUpEnable(false);// refresh
								else
									refreahview.setPullUpEnable(true);// refresh
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<ShopListBean>>() {
								}.getType();
								ArrayList<ShopListBean> list = gson.fromJson(
										json.getString("result"), type);
								// Appends rather than replaces; onRefresh empties shopList first,
								// so a reload starts from an empty list.
								shopList.addAll(list);
								adapter.notifyDataSetChanged();
								break;
							default:
								// A non-zero status shows the server's result text as a toast and
								// leaves the list unchanged.
								Tools.showToast(json.getString("result"),
										activity);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Rolling page back makes the next pull-up ask for the same page
							// again: if page 3 fails, page becomes 2 and load-more sends 3 again;
							// page 1 is never lowered.
							if (page > 1) page--;
						}
						dismissLoading();
						// Both finish calls run, since the request may have come from either
						// gesture, so the indicator stops in every case.
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);// refresh
						refreahview
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);// refresh
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Tools.showToast("服务器繁忙", activity);
						if (page > 1) page--;
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);// refresh
						refreahview
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);// refresh
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		// Clearing before the request leaves the list empty on screen until page 1 arrives.
		shopList.clear();
		adapter.notifyDataSetChanged();
		GetShopList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances before requesting; a failed request undoes this step.
		page++;
		GetShopList();
	}

	class MyAdapter extends BaseAdapter {
		Activity activity;
		ArrayList<ShopListBean> list;

		public MyAdapter(Activity activity, ArrayList<ShopListBean> list) {
			this.activity = activity;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled convertView carries its HoldView in the tag, so inflation and
			// findViewById run only for new rows.
			HoldView holdview;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_index_product, null);
				holdview = new HoldView();
				holdview.view1 = convertView.findViewById(R.id.view1);
				holdview.iv_logo = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				holdview.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holdview.tv_distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				holdview.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holdview.tv_fee2 = (TextView) convertView
						.findViewById(R.id.tv_fee2);
				holdview.tv_fee = (TextView) convertView
						.findViewById(R.id.tv_fee);
				holdview.rating = (RatingBar) convertView
						.findViewById(R.id.rating);
				holdview.tv_score = (TextView) convertView
						.findViewById(R.id.tv_score);
				convertView.setTag(holdview);
			} else {
				holdview = (HoldView) convertView.getTag();
			}

			holdview.view1.setVisibility(View.VISIBLE);
			Tools.ImageLoaderShow(activity, list.get(position).getShopimgurl(),
					holdview.iv_logo);
			holdview.tv_name.setText(list.get(position).getShopname());
			holdview.tv_distance.setText(list.get(position).getDistance());
			holdview.tv_address.setText(list.get(position).getAddress());
			holdview.rating.setRating(Tools.grade(list.get(position).getGrade()));
			holdview.tv_score.setText(list.get(position).getGrade());
			String averagefee = list.get(position).getAveragefee();
			// The value from Tools.getIndex is used as a split position, or -1 for none. If it
			// returns 2 for "35.50", tv_fee shows "35" and tv_fee2 shows ".50/人"; with -1 the
			// whole value goes to tv_fee and ".00/人" to tv_fee2.
			int index2 = Tools.getIndex(averagefee);
			if (index2 != -1) {
				holdview.tv_fee.setText(averagefee.substring(0, index2));
				holdview.tv_fee2.setText("." + averagefee.substring(index2 + 1)
						+ "/人");
			} else {
				holdview.tv_fee.setText(averagefee);
				holdview.tv_fee2.setText(".00/人");
			}

			// A new listener is set on every bind, so a recycled row opens the shop at its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							MerchantDetail.class);
					intent.putExtra("shopid", list.get(position).getShopid());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's child views so they are looked up once per inflated row.
		 */
		class HoldView {
			View view1;
			ImageView iv_logo, iv_commend;
			TextView tv_name, tv_distance, tv_address, tv_fee2, tv_fee,
					tv_score;
			RatingBar rating;
		}
	}
}
