/*
 * Runs the first step of a password reset. tv_send makes ForgotPass post the phone number as an
 * AES-encrypted request. On status 0 that handler locks the button and starts a 60-second MyCount,
 * and until it finishes repeat taps only show a toast. btn_ok passes the phone and the typed code
 * to SetPassWord. This screen also closes when that screen returns RESULT_OK for request code 1.
 */
package com.alvatix.youli.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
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

public class ForgetPass extends HY_BaseEasyActivity {

	@ViewInject(R.id.ed_phone)EditText ed_phone;
	@ViewInject(R.id.ed_code)EditText ed_code;
	@ViewInject(R.id.tv_send)TextView tv_send;
	/**
	 * Set by a successful send and by every tick; cleared only in MyCount.onFinish.
	 */
	boolean issend;
	public ForgetPass() {
		activity=this;
		HY_R_layout_id = R.layout.forget_pass;
	}
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * Both fields must be non-empty; the values go to SetPassWord under request code 1, the code
	 * that onActivityResult waits for.
	 */
	@OnClick(R.id.btn_ok)void btn_ok(View v){
		if (ed_phone.getText().toString().equals("")) {
			showToast("请输入手机号",activity);
			return;
		}
		if (ed_code.getText().toString().equals("")) {
			showToast("请输入验证码",activity);
			return;
		}
		Bundle bundle=new Bundle();
		bundle.putInt("from",1);
		bundle.putString("phone", ed_phone.getText().toString());
		bundle.putString("code", ed_code.getText().toString());
		mStartActivityForResult(SetPassWord.class, 1,bundle);
	
	}
	
	
	@OnClick(R.id.tv_send)void tv_send(View v){
		if (issend) {
			showToast("验证码已发送",activity);
		}else {
			if (ed_phone.getText().toString().equals("")) {
				showToast("请输入手机号",activity);
				return;
			}
			ForgotPass();
		}
	}
	private void ForgotPass() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		// The phone and a request time are encrypted together into one "content" field;
		// versioncode and terminalType "2" are sent beside it unencrypted.
		HashMap<String, Object> map = new HashMap<>();
		map.put("requesttime",DateUtils.getCurrentDate());
		map.put("phone",ed_phone.getText().toString());
		
		
		String content=AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType","2");
		System.out.println("---ForgotPass----http://203.0.113.32:8401/ApiV2/Interface/ForgotPass?"+params);
		client.post(AppConfig.URL + "ForgotPass?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] response) {
						try {
							String result=AESUtil.decrypt(response);
							JSONObject json = new JSONObject(result);
							System.out.println(">>"+result);
							// Status 0 means the code went out; any other status shows the
							// server's "result" text. A decrypt or parse error is only printed,
							// and loading is dismissed on every path.
							switch (json.getInt("status")) {
							case 0:
								showToast("发送成功，请注意查收",activity);
								issend=true;
								tv_send.setEnabled(false);
								// 60000 ms in total with a tick every 1000 ms, so the button stays
								// locked for about 60 seconds.
								MyCount myCount = new MyCount(60000, 1000);
								myCount.start();
								break;
							default:
								showToast(json.getString("result"),activity);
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
						showToast("服务器繁忙",activity);
						dismissLoading();
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks must pass; any other result leaves this screen open so the user can try
		// again.
		if (resultCode==RESULT_OK) {
			if (requestCode==1) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_send.setText("发送验证码");
			issend=false;
			tv_send.setEnabled(true);
			tv_send.setBackgroundResource(R.drawable.shape_login_btn);
			tv_send.setTextColor(activity.getResources().getColor(R.color.white));
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left: 42300 ms remaining gives 42300 / 1000 = 42, so the text
			// reads "已发送42s".
			tv_send.setText("已发送" + millisUntilFinished / 1000+"s");
			issend=true;
			tv_send.setEnabled(false);
			tv_send.setBackgroundResource(R.drawable.shape_code_send);
			tv_send.setTextColor(activity.getResources().getColor(R.color.gray_9));
		}
	}
}
