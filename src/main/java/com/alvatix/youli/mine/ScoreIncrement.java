/*
 * Shows a two-tab score screen. The first tab lists products in a pull-to-refresh list. The second
 * tab shows the user's current product order and score totals. HY_init wires the clicks and the
 * adapter and fires the first product-list request, while each tap on tv2 fires the order and
 * detail requests. Each request encrypts a parameter map into one content field, posts it with the
 * app version and terminal type, decrypts the reply and branches on its status. The score totals
 * from the second tab are kept in fields and forwarded when lay_package is tapped.
 */
package com.alvatix.youli.mine;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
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
import com.alvatix.youli.index.bean.ScoreAddListBean;
import com.alvatix.youli.index.bean.ScoreProductList;
import com.alvatix.youli.mine.adapter.ScoreIncrementAdapter;
import com.alvatix.youli.utils.AESUtil;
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
 * Acts as its own pull listener and click listener; every click target registered in HY_init is
 * routed through onClick by view id.
 */
public class ScoreIncrement extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener, View.OnClickListener {
	@ViewInject(R.id.refreahview)PullToRefreshLayout refreahview;
	ScoreIncrementAdapter	adapter;
	ListView listview;
	@ViewInject(R.id.tv1)TextView tv1;
	@ViewInject(R.id.tv2)TextView tv2;
	@ViewInject(R.id.lay_list)LinearLayout lay_list;
	@ViewInject(R.id.lay_package)LinearLayout lay_package;
	@ViewInject(R.id.lay_item2)LinearLayout lay_item2;
	@ViewInject(R.id.lay_zzlb)LinearLayout lay_zzlb;
	@ViewInject(R.id.lay_zzb)LinearLayout lay_zzb;
	@ViewInject(R.id.iv_1)ImageView iv_1;
	@ViewInject(R.id.tv_1)TextView tv_1;
	@ViewInject(R.id.tv_2)TextView tv_2;
	@ViewInject(R.id.tv_3)TextView tv_3;
	@ViewInject(R.id.tv_4)TextView tv_4;
	@ViewInject(R.id.tv_5)TextView tv_5;
	@ViewInject(R.id.tv_6)TextView tv_6;
	@ViewInject(R.id.tv_7)TextView tv_7;
	@ViewInject(R.id.tv_8)TextView tv_8;
	@ViewInject(R.id.tv_9)TextView tv_9;
	{
		
		// Set in an instance initializer, so activity and the layout id are assigned during
		// construction, before any lifecycle callback can read them.
		activity=this;
		HY_R_layout_id=R.layout.activity_score_increment;//布局文件
	}
	/**
	 * Sent as pageNo by both paged requests; nothing in this class changes it, so each request
	 * asks for the first page of 10.
	 */
	int page = 1;
	/**
	 * Backing list owned by the activity and given to the adapter; product-list replies append to
	 * it, so the adapter has to be notified after each change.
	 */
	List<ScoreProductList> dateList = new ArrayList<ScoreProductList>();
	/**
	 * These three are filled only by a successful GetUserMotorScoreDetail reply and passed on to
	 * IncrementPackageOne; they stay empty strings until the second tab has been opened and
	 * answered.
	 */
	String TodayMotorScore = "";
	String TotalMotorScore = "";
	String MotorScore = "";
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
		lay_list.setOnClickListener(this);
		lay_package.setOnClickListener(this);

		
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();//拿到刷新用的ListView
		// The adapter is given dateList itself; GetMotorScoreProductList appends to that same list
		// and then calls notifyDataSetChanged.
		adapter = new ScoreIncrementAdapter(activity, dateList);
		listview.setAdapter(adapter);

