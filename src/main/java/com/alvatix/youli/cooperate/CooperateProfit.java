/*
 * Shows a cooperating partner's profit. The screen has today's fee, a running total and a paged
 * list, for either user profit (recendType 1) or merchant collection profit (recendType 2). Every
 * load goes through GetUserGoldRecend, which posts the login token, type and page as one encrypted
 * "content" field. On status 0 it fills the header figures and merges the decoded rows into
 * dateList. Tab clicks, pull-down and onResume reset page to 1 and clear the list first, while
 * pull-up only increments page so that rows append. The withdraw button passes the displayed total
 * on to ShareCoinWithdrawal.
 */
package com.alvatix.youli.cooperate;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.dialoglib.MyDialog;
import com.alvatix.dialoglib.MyDialogOnClick;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.ShareCoinWithdrawal;
import com.alvatix.youli.mine.adapter.CooperateProfitAdapter;
import com.alvatix.youli.mine.bean.CooperateGoldRecendBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 合作人收益
 */
public class CooperateProfit extends HY_BaseEasyActivity implements View.OnClickListener,
		PullToRefreshLayout.OnPullListener {

	{
		activity = this;
		HY_R_layout_id = R.layout.activity_cooperate_profit;
	}

	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	@ViewInject(R.id.tv1)
	TextView tv1;
	@ViewInject(R.id.tv2)
	TextView tv2;
	@ViewInject(R.id.tv3)
	TextView tv3;
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv_fee2)
	TextView tv_fee2;

	CooperateProfitAdapter adapter;
	ListView listview;

	/**
	 * One-based page number sent with each request; it is reset to 1 whenever the list is rebuilt
	 * from scratch.
	 */
	int page = 1;
	// 1用户的分润，2商户的收款分润
	int recendType = 1;
	/**
	 * Rows handed to the adapter; they are cleared and refilled in place, so every change is
	 * followed by notifyDataSetChanged.
	 */
	ArrayList<CooperateGoldRecendBean> dateList = new ArrayList<CooperateGoldRecendBean>();

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);

		refreahview.setPullDownEnable(true);
		// Pull-up stays off until a response reports hasNext == 1.
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);

		listview = (ListView) refreahview.getPullableView();
		adapter = new CooperateProfitAdapter(activity, dateList);
		listview.setAdapter(adapter);
		GetUserGoldRecend();
	}

	private void GetUserGoldRecend() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken",
				MySharedPreference.get("userid", "-1",
						activity));
		map.put("recendType", recendType + "");
		map.put("page", page + "");

		// The whole parameter map is encrypted into a single value, and the response body is
		// likewise decrypted before JSON parsing.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out
				.println("---GetUserGoldRecend----http://203.0.113.1:8401/ApiV2/Interface/GetUserGoldRecend?"
						+ params);
		client.post(AppConfig.URL + "GetUserGoldRecend?",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						JSONObject json;
						try {
							String result = AESUtil.decrypt(responseBody);
							json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							// Status 0 carries dayFee, sumFee and the row array in "result"; any
							// other status reuses "result" as the message to toast.
							switch (status) {
							case 0:
								// df rounds to two decimals, e.g. 3.1 becomes "3.10"; sumFee is
								// wrapped as "总金额…元", which tv_ok later strips back off.
								tv_fee.setText(df.format(json
										.getDouble("dayFee")) + "");
								tv_fee2.setText("总金额"
										+ df.format(json.getDouble("sumFee"))
										+ "元");

								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<CooperateGoldRecendBean>>() {
								}.getType();
								ArrayList<CooperateGoldRecendBean> list = new ArrayList<CooperateGoldRecendBean>();
								list = gson.fromJson(json.getString("result"),
										type);
								// Only a first-page response replaces the rows; later pages append
								// to what onLoadMore left in place.
								if (page == 1) {
									dateList.clear();
								}
								dateList.addAll(list);
								adapter.notifyDataSetChanged();

								if (json.getInt("hasNext") == 1) {
									refreahview.setPullUpEnable(true);
								} else {
									refreahview.setPullUpEnable(false);
								}
								break;
							default:
								showToast(json.getString("result"), activity);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
						// Both finish calls run whichever gesture started the request, and report
						// SUCCEED even after a failure.
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						showToast("服务器繁忙", activity);

						dismissLoading();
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
	public void onResume() {
		super.onResume();
		// Returning to the screen, e.g. from the withdrawal flow, reloads page 1 of the current
		// recendType.
		page = 1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		GetUserGoldRecend();
	}

	@OnClick(R.id.tv_ok)
	void tv_ok(View v) {
		new MyDialog(activity, -1, "提示", "提现需要扣除16%的手续费", null, "确定",
				"取消", 18, 18, "#333333", "#666666", "#40CDFF", "#999999",
				new MyDialogOnClick() {

					@Override
					public void sureOnClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("from", 0);
						// Recovers the bare number from the total's label, e.g. "总金额12.50元"
						// becomes "12.50".
						bundle.putString("fee", tv_fee2.getText().toString().replace("总金额", "").replace("元", ""));
						mStartActivityForResult(ShareCoinWithdrawal.class, 1,
								bundle);
					}

					@Override
					public void cancleOnClick(View v) {

					}
				}).show();
	}

	DecimalFormat df=new DecimalFormat("0.00");
	@Override
	public void onClick(View v) {
		// Both tabs are greyed and the list emptied before the clicked tab is highlighted and its
		// type chosen; the request then uses the new recendType from page 1.
		page = 1;
		tv1.setTextColor(getResources().getColor(R.color.gray_9));
		tv2.setTextColor(getResources().getColor(R.color.gray_9));
		dateList.clear();
		adapter.notifyDataSetChanged();
		switch (v.getId()) {
		case R.id.tv1:
			tv1.setTextColor(getResources().getColor(R.color.top_color));
			tv3.setText("今日用户收益(元)");
			recendType = 1;
			break;
		case R.id.tv2:
			tv2.setTextColor(getResources().getColor(R.color.top_color));
			tv3.setText("今日商户收益(元)");
			recendType = 2;
			break;
		}
		GetUserGoldRecend();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		GetUserGoldRecend();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Fetches the next page without clearing; the page-1 check in the success handler keeps
		// the existing rows.
		page++;
		GetUserGoldRecend();
	}

}
