/*
 * Opens a red packet for the logged-in user. Tapping tv_open sends a user with no stored userid to
 * LoginActivity; otherwise it posts an AES-encoded request with the userid as logintoken. On
 * status 0 the server's message is shown and the screen closes, and any other status shows the
 * message while the screen stays open.
 */
package com.alvatix.youli.index;

import android.view.View;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class RedPacket extends HY_BaseEasyActivity {

	public RedPacket() {
		activity = this;
		HY_R_layout_id = R.layout.red_packet;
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

	@OnClick(R.id.tv_open)
	void tv_open(View v) {
		// "-1" is the default returned when no userid is stored, so it stands for not logged in.
		if (MySharedPreference.get("userid", "-1", activity).equals("-1"))
			mStartActivity(LoginActivity.class);
		else
			UserOpenRed();
	}

	private void UserOpenRed() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		// The stored userid itself is sent as the logintoken value.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---UserOpenRed----http://203.0.113.10:8401/ApiV2/Interface/UserOpenRed?" + params);
		client.post(AppConfig.URL + "UserOpenRed?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								showToast(json.getString("result"), activity);
								// Only a successful open closes the screen; other statuses leave
								// it open so the user can tap again.
								finish();
								break;
							default:
								showToast(json.getString("result"), activity);
								break;
							}
						} catch (Exception e) {
							// Decode and parse errors are only logged, and dismissLoading below
							// still runs.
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
}
