/*
 * Lists the user's coupons page by page and, when opened with from set to 1, lets the user pick
 * one activated coupon and return it to the caller. GetUserCoupons posts an encrypted request for
 * the current page and appends the results to dateList, which the adapter shares. The adapter's
 * index marks the chosen row and is reset to -1 whenever the list is reloaded. btn reads that
 * index to build the result Intent with the coupon's fee and id. In view-only mode the bottom bar
 * is hidden and row taps do nothing.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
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
import com.alvatix.youli.mine.bean.UserCounponsBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 优惠券
 * 
 */
public class MineCoupon extends HY_BaseEasyActivity implements
		PullToRefreshLayout.OnPullListener {

	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	/**
	 * Bottom summary text. It is reset to the prompt on every reload and rewritten by a row tap
	 * with the chosen coupon's fee.
	 */
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.lay_bottom)
	LinearLayout lay_bottom;
	ListView listview;
	int page = 1;
	MyAdapter adapter;
	/**
	 * Mode read from the "from" extra: 1 enables picking, while 0 (the default when the extra is
	 * missing) or any other value means view only.
	 */
	int from = 0;
	ArrayList<UserCounponsBean> dateList = new ArrayList<UserCounponsBean>();
	/**
	 * Holds the caller's "fee" extra in pick mode; otherwise it keeps its initial "0.00".
	 */
	String fee = "0.00";

	public MineCoupon() {
		activity = this;
		HY_R_layout_id = R.layout.mine_coupon;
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
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);

		// Read before the bottom bar is configured, and also read later by the adapter's getView
		// and click handler.
		from = getIntent().getIntExtra("from", 0);
		adapter = new MyAdapter(activity, dateList);
		listview.setAdapter(adapter);
		if (from == 1) {
			lay_bottom.setVisibility(View.VISIBLE);
			// getStringExtra yields null when the caller sent no "fee" extra.
			fee = getIntent().getStringExtra("fee");
		} else {
			lay_bottom.setVisibility(View.GONE);

		}
	}

	@OnClick(R.id.btn)
	void btn(View view) {
		// An index of -1 means no row is selected. For example, if the user taps the third
		// activated row, index becomes 2, and this returns that row's couponsfee and usercouponsid
		// with RESULT_OK, then closes the screen.
		if (adapter.getIndex() == -1) {
			showToast("请选择红包", activity);
		} else {
			Intent intent = new Intent();
			intent.putExtra("fee", dateList.get(adapter.getIndex())
					.getCouponsfee());
			intent.putExtra("id", dateList.get(adapter.getIndex())
					.getUsercouponsid());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@Override
	public void onResume() {
		super.onResume();

		page = 1;
		dateList.clear();
		// The selection is cleared along with the list because index is a position in dateList; a
		// stale index would point at the wrong coupon or past the end.
		adapter.index = -1;
		tv_fee.setText("请选择优惠券");
		adapter.notifyDataSetChanged();
		GetUserCoupons();
	}

	private void GetUserCoupons() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page + "");
		// A fixed couponsstatus value of "0" is sent with every page request.
		map.put("couponsstatus", "0");
		map.put("logintoken",MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out
				.println("---GetUserCoupons----http://203.0.113.10:8401/ApiV2/Interface/GetUserCoupons?"
						+ params);
		client.post(
				AppConfig.URL + "GetUserCoupons?",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							switch (json.getInt("status")) {
							case 0:
								if (json.getString("hasNext").equals("0"))
									refreahview.setPullUpEnable(false);
								else
									refreahview.setPullUpEnable(true);
								
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<UserCounponsBean>>() {
								}.getType();
								ArrayList<UserCounponsBean> list = gson
										.fromJson(json.getString("result"),type);
								dateList.addAll(list);
								adapter.notifyDataSetChanged();
								break;
							default:
								showToast(json.getString("result"), activity);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// When a load-more response cannot be parsed, the page steps back so
							// the next pull-up asks for the same page again. For example, if page
							// 3 fails, page becomes 2 and the next pull requests 3 again. The page
							// never drops below 1.
							if (page > 1) page--;
						}
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Applies the same step-back on network failure, for the same reason.
						if (page > 1) page--;
						showToast("服务器繁忙", activity);
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		dateList.clear();
		adapter.index = -1;
		tv_fee.setText("请选择优惠券");
		adapter.notifyDataSetChanged();
		GetUserCoupons();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page += 1;
		GetUserCoupons();
	}

	class MyAdapter extends BaseAdapter {
		Activity activity;
		ArrayList<UserCounponsBean> list;
		/**
		 * Position of the selected row in list, or -1 when none is selected. It is written by row
		 * taps and reset directly by the activity on reload.
		 */
		int index = -1;

		public MyAdapter(Activity activity, ArrayList<UserCounponsBean> list) {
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
		
		public int getIndex(){
			return index;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_red, null);
				holdView = new HoldView();
				holdView.iv = (ImageView) convertView.findViewById(R.id.iv);
				holdView.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
				holdView.tv_usefee = (TextView) convertView.findViewById(R.id.tv_usefee);
				holdView.tv_couponsstatus = (TextView) convertView.findViewById(R.id.tv_couponsstatus);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			
			// Hidden first so a recycled row does not keep another position's marker; only in pick
			// mode does the row whose position equals index show it.
			holdView.iv.setVisibility(View.GONE);
			if(from == 1){
				if(index == position)
					holdView.iv.setVisibility(View.VISIBLE);
				else
					holdView.iv.setVisibility(View.GONE);
			}

			holdView.tv_fee.setText(list.get(position).getCouponsfee());
			holdView.tv_usefee.setText("消费满"+list.get(position).getUsefee()+"元可用");
			// Maps status codes "1" to "4" to their labels; any other value, including "0", gets
			// the fallback label.
			if(list.get(position).getCouponsstatus().equals("1")){
				holdView.tv_couponsstatus.setText("待激活");
			}else if(list.get(position).getCouponsstatus().equals("2")){
				holdView.tv_couponsstatus.setText("已激活");
			}else if(list.get(position).getCouponsstatus().equals("3")){
				holdView.tv_couponsstatus.setText("已过期");
			}else if(list.get(position).getCouponsstatus().equals("4")){
				holdView.tv_couponsstatus.setText("已使用");
			}else{
				holdView.tv_couponsstatus.setText("全部");
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In pick mode only status "2" can be chosen, and other statuses show a toast
					// and keep the current selection. A valid tap stores the position, redraws so
					// only that row shows the marker, and writes the fee into the bottom summary.
					if(from == 1){
						if(!list.get(position).getCouponsstatus().equals("2"))
							showToast("当前红包暂不用", activity);
						else{
							index = position;
							notifyDataSetChanged();
							tv_fee.setText("使用一张"+list.get(position).getCouponsfee()+"元优惠券");
						}
					}
				}
			});
			
			return convertView;
		}
		
		class HoldView{
			ImageView iv;
			TextView tv_fee;
			TextView tv_usefee;
			TextView tv_couponsstatus;
		}
	}

}
