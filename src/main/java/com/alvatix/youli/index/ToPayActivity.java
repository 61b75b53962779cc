/*
 * Shows the payment options for an order, lets the user pick one method and a coupon, and submits
 * the payment to the server. Tapping a method row stores a numeric payType, and the confirm button
 * either pays an existing order or creates one. The server reply is routed by payType to Alipay,
 * WeChat, the UnionPay plugin, an in-app success screen or a QR code popup. The QR path uses the
 * shared fields orderid, orderno, isSuccess, feePopw and myCount: the timer starts status polling,
 * and the handler re-polls until payment succeeds, the popup closes or the timer ends. Balances
 * refresh on every resume, and coupon and payment-app results come back through onActivityResult.
 */
package com.alvatix.youli.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.dialoglib.MyDialog;
import com.alvatix.dialoglib.MyDialogOnClick;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.MineCoupon;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ToPayActivity extends HY_BaseEasyActivity implements View.OnClickListener {
	@ViewInject(R.id.lay_integral)
	LinearLayout lay_integral;
	@ViewInject(R.id.lay_wallet)
	LinearLayout lay_wallet;
	@ViewInject(R.id.lay_share)
	LinearLayout lay_share;
	@ViewInject(R.id.lay_wx)
	LinearLayout lay_wx;
	@ViewInject(R.id.lay_zhifubao)
	LinearLayout lay_zhifubao;
	@ViewInject(R.id.lay_bank)
	LinearLayout lay_bank;
	@ViewInject(R.id.iv_1)// 积分
	ImageView iv_1;
	@ViewInject(R.id.iv_2)
	ImageView iv_2;
	@ViewInject(R.id.iv_3)
	ImageView iv_3;
	@ViewInject(R.id.iv_4)
	ImageView iv_4;
	@ViewInject(R.id.iv_5)
	ImageView iv_5;
	@ViewInject(R.id.iv_6)
	ImageView iv_6;
	@ViewInject(R.id.iv_7)
	ImageView iv_7;
	@ViewInject(R.id.tv_coin)
	TextView tv_coin;
	@ViewInject(R.id.tv_balance)
	TextView tv_balance;
	@ViewInject(R.id.tv_score)
	TextView tv_score;
	@ViewInject(R.id.lay_cash)
	LinearLayout lay_cash;
	@ViewInject(R.id.tv_coupon)
	TextView tv_coupon;
	/**
	 * Selected method code, set in onClick: 1 Alipay, 2 WeChat, 3 UnionPay, 4 share row, 5 wallet
	 * row, 6 cash coupon, 7 QR code. It starts at 1, so confirming before tapping any row takes
	 * the Alipay branch.
	 */
	int payType = 1;
	/**
	 * Filled only from a QR-code reply (payType 7), and then read by GetOrderStatus and by the
	 * popup's order number label.
	 */
	String orderid = "";
	String orderno = "";
	/**
	 * Stop flag for status polling: the handler only re-polls while it is false. It is set true on
	 * a successful status, when the timer finishes and in onDestroy, and reset to false in
	 * initPopw.
	 */
	boolean isSuccess = false;
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// GetOrderStatus posts message 1 after each non-success reply. Re-querying only while
			// the popup is still showing means that closing the popup ends the loop.
			switch (msg.what) {
			case 1: // 订单状态查询
				if (!isSuccess && feePopw.isShowing()) {
					GetOrderStatus();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Countdown for the QR popup. It is replaced on each QR reply, and initPopw cancels the old
	 * one first.
	 */
	MyCount myCount;
	ImageView iv_code;
	PopupWindow feePopw;
	/**
	 * Overwritten in HY_init by the "fee" extra, which is null when the starting intent omits it.
	 */
	String fee = "0.00";
	/**
	 * Empty until a coupon is picked in MineCoupon, and sent as-is with both order requests.
	 */
	String usercouponsid = "";
	String msg = "";

	/**
	 * Hands the base class this instance and the layout resource it should use.
	 */
	public ToPayActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_to_pay;
	}

	// ----父类----

	public void HY_initWidgetAction() {
	}

	public void HY_initLayoutParams() {
	}

	/**
	 * Reads the amount, makes this activity the click listener of all seven method rows, then
	 * loads the coupon count.
	 */
	protected void HY_init() {
		fee = getIntent().getStringExtra("fee");
		lay_integral.setOnClickListener(this);
		lay_wallet.setOnClickListener(this);
		lay_share.setOnClickListener(this);
		lay_wx.setOnClickListener(this);
		lay_zhifubao.setOnClickListener(this);
		lay_cash.setOnClickListener(this);
		lay_bank.setOnClickListener(this);
		GetUserCoupons();
	}

	protected void HY_activity_refresh(Map<String, String> value) {
	}

	protected void HY_activity_return(Map<String, String> value) {
	}

	/**
	 * Runs on every return to the screen, so the balances shown reflect payments made in other
	 * apps or screens.
	 */
	public void onResume() {
		super.onResume();
		GetUserInfo();
	}

	// ----自定义----
	private void GetUserCoupons() {
		// Every request here has the same shape. The fields go into a map, the map is
		// AES-encrypted into "content", and versioncode and terminalType "2" are sent unencrypted.
		// The stored userid (default "-1") is sent as logintoken. This call asks for page 1 with
		// couponsstatus "2".
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", "1");
		map.put("couponsstatus", "2");
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserCoupons----"
				+ ("http://203.0.113.32:8401/ApiV2/Interface/GetUserCoupons?") + params);
		client.post(AppConfig.URL + "GetUserCoupons?", params,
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
								// lay_coup compares against this exact no-coupon text, so the two
								// strings must stay identical. Example: totalcount "3" reports
								// that 3 coupons are usable.
								if (json.getString("totalcount").equals("0")) {
									tv_coupon.setText("无可用优惠券");
								} else {
									tv_coupon
											.setText("您有"
													+ json.getString("totalcount")
													+ "张优惠券可用");
								}
								break;

							default:
								showToast(json.getString("result"), activity);
								break;
							}
						} catch (Exception e) {
							// Decrypt or JSON errors land here and are only printed.
							// dismissLoading below still runs because it sits after the try.
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}

	private void GetUserInfo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserInfo----"
				+ ("http://203.0.113.32:8401/ApiV2/Interface/GetUserInfo?") + params);
		client.post(AppConfig.URL + "GetUserInfo?", params,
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
								JSONObject jsonObject = json
										.getJSONObject("result");
								// Compares as floats. For example, score "5.00" against fee
								// "12.50" gives 5.0 < 12.5, so the insufficient label replaces the
								// amount. A null or non-numeric fee throws here, and the catch
								// leaves all three labels unchanged.
								if (Float.valueOf(jsonObject
										.getString("score")) < Float
										.valueOf(fee)) {
									tv_score.setText("现金券不足");
								} else {
									tv_score.setText("我的现金券: "
											+ jsonObject.getString("score"));
								}

								tv_coin.setText("我的分享币 : "
										+ jsonObject.getString("gold"));
								tv_balance.setText("账户余额 : "
										+ jsonObject.getString("remainfee"));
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}

	@OnClick(R.id.lay_coup)
	void lay_coup(View v) {
		// Opens the coupon picker only when coupons were reported. The picker returns with request
		// code 2, which onActivityResult handles.
		if (!tv_coupon.getText().toString().equals("无可用优惠券")) {
			Bundle bundle = new Bundle();
			bundle.putInt("from", 1);
			bundle.putString("fee", fee);
			mStartActivityForResult(MineCoupon.class, 2, bundle);
		}
	}

	@OnClick(R.id.btn_ok)
	void btn_ok(View v) {
		// Stores the pressed view in a shared static before any request starts.
		AppConfig.view = v;
		// from 1 means an order already exists and its "orderid" extra is paid. Any other value
		// creates a new order from fee and the "shopid" extra.
		final int from = getIntent().getIntExtra("from", 0);
		// Cash-coupon payments first show the per-merchant daily limit rule and proceed only on
		// confirm. Cancel does nothing.
		if (payType == 6) {
			new MyDialog(activity, -1, "现金券使用规则",
					"每家商户每天只接受三次现金券支付", null, "确定", "取消", 18, 16,
					"#333333", "#666666", "#666666", "#666666",
					new MyDialogOnClick() {
						public void sureOnClick(View v) {
							if (from == 1) {
								PayUserOrder(v);
							} else {
								AddUserOrder(v);
							}

						}

						public void cancleOnClick(View v) {
						}
					}).show();
		} else {
			if (from == 1) {
				PayUserOrder(v);
			} else {
				AddUserOrder(v);
			}
		}

	}

	private void PayUserOrder(final View v) {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		// payType is read again in onSuccess, so changing the selected row while the request runs
		// changes how the reply is handled.
		map.put("paytype", payType + "");
		map.put("orderid", getIntent().getStringExtra("orderid"));
		map.put("usercouponsid", usercouponsid);
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---PayUserOrder----"
				+ ("http://203.0.113.32:8401/ApiV2/Interface/PayUserOrder?") + params);
		client.post(AppConfig.URL + "PayUserOrder?", params,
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
								// The server's result is read per method: a payment string for
								// Alipay and WeChat, a transaction number for UnionPay, and a JSON
								// object in string form for QR. For 4 to 6 the result is unused
								// and the success screen opens at once.
								switch (payType) {
								case 1:// 支付宝支付
									String paydata = json.getString("result");
									Tools.app_alipay(paydata, activity,0);
									break;
								case 2:// 微信支付
									showToast("微信支付开启", activity);
									String wxpaydata = json.getString("result");
									Tools.app_wxpay(wxpaydata, activity);

									break;
								case 3:// 银联支付
									doStartUnionPayPlugin(activity, json.getString("result"), "00");
									break;
								case 4:
									Tools.ShowPayOk(activity, "支付成功", 1);
									break;
								case 5:
									Tools.ShowPayOk(activity, "支付成功", 1);
									break;
								case 6:
									Tools.ShowPayOk(activity, "支付成功", 1);
									break;
								case 7:// 二维码支付
									String aa = json.getString("result");
									JSONObject json2 = new JSONObject(aa);
									// orderid and orderno must be stored before initPopw, which
									// writes orderno into the popup. They must also precede the
									// timer, whose constructor already polls with orderid.
									orderid = json2.getString("orderid");
									orderno = json2.getString("orderno");
									initPopw();
									Tools.ImageLoaderShow(activity,
											json2.getString("qrcode"), iv_code);
									// The popup is shown before the timer is created because the
									// first poll's retry checks feePopw.isShowing(). Showing the
									// popup later would end the loop after one query.
									feePopw.showAtLocation(v, Gravity.CENTER, 0,
											0);
									// 60 * 500 = 30000 ms gives a 30 second window with 1 second
									// ticks. Constructing the timer already sends the first status
									// query.
									myCount = new MyCount(60 * 500, 1000);
									myCount.start();
									break;
								default:
									break;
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
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}

	private void AddUserOrder(final View v) {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		map.put("paytype", payType + "");
		// fee + "" turns a null fee into the text "null" instead of throwing.
		map.put("fee", fee + "");
		map.put("shopid", getIntent().getStringExtra("shopid"));
		map.put("usercouponsid", usercouponsid);
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---AddUserOrder----"
				+ ("http://203.0.113.32:8401/ApiV2/Interface/AddUserOrder?") + params);
		client.post(AppConfig.URL + "AddUserOrder?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							final String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								// Same dispatch as in PayUserOrder, including the ordering needed
								// on the QR path.
								switch (payType) {
								case 1:// 支付宝支付
									String paydata = json.getString("result");
									Tools.app_alipay(paydata, activity,0);
									break;
								case 2:// 微信支付
									AppConfig.view=v;
									showToast("微信支付开启", activity);
									String wxpaydata = json.getString("result");
									Tools.app_wxpay(wxpaydata, activity);
									break;
								case 3:// 银联支付
									doStartUnionPayPlugin(activity, json.getString("result"), "00");
									break;
								case 4:
									Tools.ShowPayOk(activity, "支付成功", 1);
									break;
								case 5:
									Tools.ShowPayOk(activity, "支付成功", 1);
									break;
								case 6:
									Tools.ShowPayOk(activity, "支付成功", 1);
									break;
								case 7:// 二维码支付
									String aa = json.getString("result");
									JSONObject json2 = new JSONObject(aa);
									orderid = json2.getString("orderid");
									orderno = json2.getString("orderno");
									initPopw();
									Tools.ImageLoaderShow(activity,
											json2.getString("qrcode"), iv_code);
									feePopw.showAtLocation(v, Gravity.CENTER, 0,
											0);
									myCount = new MyCount(60 * 500, 1000);
									myCount.start();
									break;
								default:
									break;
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
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}

	/**
	 * Runs before each QR display. It cancels the previous countdown and clears isSuccess so
	 * polling can start again, then builds a fresh full-screen popup around a new iv_code.
	 */
	private void initPopw() {
		if (myCount != null) {
			myCount.cancel();
		}
		isSuccess = false;
		View view = LayoutInflater.from(activity).inflate(
				R.layout.popw_cash_pay, null);
		iv_code = (ImageView) view.findViewById(R.id.iv_code);
		view.findViewById(R.id.iv_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing stops polling because the handler checks isShowing.
						// Cancelling the timer keeps onFinish from running later.
						feePopw.dismiss();
						myCount.cancel();
					}
				});
		TextView tv_orderno = (TextView) view.findViewById(R.id.tv_orderno);
		tv_orderno.setText("订单号：" + orderno);
		feePopw = new PopupWindow(view, Tools.getScreenWidth(activity),
				Tools.getScreenHeight(activity));
		// A background drawable is set so that outside touches and back presses can dismiss the
		// focusable popup on older Android versions.
		feePopw.setBackgroundDrawable(new BitmapDrawable());
		feePopw.setFocusable(true);
		feePopw.setOutsideTouchable(true);
	}

	@OnClick(R.id.iv_note)
	void iv_note(View v) {

	}

	@Override
	public void onClick(View v) {
		// All ticks are hidden first so that exactly one stays visible after the switch. An
		// unmatched id leaves none visible and payType unchanged.
		iv_1.setVisibility(View.GONE);
		iv_2.setVisibility(View.GONE);
		iv_3.setVisibility(View.GONE);
		iv_4.setVisibility(View.GONE);
		iv_5.setVisibility(View.GONE);
		iv_6.setVisibility(View.GONE);
		iv_7.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.lay_integral:// 现金券
			iv_1.setVisibility(View.VISIBLE);
			payType = 6;
			break;

		case R.id.lay_wallet:
			iv_2.setVisibility(View.VISIBLE);
			payType = 5;
			break;

		case R.id.lay_share:
			iv_3.setVisibility(View.VISIBLE);
			payType = 4;
			break;

		case R.id.lay_wx:
			iv_4.setVisibility(View.VISIBLE);
			payType = 2;
			break;

		case R.id.lay_zhifubao:
			iv_5.setVisibility(View.VISIBLE);
			payType = 1;
			break;

		case R.id.lay_cash:
			iv_6.setVisibility(View.VISIBLE);
			payType = 7;
			break;
		case R.id.lay_bank:// 银联支付
			iv_7.setVisibility(View.VISIBLE);
			payType = 3;
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results are handled here; every result still reaches the superclass
		// below.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				// The coupon picker returns the coupon id and its face value. The id is sent with
				// the next order request.
				usercouponsid = data.getStringExtra("id");
				tv_coupon.setText("已选择" + data.getStringExtra("fee") + "元优惠券");
			} else if (requestCode == 10) { // 银联
				if (data == null) {
					return;
				}
				msg = "";
				String str = data.getExtras().getString("pay_result");
				// A pay_result other than the three known values leaves msg empty, and the result
				// screen is still shown with that empty text.
				if (str.equalsIgnoreCase("success")) {
					msg = "支付成功！";
				} else if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				}
				Tools.ShowPayOk(activity, msg, 0);
			}else {
				// Any other OK result closes this screen and passes RESULT_OK back to the caller.
				Intent intent = new Intent();

				activity.setResult(RESULT_OK, intent);
				activity.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void doStartUnionPayPlugin(final Activity activity, String tn,
			String mode) {
		// Without the UnionPay plugin, the user is offered an install instead. The install action
		// sits on the negative button, labelled as confirm, and no payment starts in either case.
		boolean isInstalled = UPPayAssistEx.checkInstalled(activity);
		if (!isInstalled) {
			// 提示安装
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx.installUPPayPlugin(activity);
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			// 控件已安装，转去支付
			int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
			// The return code of startPay is only logged. The outcome is expected in
			// onActivityResult, whose request-code-10 branch reads pay_result.
			System.out.println(">>>>>>>>>>ret:" + ret);
		}
	}

	/**
	 * Bounds the QR wait. Creating it fires the first status query, ticks do nothing, and
	 * finishing closes the popup and sets isSuccess so that pending re-polls stop.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

			GetOrderStatus();
		}

		@Override
		public void onFinish() {
			feePopw.dismiss();
			isSuccess = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Marks polling as finished and drops queued messages so that no status query starts after
		// destruction. The popup and timer are closed only when they exist.
		isSuccess = true;
		handle.removeCallbacksAndMessages(null);
		if (feePopw != null) {
			feePopw.dismiss();
		}
		if (myCount != null) {
			myCount.cancel();
		}
	}

	/**
	 * Polls the QR order by orderid alone, without logintoken. Status 0 ends everything: the flag
	 * is set, the timer cancelled, the popup closed and a success toast shown. Any other status
	 * queues message 1 with no delay, so the next query follows as soon as the handler runs.
	 */
	private void GetOrderStatus() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderid",orderid);
		map.put("requesttime", DateUtils.getCurrentDate());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetOrderStatus----"
				+ ("http://203.0.113.32:8401/ApiV2/Interface/GetOrderStatus?") + params);
		client.post(AppConfig.URL + "GetOrderStatus?", params,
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
								isSuccess = true;
								if (myCount != null) {
									myCount.cancel();
								}
								feePopw.dismiss();
								showToast("支付成功", activity);
								break;

							default:
								handle.sendEmptyMessage(1);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network failure queues no further message, so polling stops here until
						// the next timer starts. A decrypt or parse error in onSuccess stops it
						// the same way.
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}
}
