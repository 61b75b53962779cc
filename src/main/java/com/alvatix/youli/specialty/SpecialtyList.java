/*
 * Shows a city's specialty products as a two-column list, fetched page by page from the server.
 * HY_init wires the pull-to-refresh layout to an adapter over the shared dataList, sets the title
 * and requests the first page. Clicks on the four header tabs reset their icons and set type,
 * price and sortType, and the first three tabs refetch from page 1. Pull gestures change pageNo
 * and refetch. GetSpecialtyProudctList posts the encrypted query and decrypts the reply, then
 * replaces or appends to dataList depending on pageNo, and the adapter shows two products per row.
 */
package com.alvatix.youli.specialty;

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
import com.alvatix.youli.specialty.bean.SpecialtyListBean;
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

public class SpecialtyList extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	ListView listview;
	SpecialtyAdapter adapter;
	@ViewInject(R.id.tv1)
	TextView tv1;
	@ViewInject(R.id.tv2)
	TextView tv2;
	@ViewInject(R.id.tv3)
	TextView tv3;
	@ViewInject(R.id.tv4)
	TextView tv4;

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

	/**
	 * One-based page to request next: tab clicks and refresh reset it to 1, load-more increments
	 * it, and a failed request steps it back while it is above 1.
	 */
	int pageNo = 1;
	/**
	 * The adapter is built around this same list object, so clearing or appending here followed by
	 * notifyDataSetChanged redraws the list.
	 */
	List<SpecialtyListBean> dataList = new ArrayList<SpecialtyListBean>();
	/**
	 * Marks the active tab (1 to 4); only the lay3 branch reads it, to tell a repeat click (which
	 * flips the price order) from a first click.
	 */
	int type = 1;
	int price = 0;// 1.价格上 0.价格下
	/**
	 * Sort code sent to the server: "" for lay1, "1" for lay2, and "2" or "3" for the two lay3
	 * price orders; lay4 leaves it unchanged.
	 */
	String sortType = "";

	public SpecialtyList() {
		this.activity = this;
		HY_R_layout_id = R.layout.activity_specialty_list;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Pull-up stays off until a successful response reports more pages.
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		// The list is the layout's pullable child view, which is why the cast is needed.
		listview = (ListView) refreahview.getPullableView();
		adapter = new SpecialtyAdapter(dataList);
		listview.setAdapter(adapter);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		String title = getIntent().getStringExtra("cityName");
		// The cityName extra must be present; its last character is dropped before 特产 is
		// appended, e.g. "杭州市" becomes "杭州特产" (an empty one gives 特产).
		String titles = title.isEmpty() ? title : title.substring(0, title.length() - 1);
		tvTitle.setText(titles + "特产");
		GetSpecialtyProudctList();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick({ R.id.lay1, R.id.lay2, R.id.lay3, R.id.lay4 })
	void OnClick(View view) {
		// Resetting all tabs to grey with default icons first leaves only the clicked tab
		// highlighted.
		resetView();
		switch (view.getId()) {
		case R.id.lay1:
			type = 1;
			pageNo = 1;
			tv1.setTextColor(getResources().getColor(R.color.top_color));
			iv1.setImageResource(R.drawable.icon_map_down);
			price = 0;
			sortType = "";
			GetSpecialtyProudctList();
			break;
		case R.id.lay2:
			type = 2;
			pageNo = 1;
			tv2.setTextColor(getResources().getColor(R.color.top_color));
			iv2.setImageResource(R.drawable.icon_map_down);
			price = 0;
			sortType = "1";
			GetSpecialtyProudctList();
			break;
		case R.id.lay3:// 产品价格
			pageNo = 1;
			tv3.setTextColor(getResources().getColor(R.color.top_color));
			// Example: coming from another tab, the first lay3 click sends "2" with the down icon.
			// The next click finds price 0, so it sends "3" and shows the up icon. A third click
			// returns to "2".
			if (type == 3) {
				if (price == 1) {
					price = 0;
					sortType = "2";
					GetSpecialtyProudctList();
					iv32.setImageResource(R.drawable.icon_map_down);
				} else {
					price = 1;
					sortType = "3";
					GetSpecialtyProudctList();
					iv31.setImageResource(R.drawable.icon_price_top);
				}
			} else {
				type = 3;
				price = 0;
				sortType = "2";
				GetSpecialtyProudctList();
				iv32.setImageResource(R.drawable.icon_map_down);
			}

			break;
		// This tab only changes the highlight. It sends no request and leaves pageNo and sortType
		// as they were.
		case R.id.lay4:
			price = 0;
			type = 4;
			tv4.setTextColor(getResources().getColor(R.color.top_color));
			iv4.setImageResource(R.drawable.icon_selection_select);
			break;

		default:
			break;
		}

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
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageNo = 1;
		// The list is emptied at once, so it shows nothing while page 1 loads; onSuccess clears it
		// again because pageNo is 1.
		dataList.clear();
		adapter.notifyDataSetChanged();
		GetSpecialtyProudctList();
		refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
		refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is advanced before the request; both failure paths in the callbacks undo this,
		// so the next pull asks for the same page.
		pageNo++;
		GetSpecialtyProudctList();
		refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
		refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	class SpecialtyAdapter extends BaseAdapter {
		List<SpecialtyListBean> list;

		public SpecialtyAdapter(List<SpecialtyListBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Rows hold two products, so the count is n/2 rounded up: 5 products give 3 rows, and
			// the last row has only a left cell.
			return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row p shows products 2p and 2p+1, e.g. row 2 shows products 4 and 5.
			final int index = position * 2;
			final int index2 = position * 2 + 1;
			HoldView holdView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_specialty, null);
				holdView = new HoldView();
				holdView.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				holdView.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
				holdView.lay1 = (LinearLayout) convertView.findViewById(R.id.lay1);
				holdView.lay2 = (LinearLayout) convertView.findViewById(R.id.lay2);
				holdView.tvname1 = (TextView) convertView.findViewById(R.id.tv_name1);
				holdView.tvname2 = (TextView) convertView.findViewById(R.id.tv_name2);
				holdView.tvprice11 = (TextView) convertView.findViewById(R.id.tv_price11);
				holdView.tvprice12 = (TextView) convertView.findViewById(R.id.tv_price12);
				holdView.tvprice21 = (TextView) convertView.findViewById(R.id.tv_price21);
				holdView.tvprice22 = (TextView) convertView.findViewById(R.id.tv_price22);
				holdView.tvnum1 = (TextView) convertView.findViewById(R.id.tv_num1);
				holdView.tvnum2 = (TextView) convertView.findViewById(R.id.tv_num2);
				holdView.tvpay1 = (TextView) convertView.findViewById(R.id.tv_pay1);
				holdView.tvpay2 = (TextView) convertView.findViewById(R.id.tv_pay2);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			// Each cell is half the screen width less a 5dp gap. The same params object sets that
			// width as the height of both images, so the images come out square.
			int width = (Tools.getScreenWidth(activity) - Tools.dip2px(activity, 5)) / 2;

			ViewGroup.LayoutParams params = holdView.iv1.getLayoutParams();
			params.height = width;
			holdView.iv1.setLayoutParams(params);
			holdView.iv2.setLayoutParams(params);

			String price11, price12;

			// Listeners are set on every bind rather than only on inflate, so a recycled row opens
			// the product it now shows.
			holdView.lay1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SpecialtyDetail.class);
					intent.putExtra("id", list.get(index).getProductid());
					startActivity(intent);
				}
			});
			// The price is split at its dot so the two parts can be styled apart: "12.50" shows
			// "¥12." and "50", while "8" shows "¥8" and nothing. The split pattern is escaped
			// because split takes a regular expression.
			if (list.get(index).getProductprice().indexOf(".") == -1) {
				price11 = list.get(index).getProductprice();
				price12 = "";
			} else {
				String[] str = list.get(index).getProductprice().split("\\.");
				price11 = str[0] + ".";
				price12 = str[1];
			}

			Tools.ImageLoaderShow(activity, list.get(index).getProductlogo(), holdView.iv1);
			holdView.tvname1.setText(list.get(index).getProductname());
			holdView.tvnum1.setText("库存：" + list.get(index).getStockcount());
			holdView.tvprice11.setText("¥" + price11);
			holdView.tvprice12.setText(price12);
			holdView.tvpay1.setText(list.get(index).getPaycount() + "人付款");

			if (index2 < list.size()) {
				String price21, price22;
				if (list.get(index2).getProductprice().indexOf(".") == -1) {
					price21 = list.get(index2).getProductprice();
					price22 = "";
				} else {
					String[] str = list.get(index2).getProductprice().split("\\.");
					price21 = str[0] + ".";
					price22 = str[1];
				}

				Tools.ImageLoaderShow(activity, list.get(index2).getProductlogo(), holdView.iv2);
				holdView.tvname2.setText(list.get(index2).getProductname());
				holdView.tvnum2.setText("库存：" + list.get(index2).getStockcount());
				holdView.tvprice21.setText("¥" + price21);
				holdView.tvprice22.setText(price22);
				holdView.tvpay2.setText(list.get(index2).getPaycount() + "人付款");

				if (list.get(index2) != null) {
					holdView.lay2.setVisibility(View.VISIBLE);
				} else {
					holdView.lay2.setVisibility(View.GONE);
				}

				holdView.lay2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, SpecialtyDetail.class);
						intent.putExtra("id", list.get(index2).getProductid());
						startActivity(intent);
					}
				});

			} else {
				// With an odd product count the last row has no right product. INVISIBLE keeps
				// lay2's space, so the left cell stays half width.
				holdView.lay2.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class HoldView {
			ImageView iv1, iv2;
			TextView tvname1, tvname2, tvnum1, tvnum2, tvpay1, tvpay2, tvprice11, tvprice12, tvprice21, tvprice22;
			LinearLayout lay1, lay2;
		}
	}

	// 获取特产商品列表
	private void GetSpecialtyProudctList() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("provinceId", getIntent().getStringExtra("provinceId"));
		map.put("cityId", getIntent().getStringExtra("cityId"));
		map.put("pageNo", pageNo + "");
		// Four products per page fill two rows.
		map.put("pageSize", "4");
		map.put("sortType", sortType);
		// The whole query map travels encrypted in the single content field; versioncode and
		// terminalType are added alongside it unencrypted.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetSpecialtyProudctList----http://203.0.113.10:8401/ApiV2/Interface/GetSpecialtyProudctList?" + params);
		client.post(AppConfig.URL + "GetSpecialtyProudctList", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decrypted before JSON parsing. Any exception from decrypting,
					// parsing or Gson falls to the catch below.
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					// Status 0 carries the product array in "result"; any other status carries a
					// message in "result" instead.
					switch (json.getInt("status")) {
					case 0:// 成功
						// A hasNext of "0" marks the last page and turns pull-up off; any other
						// value lets the user load more.
						if (json.getString("hasNext").equals("0")) {
							refreahview.setPullUpEnable(false);
						} else {
							refreahview.setPullUpEnable(true);
						}
						Gson gson = new Gson();
						Type listType = new TypeToken<ArrayList<SpecialtyListBean>>() {
						}.getType();
						ArrayList<SpecialtyListBean> list = gson.fromJson(json.getString("result"), listType);
						// Page 1 replaces the list and later pages append to it, so a tab change
						// does not mix in the old order's products.
						if (pageNo == 1) dataList.clear();
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
						break;
					default:
						Tools.showToast(json.getString("result"), getApplicationContext());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A page that could not be read is rolled back so that the next load-more
					// requests it again.
					if (pageNo > 1) pageNo--;
				}
				// Loading and the pull states are finished whether or not the reply could be used.
				dismissLoading();
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Tools.showToast("服务器繁忙", getApplicationContext());
				// Network or server failure gets the same rollback and cleanup as an unreadable
				// reply.
				if (pageNo > 1) pageNo--;
				dismissLoading();
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
	}

}