		// Loads the first tab once on start; the second tab's data is requested only when tv2 is
		// tapped.
		GetMotorScoreProductList();
		
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}

	/**
	 * Ends the pull-down animation at once with SUCCEED; no request is issued, so the list content
	 * does not change on refresh.
	 */
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
		refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
		refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches to the list tab: shows the refresh layout, hides lay_item2 and swaps the
		// highlight colors of the two tab labels.
		case R.id.tv1:
			refreahview.setVisibility(View.VISIBLE);;
			// lay_item2 holds the second tab's content; it and the refresh layout are always shown
			// one at a time.
			lay_item2.setVisibility(View.GONE);
			tv1.setTextColor(Color.parseColor("#F66065"));
			tv2.setTextColor(getResources().getColor(R.color.gray_3));
			break;

		case R.id.tv2:
			refreahview.setVisibility(View.GONE);
			lay_item2.setVisibility(View.VISIBLE);
			tv2.setTextColor(Color.parseColor("#F66065"));
			tv1.setTextColor(getResources().getColor(R.color.gray_3));
			// Both requests run again on every tap and run concurrently, each calling showLoading
			// and dismissLoading on its own.
			GetUserMotorScoreProductOrderList();
			GetUserMotorScoreDetail();
			break;
		
		case R.id.lay_list:
			//增值列表
			Intent intent1 = new Intent(activity, IncrementActivity.class);
			startActivity(intent1);
			break;
		case R.id.lay_package:
			Intent intent2 = new Intent(activity, IncrementPackageOne.class);
			// These extras carry whatever the last detail reply stored; if tv2 was never tapped
			// they are empty strings.
			intent2.putExtra("Today", TodayMotorScore);
			intent2.putExtra("Total", TotalMotorScore);
			intent2.putExtra("Score", MotorScore);
			startActivity(intent2);
			break;
		}
	}

	/** 增值 */
	private void GetMotorScoreProductList() {
		showLoading();// 加载动画
		// A new client is made per request; Ase turns the map into the single content parameter,
		// and versioncode and terminalType are added as separate plain parameters.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo",page);
		map.put("pageSize", "10");
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetMotorScoreProductList----http://203.0.113.1:8401/ApiV2/Interface/"
				+ "GetMotorScoreProductList?" + params);
		client.post(AppConfig.URL + "GetMotorScoreProductList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// Any failure in decrypt, JSON parsing or Gson mapping lands in the
							// catch below, which only prints the trace, so the screen keeps its
							// previous contents.
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							// Status 0 means result holds the payload; any other status carries a
							// message in result, which is shown as a toast.
							switch (status) {
							case 0:
								Gson gson = new Gson();
								// TypeToken captures the generic type so Gson builds an ArrayList
								// of ScoreProductList from the JSON array text in result.
								Type type = new TypeToken<ArrayList<ScoreProductList>>() {}.getType();
								ArrayList<ScoreProductList> list = gson.fromJson(json.getString("result"), type);
								// Appends rather than replaces, so rows from earlier calls remain
								// in dateList.
								dateList.addAll(list);
								adapter.notifyDataSetChanged();
								break;

							default:
								Tools.showToast(json.getString("result"),
										activity);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Placed after the try block, so on every reply the loading indicator and
						// both refresh indicators are closed whatever happened inside it.
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On a network or HTTP failure a generic busy message is shown and the
						// same indicators are closed as in onSuccess.
						Tools.showToast("服务器繁忙", activity);
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				});

	}
	/** 增值金券(明细) */
	private void GetUserMotorScoreDetail() {
		showLoading();// 加载动画
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The login token sent is the stored userid, falling back to "-1" when none is saved.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserMotorScoreDetail----http://203.0.113.1:8401/ApiV2/Interface/"
				+ "GetUserMotorScoreDetail?" + params);
		client.post(AppConfig.URL + "GetUserMotorScoreDetail", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								JSONObject result1 = json
										.getJSONObject("result");
								// Kept in fields for the lay_package intent as well as shown in
								// tv_7 to tv_9.
								TodayMotorScore = result1.getString("TodayMotorScore");
								TotalMotorScore = result1
										.getString("TotalMotorScore");
								MotorScore = result1.getString("MotorScore");
								tv_7.setText("今日增值（现金券）："+TodayMotorScore);
								tv_8.setText("累计增值（现金券）："+TotalMotorScore);
								tv_9.setText("现金券："+MotorScore);
								break;

							default:
								Tools.showToast(json.getString("result"),
										activity);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Unlike the two list requests, this one never touches the refresh layout.
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Tools.showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});

	}
	/** 我的指值产品 */
	private void GetUserMotorScoreProductOrderList() {
		showLoading();// 加载动画
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Same paging values as the product list plus the login token; only the first returned
		// order is displayed.
		map.put("pageNo",page);
		map.put("pageSize", "10");
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserMotorScoreProductOrderList----http://203.0.113.1:8401/ApiV2/Interface/"
				+ "GetUserMotorScoreProductOrderList?" + params);
		client.post(AppConfig.URL + "GetUserMotorScoreProductOrderList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<ScoreAddListBean>>() {}.getType();
								ArrayList<ScoreAddListBean> list = gson.fromJson(json.getString("result"), type);
								List<ScoreAddListBean> lists = list;
								// 没有增值产品时隐藏
								if(lists != null && !lists.isEmpty() && lists.get(0)!=null){
									Tools.ImageLoaderShow(activity, list.get(0).getProductLogo(), iv_1);
									tv_1.setText(lists.get(0).getProductName());
									tv_2.setText(lists.get(0).getSupplierName());
									tv_3.setText("增值时间："+lists.get(0).getStartDate());
									tv_4.setText("增值额："+lists.get(0).getTotalScore()+"现金券");
									tv_5.setText("增值周期："+lists.get(0).getDays()+"天");
									tv_6.setText(lists.get(0).getFHence());
									lay_zzlb.setVisibility(View.VISIBLE);
								}else{
									lay_zzlb.setVisibility(View.GONE);
								}
								break;

							default:
								Tools.showToast(json.getString("result"),
										activity);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Tools.showToast("服务器繁忙", activity);
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				});

	}
}
