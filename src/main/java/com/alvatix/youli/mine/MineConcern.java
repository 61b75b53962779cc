/*
 * Shows the signed-in user's favorite shops in a pull-to-refresh list and opens a shop's detail
 * screen when a row is tapped. Every load goes through GetUserFavoriteShop, which sends the
 * current page number and appends the decoded shops to the list that the adapter also holds, so
 * the two must stay the same object. onResume and pull-down both reset to page 1 and clear the
 * list before fetching, while pull-up only advances the page. After each successful response, the
 * server's hasNext value decides whether pull-up stays enabled.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.MerchantDetail;
import com.alvatix.youli.mine.bean.UserFavoriteShopBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的关注
 * 
 */
public class MineConcern extends HY_BaseEasyActivity implements
		PullToRefreshLayout.OnPullListener {

	/**
	 * Used without a null check in HY_init, so the annotation-based injection must have filled it
	 * before HY_init runs.
	 */
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	ListView listview;
	MyAdapter adapter;
	/**
	 * Page number sent to the server, starting at 1. It is reset to 1 on resume and pull-down and
	 * incremented by pull-up.
	 */
	int page = 1;
	/**
	 * The same instance is handed to MyAdapter, so clearing or appending here changes what the
	 * list shows once notifyDataSetChanged is called.
	 */
	List<UserFavoriteShopBean> list = new ArrayList<UserFavoriteShopBean>();

	/**
	 * Fills the base-class fields in the constructor so they are already set before any lifecycle
	 * method runs.
	 */
	public MineConcern() {
		activity = this;
		HY_R_layout_id = R.layout.mine_concern;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		// Pull-up starts disabled and is only turned on when a response reports more pages, so a
		// single-page list never triggers onLoadMore.
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);

		// onResume dereferences adapter, so this setup must happen before the first resume.
		adapter = new MyAdapter(activity, list);
		listview.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads from page 1 every time the screen comes back to the foreground, so changes made
		// on other screens show up.
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		GetUserFavoriteShop();
	}

	/**
	 * Builds a map of request time, the stored user id as logintoken ("-1" when none is stored)
	 * and the page, then encrypts it with AESUtil.Ase into one content field. It posts that field
	 * with the version and terminal type, and the handler callbacks receive the result
	 * asynchronously.
	 */
	private void GetUserFavoriteShop() {
		this.showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		map.put("page", page + "");
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out
				.println("---GetUserFavoriteShop----http://203.0.113.10:8401/ApiV2/Interface/GetUserFavoriteShop?"
						+ params);
		client.post(AppConfig.URL + "GetUserFavoriteShop",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							// A status of 0 means success; any other status shows the server's
							// result text as a toast and leaves the list unchanged.
							switch (json.getInt("status")) {
							case 0:
								// A hasNext of "0" turns pull-up off; any other value turns it on
								// for the next page.
								if (json.getString("hasNext").equals("0"))
									refreahview.setPullUpEnable(false);
								else
									refreahview.setPullUpEnable(true);
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<UserFavoriteShopBean>>() {
								}.getType();
								// The result array is parsed into beans and appended, so page 2
								// lands below page 1 instead of replacing it.
								ArrayList<UserFavoriteShopBean> shops = gson
										.fromJson(json.getString("result"),
												type);
								list.addAll(shops);
								adapter.notifyDataSetChanged();
								break;
							default:
								Tools.showToast(json.getString("result"),
										activity);
								break;
							}
						} catch (Exception e) {
							// Decryption or JSON errors, such as a missing key, are only printed.
							// Execution falls through to the lines below, so the indicators still
							// close.
							e.printStackTrace();
						}
						// Runs after both success and caught errors, so the loading view and
						// whichever pull indicator is open are always closed.
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Tools.showToast("服务器繁忙", activity);
						dismissLoading();
						// Both indicators are finished with SUCCEED on network failure as well,
						// which closes whichever one is currently showing.
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				});

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		GetUserFavoriteShop();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is advanced before the request, so GetUserFavoriteShop sends the next page
		// number and its shops are appended.
		page += 1;
		GetUserFavoriteShop();
	}

	class MyAdapter extends BaseAdapter {
		Activity activity;
		List<UserFavoriteShopBean> list;

		public MyAdapter(Activity activity, List<UserFavoriteShopBean> list) {
			this.activity = activity;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			// Inflates and caches the row's views in a HoldView tag only for new rows; recycled
			// rows reuse the cached views.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_mine_concern, null);
				holdView = new HoldView();
				holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holdView.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				holdView.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holdView.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			holdView.tv_name.setText(list.get(position).getShopname());
			holdView.tv_phone.setText("电话："+list.get(position).getPhone());
			holdView.tv_address.setText(list.get(position).getAddress());
			Tools.ImageLoaderShow(activity,list.get(position).getShopimgurl(), holdView.iv_logo);

			// The listener is replaced on every bind, so a recycled row opens the shop at its
			// current position rather than the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, MerchantDetail.class);
					// The shop is identified to MerchantDetail only through the shopid extra.
					intent.putExtra("shopid", list.get(position).getShopid());
					startActivity(intent);
				}
			});

			return convertView;
		}

		class HoldView {
			ImageView iv_logo;
			TextView tv_name;
			TextView tv_phone;
			TextView tv_address;
		}
	}
}
