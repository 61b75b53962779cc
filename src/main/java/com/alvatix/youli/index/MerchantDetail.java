/*
 * Shows one shop's details and lets the user pay it. HY_init reads the shopid extra and calls
 * GetShopDetail, whose response fills both the views and the string fields that the click handlers
 * later copy into bundles. Until that request succeeds, the map and evaluation screens receive the
 * field defaults. btn_ok also chooses its payment screen from mixedpaymentstatus, which stays
 * empty and so leads to ToPayActivity until then.
 */
package com.alvatix.youli.index;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 商家详情：商家信息、地图、评价入口，以及到店买单
 */
public class MerchantDetail extends HY_BaseEasyActivity {
	@ViewInject(R.id.iv_logo)
	ImageView iv_logo;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.rating)
	RatingBar rating;
	@ViewInject(R.id.tv_score)
	TextView tv_score;
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv_address)
	TextView tv_address;
	@ViewInject(R.id.home_tv_phone)
	TextView tv_phone;
	@ViewInject(R.id.home_tv_evaluate)
	TextView tv_evaluate;
	/**
	 * Holds the amount the user types; it is read only when the pay button is pressed.
	 */
	@ViewInject(R.id.home_ed_fee)
	EditText ed_fee;

	/**
	 * Set from the intent in HY_init; if the extra is missing, getStringExtra returns null, and
	 * null is what the request and the bundles then carry.
	 */
	String shopid = "";
	String shopname = "", address = "", latitude = "", longitude = "";
	/**
	 * These defaults reach MerchantEvaluate when a tap comes before the detail request succeeds,
	 * and each count must parse as an int for the total in onSuccess.
	 */
	String grade = "0", goodcount = "0", ordinarycount = "0", badcount = "0";
	// 1 混合支付
	String mixedpaymentstatus = "";

	/**
	 * Sets the inherited fields activity and HY_R_layout_id as soon as the object is built.
	 */
	public MerchantDetail() {
		activity = this;
		HY_R_layout_id = R.layout.home_merchant_detail;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	/**
	 * The detail request is sent only from here, once per HY_init call.
	 */
	@Override
	protected void HY_init() {
		shopid = getIntent().getStringExtra("shopid");
		GetShopDetail();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	/**
	 * 商家详情
	 */
	private void GetShopDetail() {
		// Each showLoading call is paired with a dismissLoading in both callbacks, so every way
		// out of the request clears the spinner.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// requesttime, shopid and logintoken travel inside the content parameter, while
		// versioncode and terminalType are added beside it as separate form fields.
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("shopid", shopid);
		// The stored userid is sent as logintoken, or -1 when nothing is stored.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		// The map goes through AESUtil.Ase, and its result is the only value of content; the
		// response body goes through AESUtil.decrypt before JSON parsing.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		client.post(AppConfig.URL + "GetShopDetail", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							// Any failure from here on jumps to the catch and leaves the views and
							// fields set only up to the failing line. That covers decrypt, JSON
							// parsing, a missing key, or a count that is not an integer. The
							// spinner is still dismissed below.
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							// Status 0 carries a result object; any other status carries a message
							// string under result, which is shown as a toast.
							int status = json.getInt("status");
							switch (status) {
							case 0:
								JSONObject jsonObject = json.getJSONObject("result");
								shopname = jsonObject.getString("shopname");
								address = jsonObject.getString("address");
								latitude = jsonObject.getString("latitude");
								longitude = jsonObject.getString("longitude");
								grade = jsonObject.getString("grade");
								goodcount = jsonObject.getString("goodcount");
								ordinarycount = jsonObject.getString("ordinarycount");
								badcount = jsonObject.getString("badcount");
								mixedpaymentstatus = jsonObject.getString("mixedpaymentstatus");

								Tools.ImageLoaderShow(activity, jsonObject.getString("shopimgurl"), iv_logo);
								tv_name.setText(shopname);
								rating.setRating(Tools.grade(grade));
								tv_score.setText(grade);
								tv_fee.setText("人均：￥" + jsonObject.getString("averagefee"));
								tv_address.setText(address);
								tv_phone.setText(jsonObject.getString("phone"));
								// Example: goodcount 5, ordinarycount 2 and badcount 1 give all =
								// 8, and the label reads 全部评价(8).
								int all = Integer.valueOf(goodcount) + Integer.valueOf(ordinarycount)
										+ Integer.valueOf(badcount);
								tv_evaluate.setText("全部评价(" + all + ")");
								break;
							default:
								showToast(json.getString("result"), activity);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}

	/**
	 * 商家地图
	 */
	@OnClick(R.id.home_lay_address)
	void lay_address(View v) {
		// Passes whatever the last successful detail request stored; before that, all four values
		// are empty strings.
		Bundle bundle = new Bundle();
		bundle.putString("shopname", shopname);
		bundle.putString("address", address);
		bundle.putString("latitude", latitude);
		bundle.putString("longitude", longitude);
		mStartActivity(MerchantMap.class, bundle);
	}

	/**
	 * 商家评价
	 */
	@OnClick(R.id.home_lay_evaluate)
	void lay_evaluate(View v) {
		// grade and the three counts are the strings from the detail response, or "0" each if it
		// has not arrived.
		Bundle bundle = new Bundle();
		bundle.putString("shopid", shopid);
		bundle.putString("grade", grade);
		bundle.putString("goodcount", goodcount);
		bundle.putString("ordinarycount", ordinarycount);
		bundle.putString("badcount", badcount);
		mStartActivity(MerchantEvaluate.class, bundle);
	}

	/**
	 * 买单：输入消费金额后去支付
	 */
	@OnClick(R.id.btn_ok)
	void btn_ok(View v) {
		String fee = ed_fee.getText().toString();
		double value;
		// An empty or non-numeric entry such as "" or "abc" makes Double.valueOf throw, and the
		// prompt to enter an amount is shown.
		try {
			value = Double.valueOf(fee);
		} catch (NumberFormatException e) {
			showToast("请输入消费金额", activity);
			return;
		}
		// An entry such as 0 or 0.00 parses to zero and is refused here.
		if (value == 0) {
			showToast("消费金额不能为0", activity);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("shopid", shopid);
		// fee is passed as the typed text, not the parsed number, so an entry of 12.50 arrives as
		// "12.50".
		bundle.putString("fee", fee);
		// Only the exact string 1 selects ToPayTwo; anything else, including the empty default,
		// goes to ToPayActivity.
		if (mixedpaymentstatus.equals("1")) {// 混合支付
			mStartActivity(ToPayTwo.class, bundle);
		} else {
			mStartActivity(ToPayActivity.class, bundle);
		}
	}
}
