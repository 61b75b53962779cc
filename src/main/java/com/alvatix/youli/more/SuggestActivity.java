/*
 * Feedback screen. The button handler requires non-empty text and a stored user id, sends users
 * without an id to LoginActivity, and otherwise calls AddUserFeedBack. That method shows the base
 * class's loading indicator and posts the AES-packed request time, user id and text to
 * AppConfig.URL. On status 0 it toasts success and closes the screen; other statuses toast the
 * server's "result" message.
 */
package com.alvatix.youli.more;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.login.LoginActivity;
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
 * 意见反馈
 */
public class SuggestActivity extends HY_BaseEasyActivity {
	/**
	 * Bound from the layout by the xUtils ViewInject annotation, so it must match an id in
	 * activity_suggest.
	 */
	@ViewInject(R.id.ed_content)
	EditText ed_content;
	@ViewInject(R.id.btn)
	Button btn;

	public SuggestActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_suggest;
	}

	@Override
    protected void HY_activity_refresh(Map<String, String> value) {}
	@Override
    protected void HY_activity_return(Map<String, String> value) {}
	@Override
	public void HY_initWidgetAction() {}
	@Override
	protected void HY_init() {}
	@Override
	public void HY_initLayoutParams() {}

	@OnClick(R.id.btn)
	void btn(View v) {
		// The text is not trimmed, so input made only of spaces passes this check.
		if (ed_content.getText().toString().equals("")) {
			showToast("请输入您的意见或建议", activity);
		} else {
			// "-1" is the default when no userid preference is stored; in that case the login
			// screen opens and nothing is sent.
			if(MySharedPreference.get("userid", "-1", activity).equals("-1")){
				Intent intent = new Intent(activity,LoginActivity.class);
				startActivity(intent);
			}else{
				AddUserFeedBack();
			}
		}

	}

	private void AddUserFeedBack() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		// The stored user id is sent under the key logintoken.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		map.put("content", ed_content.getText().toString());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---AddUserFeedBack----http://203.0.113.10:8401/ApiV2/Interface/AddUserFeedBack?" + params );
		client.post(AppConfig.URL + "AddUserFeedBack", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙", activity);
						dismissLoading();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								showToast("提交成功", activity);
								// finish runs before dismissLoading below, so the indicator is
								// released after the screen starts closing.
								finish();
								break;
							default:
								showToast(json.getString("result"), activity);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after the catch so the loading indicator is released even if
						// decryption or parsing throws.
						dismissLoading();
					}
				});
	}

}
