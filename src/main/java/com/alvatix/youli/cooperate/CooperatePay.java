/*
 * Lets a user pay the fee for a partner application through one of five payment channels,
 * optionally deducting cash coupons from the amount. On every resume it fetches the user's
 * profile, and a successful profile reply then requests the app config that supplies the coupon
 * ratio, so the deduction text depends on both replies arriving in that order. The confirm button
 * either sends an async upgrade request or starts a background thread that posts the application
 * with two image files and hands the reply to the main thread through a handler. Both paths
 * decrypt the reply and pass its result payload to the channel held in payType. The union-pay
 * outcome returns through onActivityResult.
 */
package com.alvatix.youli.cooperate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CooperatePay extends HY_BaseEasyActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tv_balance)
	TextView tv_balance;
	@ViewInject(R.id.tv_coin)
	TextView tv_coin;
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv_rule)
	TextView tv_rule;// 抵扣说明

	@ViewInject(R.id.lay_score)
	LinearLayout lay_score;

	/**
	 * One selection icon per payment row; onClick resets all five before marking the tapped one,
	 * so only one ever shows as selected.
	 */
	@ViewInject(R.id.iv_1)
	ImageView iv_1;
	@ViewInject(R.id.iv_2)
	ImageView iv_2;
	@ViewInject(R.id.iv_4)
	ImageView iv_4;
	@ViewInject(R.id.iv_5)
	ImageView iv_5;
	@ViewInject(R.id.iv_6)
	ImageView iv_6;
	/**
	 * Coupon toggle icon, handled by close() rather than by onClick.
	 */
	@ViewInject(R.id.iv_close)
	ImageView iv_close;// 抵扣选择

	@ViewInject(R.id.lay_bank)
	LinearLayout lay_bank;
	@ViewInject(R.id.lay_zhifubao)
	LinearLayout lay_zhifubao;
	@ViewInject(R.id.lay_wx)
	LinearLayout lay_wx;
	@ViewInject(R.id.lay_share)
	LinearLayout lay_share;
	@ViewInject(R.id.lay_wallet)
	LinearLayout lay_wallet;

	/**
	 * Coupon deduction switch; when true both request paths add isusedeductible=1 and setFee
	 * subtracts the deduction.
	 */
	boolean isOpen = false;
	/**
	 * Starts at 3, so a user who never taps a row is sent down the union-pay branch.
	 */
	int payType = 3;// 1.支付宝 2.微信 3.银联 4.扫码支付 5.账户余额
	String orderid = "", orderno = "";// 子订单id
	String fee = "0.00";
	/**
	 * score is the coupon balance from GetUserInfo and UseScore is ratio times fee from
	 * GetAppConfig; both stay 0 until those replies arrive, so an early toggle shows the full fee.
	 */
	double score = 0.00;
	double scorepaymentratio = 0.00;// 抵扣比例
	double UseScore = 0.00;// 实际抵扣的钱
	boolean isSuccess = false;
	DecimalFormat decimalFormat = new DecimalFormat("0.00");

	int type = 1;// 成为合伙人的类型

	String title = "";

	@Override
	public void HY_initWidgetAction() {
	}

	/**
	 * Only sets inherited fields: the activity reference and the layout id to inflate.
	 */
	public CooperatePay() {
		activity = this;
		HY_R_layout_id = R.layout.activity_cooperate_pay;
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// fee stays the raw intent string; every later calculation parses it with Double.valueOf,
		// so a missing or non-numeric extra makes those calculations throw.
		fee = getIntent().getStringExtra("fee");
		type = getIntent().getIntExtra("type", 1);
		lay_wallet.setOnClickListener(this);
		lay_share.setOnClickListener(this);
		lay_wx.setOnClickListener(this);
		lay_zhifubao.setOnClickListener(this);
		lay_bank.setOnClickListener(this);
		tv_fee.setText("应付金额：￥" + fee);
		title = getIntent().getStringExtra("title");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from an external payment app, so balances and
		// the coupon rule are refreshed each time.
		GetUserInfo();
	}

	@OnClick(R.id.btn_ok)
	void btn_ok(View v) {
		// The tapped view is stored in AppConfig before dispatch; from=1 selects the async upgrade
		// request, any other value posts a new application with image uploads on a background
		// thread.
		AppConfig.view = v;
		if (getIntent().getIntExtra("from", 0) == 1) {
			UpgradeUserPartner();
		} else {
			showLoading();
			MyThreadp myThreadp = new MyThreadp();
			new Thread(myThreadp).start();
		}
	}

	/**
	 * Sends the same fields as MyThreadp, but as one encrypted content parameter, with img and
	 * img2 passed as string values rather than uploaded files.
	 */
	private void UpgradeUserPartner() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", getIntent().getStringExtra("phone"));
		map.put("name", getIntent().getStringExtra("name"));
		map.put("address", getIntent().getStringExtra("address"));
		map.put("partnerclassid", getIntent().getStringExtra("partnerclassid"));
		map.put("invitationcode", getIntent().getStringExtra("invitationcode"));
		map.put("paytype", payType + "");
		map.put("provinceid", getIntent().getStringExtra("provinceid"));
		map.put("cityid", getIntent().getStringExtra("cItyid"));
		map.put("regionid", getIntent().getStringExtra("regionid"));
		map.put("logintoken",
				MySharedPreference.get("userid", "-1", activity));
		map.put("img", getIntent().getStringExtra("img"));
		map.put("img2", getIntent().getStringExtra("img2"));
		if (isOpen)
			map.put("isusedeductible", "1");
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out
				.println("---UpgradeUserPartner----http://203.0.113.1:8401/ApiV2/Interface/UpgradeUserPartner?"
						+ params);
		// Status 0 routes the result to the chosen channel and any other status shows result as a
		// toast; loading is dismissed after either branch and after a parse exception.
		client.post(AppConfig.URL + "UpgradeUserPartner?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject jsonObject = new JSONObject(result);
							System.out.println(">>" + result);
							int status = jsonObject.getInt("status");
							msg = "支付成功，您已是" + title;
							switch (status) {
							case 0:
								switch (payType) {
								case 1:

									String paydata = jsonObject
											.getString("result");
									Tools.app_alipay(paydata, activity, title);
									break;
								case 2:
									// Only this channel writes CooperateType and the success title
									// into AppConfig before handing off to Tools.app_wxpay.
									AppConfig.CooperateType = 1;
									AppConfig.Title = "支付成功，您已是" + title;
									showToast("微信支付开启", activity);
									String wxpaydata = jsonObject
											.getString("result");
									Tools.app_wxpay(wxpaydata, activity);
									break;
								case 3:
									String data = jsonObject.getString("result");
									doStartUnionPayPlugin(activity, data,
											"00");
									break;
								// Channels 4 and 5 launch no external app, so a status 0 reply
								// counts as completed payment and the success dialog appears at
								// once.
								case 4:
									Tools.ShowPayOk(activity, msg);
									break;
								case 5:
									Tools.ShowPayOk(activity, msg);
									break;
								default:
									break;
								}
								break;
							default:
								showToast(jsonObject.getString("result"),
										activity);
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

	@Override
	public void onClick(View v) {

		// Every tap clears all five icons first, which keeps the previous choice from staying
		// highlighted.
		iv_1.setImageResource(R.drawable.icon_pay_unselect);
		iv_2.setImageResource(R.drawable.icon_pay_unselect);
		iv_4.setImageResource(R.drawable.icon_pay_unselect);
		iv_5.setImageResource(R.drawable.icon_pay_unselect);
		iv_6.setImageResource(R.drawable.icon_pay_unselect);

		switch (v.getId()) {
		case R.id.lay_bank:
			iv_1.setImageResource(R.drawable.icon_pay_select);
			payType = 3;
			break;
		case R.id.lay_zhifubao:
			iv_2.setImageResource(R.drawable.icon_pay_select);
			payType = 1;
			break;
		case R.id.lay_wx:
			iv_4.setImageResource(R.drawable.icon_pay_select);
			payType = 2;
			break;
		case R.id.lay_share:
			iv_5.setImageResource(R.drawable.icon_pay_select);
			payType = 4;
			break;
		case R.id.lay_wallet:
			iv_6.setImageResource(R.drawable.icon_pay_select);
			payType = 5;
			break;
		default:
			break;
		}
		// Re-renders the payable amount after the selection changes.
		setFee();
	}

	@OnClick(R.id.iv_close)
	void close(View view) {
		// Flips the deduction and redraws the amount; the flag is read again when the confirm
		// button builds its request.
		isOpen = !isOpen;
		if (isOpen) {
			iv_close.setImageResource(R.drawable.icon_select_open);
		} else {
			iv_close.setImageResource(R.drawable.icon_select_close);
		}
		setFee();
	}

	/**
	 * Example with fee 100.00 and ratio 0.1, so UseScore is 10: a score of 4 takes the first
	 * branch and shows 96.00 through decimalFormat; a score of 20 takes the second and shows the
	 * raw double 90.0. When UseScore reaches the fee, the total is clamped to 0.
	 */
	void setFee() {
		if (payType == 7) {
			isOpen = false;
			iv_close.setImageResource(R.drawable.icon_select_close);
			tv_fee.setText("应付金额：￥" + fee);
		} else {
			if (isOpen) {
				double total = 0.00;
				if (UseScore > score) {
					total = Double.valueOf(fee) - score;
					tv_fee.setText("应付金额：￥" + decimalFormat.format(total));
				} else {
					try {
						if (Double.valueOf(fee) > UseScore) {
							total = Double.valueOf(fee) - UseScore;
						} else {
							total = 0.00;
						}
						tv_fee.setText("应付金额：￥" + total);
					} catch (Exception e) {
					}
				}
			} else {
				tv_fee.setText("应付金额：￥" + fee);
			}
		}
	}

	/**
	 * Runs on the main thread via MyHandlerp, decrypting the body returned by post; the status and
	 * channel dispatch matches UpgradeUserPartner, and loading is dismissed on both the normal and
	 * the exception path.
	 */
	private void jsonDecodep(String jsonString) {
		try {
			System.out.println(">>>>json>>>>" + jsonString);
			String result = AESUtil.decrypt(jsonString.getBytes());
			System.out.println(">>" + result);
			JSONObject jsonObject = new JSONObject(result);
			msg = "支付成功，您已是" + title;
			int code = jsonObject.getInt("status");
			switch (code) {
			case 0:
				switch (payType) {
				case 1:

					String paydata = jsonObject.getString("result");
					Tools.app_alipay(paydata, activity, title);
					break;
				case 2:
					AppConfig.CooperateType = 1;
					AppConfig.Title = "支付成功，您已是" + title;
					showToast("微信支付开启", activity);
					String wxpaydata = jsonObject.getString("result");
					Tools.app_wxpay(wxpaydata, activity);
					break;
				case 3:
					String data = jsonObject.getString("result");
					doStartUnionPayPlugin(activity, data,
							"00");
					break;
				case 4:
					Tools.ShowPayOk(activity, msg);
					break;
				case 5:
					Tools.ShowPayOk(activity, msg);
					break;
				default:
					break;
				}
				break;
			default:
				Tools.showToast(jsonObject.getString("result"), activity);
				break;
			}
			dismissLoading();
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoading();
		}

	}

	/**
	 * Blocking network call, so it runs only from MyThreadp's thread. The encrypted fields travel
	 * in the URL query, while the body carries just the two image files named by the img and img2
	 * extras. It returns an empty string when the response has no entity, and it shuts down the
	 * connection manager because each call builds its own client.
	 */
	private String post(String path) throws Exception {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(path);
		MultipartEntity mpEntity = new MultipartEntity();// 文件传输
		getIntent().getStringExtra("img");
		File file1 = new File(getIntent().getStringExtra("img"));
		ContentBody cbFile1 = new FileBody(file1);
		mpEntity.addPart("img", cbFile1);

		getIntent().getStringExtra("img2");
		File file2 = new File(getIntent().getStringExtra("img2"));
		ContentBody cbFile2 = new FileBody(file2);
		mpEntity.addPart("img2", cbFile2);
		httppost.setEntity(mpEntity);
		HttpResponse response = client.execute(httppost);
		HttpEntity resEntity = response.getEntity();
		String json = "";
		if (resEntity != null) {
			json = EntityUtils.toString(resEntity, "utf-8");
		}
		if (resEntity != null) {
			resEntity.consumeContent();
		}
		client.getConnectionManager().shutdown();
		return json;
	}

	// ----------------------配置-----------------------
	private void GetAppConfig() {
		// Called only from GetUserInfo after score is set, because the rule text below compares
		// against it.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetAppConfig----http://203.0.113.1:8401/ApiV2/Interface/GetAppConfig?"
				+ params);
		client.post(AppConfig.URL + "GetAppConfig?", params,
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
								JSONObject json1 = json
										.getJSONObject("result");
								// The ratio is also kept globally in AppConfig as a string; an
								// unparsable value falls back to 0, which makes UseScore 0.
								AppConfig.scorepaymentratio = json1
										.getString("scorepaymentratio");
								try {
									scorepaymentratio = Double
											.valueOf(AppConfig.scorepaymentratio);
								} catch (Exception e) {
									scorepaymentratio = 0.00;
								}
								// Example: ratio 0.1 and fee 100.00 give UseScore 10 and the rule
								// offers 10.00 coupons for ¥10.00; if score is only 4, the text is
								// rewritten to offer 4.00. tv_fee is not redrawn here and changes
								// on the next toggle or row tap.
								UseScore = scorepaymentratio
										* Double.valueOf(fee);
								tv_rule.setText("可使用"
										+ decimalFormat.format(UseScore)
										+ "现金券抵￥"
										+ decimalFormat.format(UseScore) + "元");
								if (UseScore > score) {
									tv_rule.setText("可使用"
											+ decimalFormat.format(score)
											+ "现金券抵￥"
											+ decimalFormat.format(score) + "元");
								}
								break;

							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙", activity);
					}
				});
	}

	// ----------------------个人资料-----------------------
	private void GetUserInfo() {
		// logintoken is the stored userid preference, defaulting to "-1" when none is saved.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken",
				MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserInfo----http://203.0.113.1:8401/ApiV2/Interface/GetUserInfo?"
				+ params);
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
								tv_coin.setText("我的分享币 : "
										+ jsonObject.getString("gold"));
								tv_balance.setText("账户余额 : "
										+ jsonObject.getString("remainfee"));

								// A missing or non-numeric score throws into the catch, which
								// skips both the lay_score update and the config request.
								score = Double.valueOf(jsonObject
										.getString("score"));

								String mixedpaymentstatus = jsonObject
										.getString("mixedpaymentstatus");
								// The coupon section is hidden unless mixedpaymentstatus is
								// exactly "1".
								lay_score.setVisibility(View.GONE);
								if (mixedpaymentstatus.equals("1"))
									lay_score.setVisibility(View.VISIBLE);

								// Chaining the config request here keeps the ratio from being
								// applied before score is known.
								GetAppConfig();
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

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	/**
	 * Created during field initialisation on the thread that builds the activity, so handleMessage
	 * runs on the main thread and may touch views.
	 */
	private MyHandlerp myHandlerp = new MyHandlerp();

	// 线程
	class MyThreadp implements Runnable {// 定义一个线程，这个线程将执行这个Runnable对象。
		@Override
		public void run() {

			try {
				// Waits one second, then builds the same field map as UpgradeUserPartner,
				// including isusedeductible only while isOpen is true.
				Thread.sleep(1000);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("phone", getIntent().getStringExtra("phone"));
				map.put("name", getIntent().getStringExtra("name"));
				map.put("address", getIntent().getStringExtra("address"));
				map.put("partnerclassid",
						getIntent().getStringExtra("partnerclassid"));
				map.put("invitationcode",
						getIntent().getStringExtra("invitationcode"));
				map.put("paytype", payType + "");
				map.put("provinceid", getIntent().getStringExtra("provinceid"));
				map.put("cityid", getIntent().getStringExtra("cItyid"));
				map.put("regionid", getIntent().getStringExtra("regionid"));
				map.put("logintoken", MySharedPreference.get(
						"userid", "-1", activity));
				if (isOpen)
					map.put("isusedeductible", "1");

				String content = AESUtil.Ase(map);
				String path = AppConfig.URL + "AddUserApplyPartner?content="
						+ content;
				System.out.println(">>" + path);

				// The decrypted-later reply is passed as the message object with what=0, the only
				// code MyHandlerp acts on.
				String jsonString = post(path);
				// Message 是Android系统通用消息结构
				Message m = myHandlerp.obtainMessage(0, jsonString);
				myHandlerp.sendMessage(m); // Handler发送消息
			} catch (Exception e) {
				e.printStackTrace();
				dismissLoading();
			}
		}
	}

	// 发送消息
	class MyHandlerp extends Handler {

		@Override
		// 处理消息
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The object is always the string produced by post, since MyThreadp sends only
				// that.
				String jsonString = (String) msg.obj;
				jsonDecodep(jsonString);
			}
		}
	}

	/**
	 * Shared message text: the reply handlers set it before the success dialog, and
	 * onActivityResult resets it before reading the payment outcome.
	 */
	String msg = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10 is handled; a null intent returns before super is called. A
		// pay_result other than success, fail or cancel leaves msg empty, yet the dialog is still
		// shown.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:

				if (data == null) {
					return;
				}
				msg = "";
				String payResult = data.getExtras().getString("pay_result");
				if (payResult.equalsIgnoreCase("success")) {
					msg = "支付成功，您已是" + title;
				} else if (payResult.equalsIgnoreCase("fail")) {
					msg = "支付失败";
				} else if (payResult.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				}
				Tools.ShowPayOk(activity, msg);
				break;
			}

		}
		// Reached for every other result, so the base class still receives them.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * tn is the result string from the server reply, and callers always pass mode "00". Without
	 * the plugin, a dialog offers to install it: its "确定" button sits in the negative slot and
	 * installs, while "取消" in the positive slot only dismisses. With the plugin, payment starts
	 * from this activity and the return code is only printed.
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		if (!UPPayAssistEx.checkInstalled(activity)) {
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
			int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
			System.out.println(">>>>>>>>>>ret:" + ret);
		}
	}

}
