/*
 * Runs a checkout screen where the user picks one of six payment rows, may turn a deduction on,
 * and submits the order to one of three server endpoints chosen by the "from" intent extra. On
 * resume it fetches account info and then the deduction ratio, which fill score and UseScore;
 * setFee uses these to recompute the shown amount whenever the toggle or the payment row changes.
 * A successful submit passes the server "result" to the branch chosen by payType: an external pay
 * call, the UnionPay plugin, a success dialog, or a QR popup for cash. The cash popup starts a
 * 30-second MyCount and a polling loop through handle and GetOrderStatus. The loop ends on server
 * success, when the timer finishes, or when the activity is destroyed.
 */
package com.alvatix.youli.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ToPayTwo extends HY_BaseEasyActivity implements View.OnClickListener{

	@ViewInject(R.id.lay_wallet)
	LinearLayout lay_wallet;
	@ViewInject(R.id.lay_share)
	LinearLayout lay_share;
	@ViewInject(R.id.lay_wx)
	LinearLayout lay_wx;
	@ViewInject(R.id.lay_zhifubao)
	LinearLayout lay_zhifubao;
	@ViewInject(R.id.lay_cash)
	LinearLayout lay_cash;
	@ViewInject(R.id.lay_bank)
	LinearLayout lay_bank;
	@ViewInject(R.id.lay_score)
	LinearLayout lay_score;
	@ViewInject(R.id.iv_close)
	ImageView iv_close;
	@ViewInject(R.id.iv_6)
	ImageView iv_6;
	@ViewInject(R.id.iv_5)
	ImageView iv_5;
	@ViewInject(R.id.iv_4)
	ImageView iv_4;
	@ViewInject(R.id.iv_3)
	ImageView iv_3;
	@ViewInject(R.id.iv_2)
	ImageView iv_2;
	@ViewInject(R.id.iv_1)
	ImageView iv_1;
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv_coin)
	TextView tv_coin;
	@ViewInject(R.id.tv_balance)
	TextView tv_balance;
	@ViewInject(R.id.tv_rule)
	TextView tv_rule;
	
	/**
	 * Created anew by initPopw for every cash response; the handler, GetOrderStatus and MyCount
	 * all dereference it, so they may only run after initPopw.
	 */
	PopupWindow feePopw;
	/**
	 * Belongs to the current feePopw and receives the QR image loaded from the cash response.
	 */
	ImageView iv_code;
	/**
	 * Whether the deduction toggle is on; setFee forces it off when payType is 7, and the order
	 * requests send it as isuseintegral or isusedeductible.
	 */
	boolean isOpen = false;
	/**
	 * Takes the values 1 to 7 set in onClick and sent as paytype; the same number picks the branch
	 * in each response handler, e.g. 7 for the cash QR popup and 3 for the UnionPay plugin.
	 */
	int payType = 1;       //1:支付宝   2：微信
	/**
	 * orderid and orderno are filled from the cash response before initPopw runs, so the popup
	 * shows orderno and GetOrderStatus polls with orderid.
	 */
	String orderid = "";
	String orderno = "";
	/**
	 * Replaced in HY_init by the "fee" extra, which must parse as a double because HY_init and
	 * setFee call Double.valueOf on it.
	 */
	String fee = "0.00";
	/**
	 * The user's deductible balance from GetUserInfo: onlinescore when from is 2, otherwise score.
	 */
	double score = 0;
	double scorepaymentratio = 0;
	/**
	 * scorepaymentratio times fee, computed in GetAppConfig; a ratio of 0.1 with fee 100 gives 10.
	 */
	double UseScore = 0;
	/**
	 * Guards the polling loop: handle only calls GetOrderStatus while this is false. Success,
	 * MyCount.onFinish and onDestroy set it true, and initPopw resets it for each new popup.
	 */
	boolean isSuccess = false;
	//格式化
	DecimalFormat decimalFormat=new DecimalFormat("0.00");
	//来源
	int from = 0;
	/**
	 * Stores the activity reference and the layout resource id in fields inherited from
	 * HY_BaseEasyActivity.
	 */
	public ToPayTwo() {
		activity = this;
		HY_R_layout_id = R.layout.activity_to_pay_two;
	}
	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		fee = getIntent().getStringExtra("fee");
		
		lay_wallet.setOnClickListener(this);
		lay_share.setOnClickListener(this);
		lay_wx.setOnClickListener(this);
		lay_zhifubao.setOnClickListener(this);
		lay_cash.setOnClickListener(this);
		lay_bank.setOnClickListener(this);
		// Shows the full fee to two decimals before any deduction is known, e.g. "12.5" becomes
		// 12.50.
		tv_fee.setText("应付金额：￥"+decimalFormat.format(Double.valueOf(fee)));
		
		from = getIntent().getIntExtra("from", 0);
		// Mall payments (from 2) hide the cash and share-coin rows, so payType 7 and 4 cannot be
		// picked there.
		if(from==2){
			lay_cash.setVisibility(View.GONE);
			lay_share.setVisibility(View.GONE);
		}
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, not only the first, so coming back from an external payment screen
		// refreshes the balances, score and deduction rule.
		GetUserInfo();//账户信息
	}
	
	@OnClick(R.id.iv_close)
	void close(View view){
		// Flipping the toggle changes the icon and then the shown amount; with payType 7, setFee
		// turns it straight back off.
		isOpen = !isOpen;
		if(isOpen){
			iv_close.setImageResource(R.drawable.icon_select_open);
		}
		else {
			iv_close.setImageResource(R.drawable.icon_select_close);
		}
		setFee();
	}
	/**
	 * 确定付款
	 * @param v
	 */
	@OnClick(R.id.btn_ok)
	void btn_ok(View v){
		// Stores the button view in AppConfig.view before dispatching; AddUserOrder sets it again
		// in its payType 2 branch.
		AppConfig.view = v;
		// from 1 pays an existing order by orderid, from 2 pays a mall order by orderid, and any
		// other value creates an order from fee and shopid.
		if(from==1){
			PayUserOrder(v);
		}
		else if(from==2){
			UserPayMallProductOrder(v);
		}
		else {
			AddUserOrder(v);
		}
	}
	
	/**
	 * 商城下单后支付
	 * @param v
	 */
	private void UserPayMallProductOrder(final View v){
		// Every path of the response handler dismisses this loading view, including parse errors
		// caught below.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params  = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		// The stored userid, or "-1" when none is saved, is sent as logintoken.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		map.put("paytype", payType+"");
		map.put("orderid", getIntent().getStringExtra("orderid"));
		// Unlike PayUserOrder and AddUserOrder, this endpoint always gets the flag, named
		// isuseintegral, as 0 or 1.
		if(isOpen)
			map.put("isuseintegral", "1");
		else 
			map.put("isuseintegral", "0");
		
		// The whole map goes through AESUtil.Ase into the single content parameter; versioncode
		// and terminalType are added as separate parameters.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---UserPayMallProductOrder----http://203.0.113.10:8401/ApiV2/Interface/UserPayMallProductOrder?"+params);
		client.post(AppConfig.URL + "UserPayMallProductOrder?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded with AESUtil.decrypt before JSON parsing; a failure here
					// or in any later getString goes to the catch and is only printed.
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>"+result);
					int status = json.getInt("status");
					// Status 0 means the request was accepted and result carries the data for the
					// chosen payType; any other status shows result as the message.
					switch (status) {
					case 0:        //操作成功
						switch (payType) {
						case 1://支付宝
							String paydata = json.getString("result");
							Tools.app_alipay(paydata, activity,0);
							break;
						case 2://微信
							ToPayTwo.showToast("微信支付开启", activity);
							String wxpaydata = json.getString("result");
							Tools.app_wxpay(wxpaydata, activity);
							break;
						case 3://银联支付
							// The result string is passed to the UnionPay plugin as the
							// transaction number, with mode "00".
							doStartUnionPayPlugin(activity, json.getString("result"), "00");
							break;
						case 4://分享币
							// payTypes 4, 5 and 6 have no client payment step; status 0 alone
							// shows the success dialog.
							Tools.ShowPayOk(activity,"支付成功",1);
							break;
						case 5://账户余额
							Tools.ShowPayOk(activity,"支付成功",1);
							break;
						case 6://抵扣劵
							Tools.ShowPayOk(activity,"支付成功",1);
							break;
						case 7://现金支付
							//{"orderid":"订单ID","orderno":"订单号","qrcode":"二维码地址"}
							String aa = json.getString("result");
							JSONObject json2 = new JSONObject(aa);
							// Both ids must be stored before initPopw, which writes orderno into
							// the popup, and before polling, which reads orderid.
							orderid = json2.getString("orderid");
							orderno = json2.getString("orderno");
							initPopw();
							Tools.ImageLoaderShow(activity, json2.getString("qrcode"), iv_code);
							feePopw.showAtLocation(v, Gravity.CENTER, 0, 0);
							// Starts a 30-second countdown with one-second ticks; building MyCount
							// already sends the first GetOrderStatus, and each non-success reply
							// queues another.
							myCount = new MyCount(30*1000, 1*1000);
							myCount.start();
							break;
						default:
							break;
						}
						break;
					default:
						ToPayTwo.showToast(json.getString("result"), activity);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after both normal handling and caught exceptions, so the loading view does
				// not stay up after a reply.
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToPayTwo.showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
	
	/**
	 * 从订单列表支付
	 * @param v
	 */
	private void PayUserOrder(final View v){
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params  = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		map.put("paytype", payType+"");
		map.put("orderid", getIntent().getStringExtra("orderid"));
		// Here the flag is named isusedeductible and is only sent when the toggle is on; otherwise
		// the key is absent.
		if(isOpen)
			map.put("isusedeductible", "1");
		
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---PayUserOrder----http://203.0.113.10:8401/ApiV2/Interface/PayUserOrder?"+params);
		// Reply handling follows UserPayMallProductOrder branch for branch.
		client.post(AppConfig.URL + "PayUserOrder?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>"+result);
					int status = json.getInt("status");
					switch (status) {
					case 0:        //操作成功
						switch (payType) {
						case 1://支付宝
							String paydata = json.getString("result");
							Tools.app_alipay(paydata, activity,0);
							break;
						case 2://微信
							ToPayTwo.showToast("微信支付开启", activity);
							String wxpaydata = json.getString("result");
							Tools.app_wxpay(wxpaydata, activity);
							break;
						case 3://银联支付
							doStartUnionPayPlugin(activity, json.getString("result"), "00");
							break;
						case 4://分享币
							Tools.ShowPayOk(activity,"支付成功",1);
							break;
						case 5://账户余额
							Tools.ShowPayOk(activity,"支付成功",1);
							break;
						case 6://抵扣劵
							Tools.ShowPayOk(activity,"支付成功",1);
							break;
						case 7://现金支付
							//{"orderid":"订单ID","orderno":"订单号","qrcode":"二维码地址"}
							String aa = json.getString("result");
							JSONObject json2 = new JSONObject(aa);
							orderid = json2.getString("orderid");
							orderno = json2.getString("orderno");
							initPopw();
							Tools.ImageLoaderShow(activity, json2.getString("qrcode"), iv_code);
							feePopw.showAtLocation(v, Gravity.CENTER, 0, 0);
							myCount = new MyCount(30*1000, 1*1000);
							myCount.start();
							break;
						default:
							break;
						}
						break;
					default:
						ToPayTwo.showToast(json.getString("result"), activity);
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
				ToPayTwo.showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
	/**
	 * 拍家乡下单支付
	 * @param v
	 */
	private void AddUserOrder(final View v){
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params  = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		map.put("paytype", payType+"");
		// Creates the order from the raw fee string and the shopid extra instead of an orderid.
		map.put("fee", fee+"");
		map.put("shopid", getIntent().getStringExtra("shopid"));
		if(isOpen)
			map.put("isusedeductible", "1");
		
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---AddUserOrder----http://203.0.113.10:8401/ApiV2/Interface/AddUserOrder?"+params);
		client.post(AppConfig.URL + "AddUserOrder?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>"+result);
					int status = json.getInt("status");
					switch (status) {
					case 0:        //操作成功
						switch (payType) {
						case 1://支付宝
							String paydata = json.getString("result");
							Tools.app_alipay(paydata, activity,0);
							break;
						case 2://微信
							// Repeats the AppConfig.view assignment btn_ok already made, just
							// before the pay call.
							AppConfig.view = v;
							ToPayTwo.showToast("微信支付开启", activity);
							String wxpaydata = json.getString("result");
							Tools.app_wxpay(wxpaydata, activity);
							break;
						case 3://银联支付
							doStartUnionPayPlugin(activity, json.getString("result"), "00");
							break;
						case 4://分享币
							Tools.ShowPayOk(activity,"支付成功",1);
							break;
						case 5://账户余额
							Tools.ShowPayOk(activity,"支付成功",1);
							break;
						case 6://抵扣劵
							Tools.ShowPayOk(activity,"支付成功",1);
							break;
						case 7://现金支付
							//{"orderid":"订单ID","orderno":"订单号","qrcode":"二维码地址"}
							String aa = json.getString("result");
							JSONObject json2 = new JSONObject(aa);
							orderid = json2.getString("orderid");
							orderno = json2.getString("orderno");
							initPopw();
							Tools.ImageLoaderShow(activity, json2.getString("qrcode"), iv_code);
							feePopw.showAtLocation(v, Gravity.CENTER, 0, 0);
							myCount = new MyCount(30*1000, 1*1000);
							myCount.start();
							break;
						default:
							break;
						}
						break;
					default:
						ToPayTwo.showToast(json.getString("result"), activity);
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
				ToPayTwo.showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
	
	private void initPopw() {
		// Cancels any earlier countdown so its onFinish cannot close or flag the new popup.
		if(myCount!=null)
			myCount.cancel();
		// Resetting the flag lets polling run again for the new order.
		isSuccess = false;
		View view = LayoutInflater.from(activity)
				.inflate(R.layout.popw_cash_pay, null);
		iv_code = (ImageView) view
				.findViewById(R.id.iv_code);
		view.findViewById(R.id.iv_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing the popup stops polling, since handle checks feePopw.isShowing;
						// cancelling the timer keeps onFinish from firing later.
						feePopw.dismiss();
						myCount.cancel();
					}
				});
		TextView tv_orderno = (TextView)view.findViewById(R.id.tv_orderno);
		tv_orderno.setText(
				"订单号："+orderno);
		
		// The popup fills the screen; the empty BitmapDrawable background together with focusable
		// and outside-touchable settings lets outside touches and back dismiss it.
		feePopw = new PopupWindow(view,
				Tools.getScreenWidth(activity), Tools.getScreenHeight(activity));
		feePopw.setBackgroundDrawable(new BitmapDrawable());
		feePopw.setFocusable(true);
		feePopw.setOutsideTouchable(true);
	}
	@Override
	public void onClick(View v) {
		// All six icons are cleared first so only one shows as selected; an unknown view id leaves
		// none selected and payType unchanged.
		iv_1.setImageResource(R.drawable.icon_pay_unselect);
		iv_2.setImageResource(R.drawable.icon_pay_unselect);
		iv_3.setImageResource(R.drawable.icon_pay_unselect);
		iv_4.setImageResource(R.drawable.icon_pay_unselect);
		iv_5.setImageResource(R.drawable.icon_pay_unselect);
		iv_6.setImageResource(R.drawable.icon_pay_unselect);

		// Icons do not follow row order: wallet uses iv_6 with payType 5, share iv_5 with 4, wx
		// iv_4 with 2, zhifubao iv_2 with 1, cash iv_3 with 7, bank iv_1 with 3.
		switch (v.getId()) {
		case R.id.lay_wallet:    //账户余额
			iv_6.setImageResource(R.drawable.icon_pay_select);
			payType = 5;
			break;
		case R.id.lay_share:   //分享币
			iv_5.setImageResource(R.drawable.icon_pay_select);
			payType = 4;
			break;
		case R.id.lay_wx:    //微信
			iv_4.setImageResource(R.drawable.icon_pay_select);
			payType = 2;
			break;
		case R.id.lay_zhifubao:    //支付宝
			iv_2.setImageResource(R.drawable.icon_pay_select);
			payType = 1;
			break;
		case R.id.lay_cash:   //现金支付
			iv_3.setImageResource(R.drawable.icon_pay_select);
			payType = 7;
			break;
		case R.id.lay_bank:   //银联支付
			iv_1.setImageResource(R.drawable.icon_pay_select);
			payType = 3;
			break;
		default:
			break;
		}
		// Recomputes the amount for the new payType; picking cash drops any deduction.
		setFee();
	}
	
	void setFee(){
		// Cash never takes a deduction: the toggle is reset and the full fee is shown.
		if(payType == 7){
			isOpen = false;
			iv_close.setImageResource(R.drawable.icon_select_close);
			tv_fee.setText("应付金额：￥"+decimalFormat.format(Double.valueOf(fee)));
		}
		else if(isOpen){
			// When UseScore exceeds score, the deduction is capped at score; fee 100, UseScore 10
			// and score 4 show 96.00.
			if(UseScore>score){//分享币大于账户余额
				double total =(Double.valueOf(fee)-score) ;
				tv_fee.setText("应付金额：￥"+decimalFormat.format(total));
			}
			else{//账户余额大于分享币
				try {
					double total =0;
					// Otherwise UseScore is subtracted, with a floor of zero: fee 100, UseScore 10
					// and score 20 show 90.00, while fee 5 with UseScore 10 shows 0.00.
					if(Double.valueOf(fee)>UseScore){
						total = (Double.valueOf(fee)-UseScore) ; 
					}
					tv_fee.setText("应付金额：￥"+decimalFormat.format(total));
				} catch (Exception e) {
				}
				
			}
		}
		else {
			tv_fee.setText("应付金额：￥"+decimalFormat.format(Double.valueOf(fee)));
		}
	}
	/**
	 * 获取抵现劵金额
	 */
	private void GetAppConfig(){
		// Sends only the request time, with no logintoken; only status 0 changes any state.
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params  = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetAppConfig----http://203.0.113.10:8401/ApiV2/Interface/GetAppConfig?"+params);
		client.post(AppConfig.URL + "GetAppConfig?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>"+result);
					int status = json.getInt("status");
					switch (status) {
					case 0:        //操作成功
						JSONObject jsonObject  = json.getJSONObject("result");
						// The raw ratio string is also kept in AppConfig.scorepaymentratio; an
						// unparsable value falls back to ratio 0, which gives UseScore 0.
						AppConfig.scorepaymentratio = jsonObject.getString("scorepaymentratio");
						try {
							scorepaymentratio = Double.valueOf(AppConfig.scorepaymentratio);
						} catch (Exception e) {
							scorepaymentratio = 0;
						}
						//分享币支付
						UseScore = scorepaymentratio*Double.valueOf(fee);
						tv_rule.setText("可使用"+decimalFormat.format(UseScore)+"现金券抵￥"+decimalFormat.format(UseScore)+"元");
						// The rule text caps the amount at score, matching setFee: UseScore 10
						// with score 4 shows 4.00.
						if(UseScore>score){//分享币大于账户余额
							tv_rule.setText("可使用"+decimalFormat.format(score)+"现金券抵￥"+decimalFormat.format(score)+"元");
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
				// This request shows and dismisses no loading view of its own.
				ToPayTwo.showToast("服务器繁忙", activity);
			}
		});
		
	}
	
	/**
	 * Set by GetUserInfo; only the value "1" makes lay_score visible.
	 */
	String mixedpaymentstatus = "";
	
	
	/**
	 * 用户账户信息
	 */
	private void GetUserInfo(){
		showLoading();
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params  = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserInfo----http://203.0.113.10:8401/ApiV2/Interface/GetUserInfo?"+params);
		client.post(AppConfig.URL + "GetUserInfo?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>"+result);
					int status = json.getInt("status");
					switch (status) {
					case 0:        //操作成功
						JSONObject jsonObject  = json.getJSONObject("result");
						mixedpaymentstatus = jsonObject.getString("mixedpaymentstatus");
						// The row is hidden first so it stays hidden for any value but "1",
						// including on later resumes.
						lay_score.setVisibility(View.GONE);
						if(mixedpaymentstatus.equals("1")){//开启混合支付
							lay_score.setVisibility(View.VISIBLE);
						}
						tv_coin.setText("我的分享币 : "+jsonObject.getString("gold"));
						tv_balance.setText("账户余额 : "+jsonObject.getString("remainfee"));
						// Mall payments (from 2) deduct against onlinescore and all others against
						// score; a non-numeric value throws and skips GetAppConfig.
						if(from==2){
							score = Double.valueOf(jsonObject.getString("onlinescore"));
						}
						else {
							score = Double.valueOf(jsonObject.getString("score"));
						}
						// Chained here so the ratio fetch always sees the fresh score.
						GetAppConfig();
						break;
					default:
						ToPayTwo.showToast(json.getString("result"), activity);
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
				ToPayTwo.showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
	/**
	 * 银联,支付宝支付回调接口
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
		* 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		*/
		if(resultCode == Activity.RESULT_OK && requestCode != 2 ){
			// Request code 10 reads the pay_result extra and maps its three known values to a
			// message for ShowPayOk.
			if (requestCode == 10) {
				if (data == null) {
					return;
				}
				String str = "";
				msg = "";
				str = data.getExtras().getString("pay_result");
				if (str.equalsIgnoreCase("success")) {
					msg = "支付成功！";
				} else if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				} 
				Tools.ShowPayOk(activity,msg,0);
			}
			else {
				// Any other OK result closes this screen and passes RESULT_OK to its caller.
				Intent intent = new Intent();
				activity.setResult(RESULT_OK, intent);
				activity.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 调起银联支付
	 * @param activity
	 * @param tn
	 * @param mode
	 */
	public void doStartUnionPayPlugin(Activity activity,String tn,String mode)
	{
		// When the plugin is installed, startPay runs with this activity and its return code is
		// only printed; otherwise a dialog offers to install it.
		if( UPPayAssistEx.checkInstalled( activity) ){
			int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
			System.out.println(">>>>>>>>>>ret:"+ret);
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( "提示" );
			builder.setMessage( "完成购买需要安装银联支付控件，是否安装？" );
			// The negative button carries the 确定 label and starts the install; the positive one,
			// labelled 取消, only closes the dialog.
			builder.setNegativeButton( "确定" ,
				new DialogInterface.OnClickListener() {
					@Override  
					public void onClick (DialogInterface dialog, int which) {
						UPPayAssistEx.installUPPayPlugin(activity);
						dialog.dismiss();
					}
				});

			builder.setPositiveButton( "取消" ,
				new DialogInterface.OnClickListener() {
					@Override  
					public void onClick (DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});				
			builder.create().show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling loop: queued messages are dropped, and any message posted later fails
		// the isSuccess check.
		isSuccess = true;
		handle.removeCallbacksAndMessages(null);
		if(feePopw!=null)
			feePopw.dismiss();
		if(myCount!=null)
			myCount.cancel();
	}
	/**订单查询
	 */
	Handler handle  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Polls only on message 1 while no success is recorded and the popup is showing;
			// feePopw must already exist.
			if(msg.what==1&&!isSuccess&&feePopw.isShowing()){
				GetOrderStatus();
			}
		}
	};
	private void GetOrderStatus(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params  = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Polls with the orderid stored from the cash response, without a logintoken.
		map.put("orderid", orderid);
		map.put("requesttime", DateUtils.getCurrentDate());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetOrderStatus----http://203.0.113.10:8401/ApiV2/Interface/GetOrderStatus?"+params);
		client.post(AppConfig.URL + "GetOrderStatus?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>"+result);
					int status = json.getInt("status");
					switch (status) {
					// Status 0 means the order is paid: polling stops, the timer is cancelled and
					// the popup closes.
					case 0:        //操作成功
						isSuccess = true;
						if(myCount!=null)
							myCount.cancel();
						feePopw.dismiss();
						
						//扫码下单支付成功后
						ToPayTwo.showToast("支付成功", activity);
						break;
					default:
						// Any other status posts message 1, which re-enters GetOrderStatus through
						// handle, so a new poll starts as soon as each reply arrives.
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
				// A failed request posts no message, so polling stops until a new cash popup
				// starts it again.
				ToPayTwo.showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
	/**
	 * Holds the current countdown; initPopw, the popup's cancel button, GetOrderStatus and
	 * onDestroy cancel it.
	 */
	MyCount myCount;
	/**
	 * Bounds the wait on the cash QR popup: 30000 ms with 1000 ms ticks, as started by the order
	 * handlers.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {//在开始调用start，全部按此时间倒数
			super(millisInFuture, countDownInterval);
			// Each construction sends one status request at once, starting the polling chain
			// before start() is called.
			GetOrderStatus();
		}
		@Override
		public void onFinish() {
			// When time runs out, the popup closes and the flag is set, so isSuccess then means
			// polling is over rather than that payment went through.
			feePopw.dismiss();
			isSuccess = true;
		}
		/**
		 * Nothing happens per tick, so no countdown is displayed.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
	}
	
	/**
	 * Written by onActivityResult with the text it passes to ShowPayOk.
	 */
	String msg = "";
	
}
