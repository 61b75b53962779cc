/*
 * Shows a paged product list for the product type named in the Intent, two products per row, with
 * pull-down refresh and pull-up paging. Four sort tabs set ordertype, reset the list and page, and
 * reload page 1. GetMallProductList appends each server page to dateList. The adapter holds that
 * same list object, so notifyDataSetChanged alone is enough to redraw the rows. A failed load
 * rolls page back so that the next pull-up requests the same page again.
 */
package com.alvatix.youli.shop;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.shop.bean.MallProductListBean;
import com.alvatix.youli.specialty.SpecialtyDetail;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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
 * 特产列表
 * 
 */
public class GoodsList extends HY_BaseEasyActivity implements
		PullToRefreshLayout.OnPullListener {
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.iv1)
	ImageView iv1;
	@ViewInject(R.id.iv2)
	ImageView iv2;
	@ViewInject(R.id.iv31)
	ImageView iv31;
	@ViewInject(R.id.iv32)
	ImageView iv32;
	@ViewInject(R.id.iv4)
	ImageView iv4;
	@ViewInject(R.id.tv1)
	TextView tv1;
	@ViewInject(R.id.tv2)
	TextView tv2;
	@ViewInject(R.id.tv3)
	TextView tv3;
	@ViewInject(R.id.tv4)
	TextView tv4;

	/**
	 * Obtained from the refresh layout's pullable view in HY_init, not through injection.
	 */
	ListView listview;
	SpecialtyAdapter adapter;

	/**
	 * 1-based page number sent to the server. It is reset to 1 whenever the list is cleared.
	 */
	int page = 1;
	/**
	 * Shared by reference with the adapter. Loads only append to it, and clearing is done in
	 * resetView and onRefresh.
	 */
	List<MallProductListBean> dateList = new ArrayList<MallProductListBean>();

	int type = 1; // 1 推荐 2销量 3 价格 4筛选
	int price = 0; // 0 降序 1 升序
	String ordertype = "";// 0分页按照销量降序 1分页按照价格排序 2分页按照价格升序

	public GoodsList() {
		HY_R_layout_id = R.layout.activity_goods_list;
		activity = this;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		tv_title.setText(getIntent().getStringExtra("title"));

		refreahview.setPullDownEnable(true);
		// Pull-up stays disabled until a response reports hasNext == 1.
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();
		adapter = new SpecialtyAdapter(dateList);
		listview.setAdapter(adapter);

		GetMallProductList();
	}

	void GetMallProductList() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("ordertype", ordertype);
		map.put("producttype", getIntent().getStringExtra("producttype"));
		map.put("page", page + "");
		String content = AESUtil.Ase(map);

		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetMallProductList----http://203.0.113.10:8401/ApiV2/Interface/GetMallProductList?"
				+ params);

		client.post(AppConfig.URL + "GetMallProductList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject jsonObject = new JSONObject(result);
							System.out.println(">>" + result);
							int status = jsonObject.getInt("status");

							switch (status) {
							case 0:
								// hasNext == 1 turns on pull-up loading, and any other value turns
								// it off, so the last page stops further paging.
								int hasNext = jsonObject.getInt("hasNext");
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<MallProductListBean>>() {
								}.getType();
								ArrayList<MallProductListBean> list = gson
										.fromJson(
												jsonObject.getString("result"),
												type);
								// Results are appended, so a fresh sort or refresh must clear
								// dateList first, or old rows would stay ahead of the new ones.
								dateList.addAll(list);

								if (hasNext == 1) {
									refreahview.setPullUpEnable(true);
								} else {
									refreahview.setPullUpEnable(false);
								}

								adapter.notifyDataSetChanged();
								break;

							default:
								Tools.showToast(jsonObject.getString("result"),
										getApplicationContext());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Undoes the page++ from onLoadMore when the reply cannot be
							// processed, so the next pull-up retries the same page. Page 1 is
							// never decremented.
							if (page > 1) page--;
						}
						// Both finish calls run because this handler does not know whether a
						// pull-down or a pull-up started the request.
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Tools.showToast("服务器繁忙",
								getApplicationContext());
						// Rolls back the page number on network failure, in the same way as the
						// parse-error path.
						if (page > 1) page--;
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				});
	}

	@OnClick({ R.id.lay1, R.id.lay2, R.id.lay3, R.id.lay4 })
	void OnClick(View v) {
		// Every tap first clears the list, resets page to 1 and restores all icons and colors, so
		// only the tapped tab is highlighted.
		resetView();
		switch (v.getId()) {
		case R.id.lay1:
			type = 1;
			tv1.setTextColor(getResources().getColor(R.color.top_color));
			iv1.setImageResource(R.drawable.icon_map_down);
			price = 0;
			ordertype = "";
			break;

		case R.id.lay2:
			type = 2;
			tv2.setTextColor(getResources().getColor(R.color.top_color));
			iv2.setImageResource(R.drawable.icon_map_down);
			price = 0;
			ordertype = "0";
			break;

		case R.id.lay3:
			tv3.setTextColor(getResources().getColor(R.color.top_color));
			// The price tab toggles its sort direction. A first tap from another tab sets
			// ordertype "1" with price 0. Tapping again switches to "2" with price 1, and a third
			// tap goes back to "1". For example, the sequence lay1 → lay3 → lay3 → lay3 sends "",
			// "1", "2", "1".
			if (type != 3) {
				type = 3;
				price = 0;
				ordertype = "1";
				iv32.setImageResource(R.drawable.icon_map_down);
			} else if (price == 1) {
				price = 0;
				ordertype = "1";
				iv32.setImageResource(R.drawable.icon_map_down);
			} else {
				price = 1;
				ordertype = "2";
				iv31.setImageResource(R.drawable.icon_price_top);
			}
			break;
		case R.id.lay4:
			// Sends the same empty ordertype as the first tab; only the highlighting differs.
			ordertype = "";
			price = 0;
			type = 4;
			tv4.setTextColor(getResources().getColor(R.color.top_color));
			iv4.setImageResource(R.drawable.icon_selection_select);
			break;

		default:
			break;
		}
		// Always reloads page 1 with the new ordertype, because resetView has already cleared the
		// list.
		GetMallProductList();
	}

	void resetView() {
		iv1.setImageResource(R.drawable.icon_specialty_down_one);
		iv2.setImageResource(R.drawable.icon_specialty_down_one);
		iv31.setImageResource(R.drawable.shangjiantou);
		iv32.setImageResource(R.drawable.icon_specialty_down_one);
		iv4.setImageResource(R.drawable.icon_selection);
		tv1.setTextColor(getResources().getColor(R.color.gray_3));
		tv2.setTextColor(getResources().getColor(R.color.gray_3));
		tv3.setTextColor(getResources().getColor(R.color.gray_3));
		tv4.setTextColor(getResources().getColor(R.color.gray_3));
		page = 1;
		dateList.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull-down discards all loaded pages and reloads from page 1 with the current sort.
		page = 1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		GetMallProductList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances the page before the request. GetMallProductList lowers it again if the load
		// fails.
		page++;
		GetMallProductList();
	}

	/**
	 * Groups the flat product list into rows of two. Row position p shows items 2p and 2p+1.
	 */
	class SpecialtyAdapter extends BaseAdapter {
		List<MallProductListBean> list;

		public SpecialtyAdapter(List<MallProductListBean> list) {
			this.list = list;
		}

		// two products per row
		@Override
		public int getCount() {
			// Row count is the item count divided by two, rounded up. For example, 5 products give
			// 3 rows, and 0 products give 0 rows.
			return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row position, not a product bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			// Indices into the flat list for this row. For example, row 2 uses items 4 and 5.
			final int index1 = position * 2;
			final int index2 = position * 2 + 1;
			if (convertView == null) {
				holdView = new HoldView();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_specialty, null);
				holdView.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				holdView.iv2 = (ImageView) convertView.findViewById(R.id.iv2);

				holdView.lay1 = (LinearLayout) convertView.findViewById(R.id.lay1);
				holdView.lay2 = (LinearLayout) convertView.findViewById(R.id.lay2);

				holdView.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
				holdView.tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
				holdView.tv_num1 = (TextView) convertView.findViewById(R.id.tv_num1);
				holdView.tv_num2 = (TextView) convertView.findViewById(R.id.tv_num2);
				holdView.tv_pay1 = (TextView) convertView.findViewById(R.id.tv_pay1);
				holdView.tv_pay2 = (TextView) convertView.findViewById(R.id.tv_pay2);
				holdView.tv_price11 = (TextView) convertView
						.findViewById(R.id.tv_price11);
				holdView.tv_price12 = (TextView) convertView
						.findViewById(R.id.tv_price12);
				holdView.tv_price21 = (TextView) convertView
						.findViewById(R.id.tv_price21);
				holdView.tv_price22 = (TextView) convertView
						.findViewById(R.id.tv_price22);

				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			// Each image is made as tall as half of the screen width minus 5dp, so both images in
			// a row have the same height.
			int w = (Tools.getScreenWidth(activity) - Tools
					.dip2px(activity, 5)) / 2;
			ViewGroup.LayoutParams layoutParams = holdView.iv1.getLayoutParams();
			layoutParams.height = w;
			holdView.iv1.setLayoutParams(layoutParams);
			// Both images share one LayoutParams object taken from iv1, so they always get the
			// same height.
			holdView.iv2.setLayoutParams(layoutParams);
			// Listeners are reassigned on every bind because recycled rows would otherwise open
			// the product of a previous row.
			holdView.lay1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SpecialtyDetail.class);
					intent.putExtra("id", list.get(index1).getProductid());
					startActivity(intent);
				}
			});

			Tools.ImageLoaderShow(activity, list.get(index1).getProductlogo(),
					holdView.iv1);
			holdView.tv_name1.setText(list.get(index1).getProductname());
			holdView.tv_num1.setText("库存：" + list.get(index1).getStockcount());
			holdView.tv_pay1.setText(list.get(index1).getPaycount() + "人付款");
			holdView.tv_price11.setText("￥" + list.get(index1).getProductprice());
			// The secondary price field is cleared on every bind so a recycled row never shows
			// stale text.
			holdView.tv_price12.setText("");

			// With an odd item count, the last row has no second item. lay2 is then made INVISIBLE
			// rather than GONE, so the first item keeps half the row width.
			if (index2 < list.size()) {
				holdView.tv_pay2.setText(list.get(index2).getPaycount() + "人付款");
				holdView.tv_num2
						.setText("库存：" + list.get(index2).getStockcount());
				Tools.ImageLoaderShow(activity,
						list.get(index2).getProductlogo(), holdView.iv2);
				holdView.tv_name2.setText(list.get(index2).getProductname());
				holdView.tv_price21.setText("￥"
						+ list.get(index2).getProductprice());
				holdView.tv_price22.setText("");
				holdView.lay2.setVisibility(View.VISIBLE);
				holdView.lay2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, SpecialtyDetail.class);
						intent.putExtra("id", list.get(index2).getProductid());
						startActivity(intent);
					}
				});
			} else {
				holdView.lay2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		/**
		 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
		 * lookups.
		 */
		class HoldView {
			ImageView iv1, iv2;
			LinearLayout lay1, lay2;
			TextView tv_name1, tv_name2, tv_num1, tv_num2, tv_pay1, tv_pay2,
					tv_price11, tv_price12, tv_price21, tv_price22;
		}
	}
}
