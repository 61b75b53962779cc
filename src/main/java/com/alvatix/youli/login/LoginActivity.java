/*
 * Logs a user in with phone and password and records the session in shared preferences. A tap on
 * btn checks both fields, then Login posts an AES-encrypted request. On status 0 it stores userid,
 * a password hash and the phone, and screens such as IndexAdapter read userid to tell whether
 * anyone is logged in. The "from" extra read in HY_init decides how the screen leaves: 1 restarts
 * MainActivity in a fresh task, and any other value just finishes. The back button, the back key
 * and a successful login all follow that same rule.
 */
package com.alvatix.youli.login;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alvatix.youli.MainActivity;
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

public class LoginActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.ed_phone)
	EditText ed_phone;
	@ViewInject(R.id.ed_pass)
	EditText ed_pass;
	private long mExitTime;
	/**
	 * 0 unless the starting intent carries an int "from"; only the value 1 changes behaviour.
	 */
	int from=0;

	public LoginActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_logo;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		from =getIntent().getIntExtra("from", 0);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick({ R.id.btn, R.id.tv_forget, R.id.tv_regist })
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			if (ed_phone.getText().toString().equals("")) {
				showToast("请输入手机号", activity);
				return;
			}
			if (ed_pass.getText().toString().equals("")) {
				showToast("请输入密码", activity);
				return;
			}
			
			Login();
			
			break;
		case R.id.tv_forget:
			mStartActivityForResult(ForgetPass.class, 1);
			break;
		case R.id.tv_regist:
			mStartActivityForResult(RegistActivity.class, 1);
			break;
		}
	}

	
	private void Login() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		HashMap<String, Object> map = new HashMap<>();
		map.put("requesttime",DateUtils.getCurrentDate());
		map.put("phone",ed_phone.getText().toString());
		map.put("pass",ed_pass.getText().toString());
		map.put("jpushDeviceType","2");
		// Read with "" as default, so the login still goes ahead when no push registration id has
		// been stored.
		map.put("jpushToken",MySharedPreference.get("registrationId", "", activity));
		
		
		String content=AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType","2");
		// the params carry the encrypted password, so they are left out of the log
		System.out.println("---Login----http://203.0.113.32:8401/ApiV2/Interface/Login?");
		client.post(AppConfig.URL + "Login", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] response) {
						try {
							String result=AESUtil.decrypt(response);
							JSONObject json = new JSONObject(result);
							System.out.println(">>"+result);
							// On 0 the "result" field holds the user id; any other status shows
							// "result" as a message and keeps this screen open.
							switch (json.getInt("status")) {
							case 0:
								MySharedPreference.save("userid", json.getString("result"), activity);
								// The stored password is whatever Tools.passHash returns for phone
								// and password; the fields are read again here, after the reply.
								MySharedPreference.save("pass", Tools.passHash(ed_phone.getText().toString(), ed_pass.getText().toString()), activity);
								MySharedPreference.save("phone", ed_phone.getText().toString(), activity);
								if (from==1) {
									Intent i=new Intent(activity, MainActivity.class);
									// CLEAR_TASK with NEW_TASK removes every activity in the task
									// before MainActivity starts, so going back from MainActivity
									// cannot return here.
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					                startActivity(i);
					                finish();
								}else {
									finish();
								}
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void back(View v) {
		if (from==1) {
			Intent i=new Intent(activity, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
		}else {
			finish();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Every BACK event is consumed, down and up alike, so the default back handling never
		// runs; only the first down of a press acts, so holding the key does not fire it twice.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				openQiutDialog();
			}
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	
	}
	

	/**
	 * Opens no dialog; it leaves exactly as back(View) does.
	 */
	private void openQiutDialog() {
		if (from==1) {
			Intent i=new Intent(activity, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
		}else {
			finish();
		}
	
	}
	
	
	
	
}
