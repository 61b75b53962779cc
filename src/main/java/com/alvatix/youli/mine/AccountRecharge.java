/*
 * Takes a top-up for the user's account. The user picks a payment channel, enters an amount and a
 * phone number, and these are sent encrypted to the AddUserRemit endpoint. On status 0, the
 * server's "result" field goes to the channel chosen by paytype: the Alipay or WeChat helper in
 * Tools, or the UnionPay plugin as a transaction number. The UnionPay plugin reports back through
 * onActivityResult, which turns its pay_result string into a message. paytype is shared between
 * the click handler and the response callback, so it is read when the reply arrives, not when the
 * request was sent.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class AccountRecharge extends HY_BaseEasyActivity {

	@ViewInject(R.id.ed_fee) EditText ed_fee;
	@ViewInject(R.id.ed_phone) EditText ed_phone;
	@ViewInject(R.id.tv_fee) TextView tv_fee;
	@ViewInject(R.id.iv1) ImageView iv1;
	@ViewInject(R.id.iv2) ImageView iv2;
	@ViewInject(R.id.iv3) ImageView iv3;
	
	/**
	 * Channel code sent to the server and used to route the reply: lay1 sets 1, lay2 sets 3, lay3
	 * sets 2. It starts at 1, so submitting without picking a channel uses the lay1 channel.
	 */
	int paytype = 1;
	
	/**
	 * Transaction number the server returns for paytype 3, handed to the UnionPay plugin.
	 */
	private String tn = "";
	
	public AccountRecharge() {
		activity = this;
		HY_R_layout_id = R.layout.account_recharge;
	}
	
	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// The displayed fee comes from the launching intent; the amount actually charged is
		// whatever is typed into ed_fee.
		tv_fee.setText(getIntent().getStringExtra("fee"));
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick({R.id.tv_record,R.id.lay1,R.id.lay2,R.id.lay3,R.id.btn})
	void onClick(final View v)
	{
		// Each lay click sets paytype and shows only its own check image, so exactly one of iv1 to
		// iv3 is visible after any selection.
		switch (v.getId()) {
		case R.id.tv_record:
			Bundle bundle = new Bundle();
			bundle.putInt("from", 2);
			mStartActivity(RechargeRecords.class,bundle);
			break;
		case R.id.lay1:// 支付宝
			paytype=1;
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			break;
		case R.id.lay2:// 银联
			paytype=3;
			iv2.setVisibility(View.VISIBLE);
			iv1.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			break;
		case R.id.lay3:// 微信支付
			paytype=2;
			iv2.setVisibility(View.GONE);
			iv1.setVisibility(View.GONE);
			iv3.setVisibility(View.VISIBLE);
			break;
		case R.id.btn:	
			// Checks run in order (empty amount, zero amount, empty phone), and the first failure
			// shows a toast and returns before any request. For example, "0.00" parses to 0 and is
			// stopped at the second check.
			if(ed_fee.getText().toString().equals(""))
			{
				showToast("请输入充值金额", activity);
				return;
			}
			if(Float.valueOf(ed_fee.getText().toString())==0)
			{
				showToast("充值金额为0，不能充值", activity);
				return;
			}
			if(ed_phone.getText().toString().equals(""))
			{
				showToast("请输入账户手机号", activity);
				return;
			}
			AppConfig.view=v;
			AddUserRemit();
			break;
		default:
			break;
		}
	}

	private void AddUserRemit()
	{
		// The loading indicator is hidden in both callbacks; in onSuccess this happens after the
		// try/catch, so a decrypt or JSON error still hides it.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// All request fields are encrypted together by AESUtil.Ase into the single "content"
		// parameter, while versioncode and terminalType are sent alongside unencrypted.
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("paytype", paytype+"");
		map.put("fee", ed_fee.getText().toString());
		map.put("phone", ed_phone.getText().toString());
		// Falls back to "-1" when no "userid" preference is stored.
		map.put("logintoken", MySharedPreference.get("userid", "-1",activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---AddUserRemit----http://203.0.113.1:8401/ApiV2/Interface/AddUserRemit?" + params);
		client.post(AppConfig.URL + "AddUserRemit?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) 
					{
						try {
							// Any status other than 0 shows the server's "result" text as the
							// message.
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>"+ result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								String paydata = "";
								// The meaning of "result" depends on paytype: a payment string for
								// 1 or 2, a transaction number for 3. Any other value does
								// nothing.
								switch (paytype) {
								case 1:
									paydata = json.getString("result");
									Tools.app_alipay(paydata, activity,0);
									break;
								case 2:
									showToast("微信支付开启", activity);
									paydata = json.getString("result");
									Tools.app_wxpay(paydata,activity);
									break;
								case 3:	
									tn = json.getString("result");
									doStartUnionPayPlugin(activity, tn, "00");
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
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) 
					{
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}

	/**
	 * Text of the last payment result, cleared on each new result.
	 */
	String msg="";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Without intent data no message is shown at all.
		if (data == null) {
			return;
		}
		// A pay_result other than success, fail or cancel leaves msg empty, and ShowPayOk is still
		// called with the empty text.
		msg = "";
		/*
		 * 通过对pay_result的字符串解析来获得相应的支付结果
		 */
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		Tools.ShowPayOk(activity, msg, 0);
	}
	
	/**
	 * 银联支付：未安装控件时提示安装，否则启动支付
	 * 
	 * @param activity
	 *            The calling activity.
	 * @param tn
	 *            The UnionPay TN.
	 * @param mode
	 *            The environment of UnionPay.
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) 
	{
		// When the plugin is missing, a dialog offers to install it and no payment starts. Paying
		// then needs a new tap on btn, which sends a new request.
		if (UPPayAssistEx.checkInstalled(activity) == false)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The confirm-labelled button is registered as the negative button and triggers the
			// install; the cancel-labelled positive button only closes the dialog.
			builder.setNegativeButton("确定",new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog,int which) 
						{
							UPPayAssistEx.installUPPayPlugin(activity);
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("取消",new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog,int which) 
						{
							dialog.dismiss();
						}
					});
			builder.create().show();
		}else
		{
			// startPay is given this activity, so the plugin's result arrives in onActivityResult
			// above; ret is only printed.
			int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
			System.out.println(">>>>>>>>>>ret:" + ret);
		}
	}

}
