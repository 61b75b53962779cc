/*
 * Binds an Alipay account to the logged-in user. The name and account fields are prefilled from
 * the intent's "name" and "num" extras, checked for emptiness when btn is tapped, then sent
 * encrypted to BindUserAlipay. A status 0 reply closes the screen; any other status shows the
 * server's "result" text and leaves the form open for editing.
 */
package com.alvatix.youli.mine;

import android.view.View;
import android.widget.EditText;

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

public class BindingAlipay extends HY_BaseEasyActivity {

	@ViewInject(R.id.ed_name)
	EditText ed_name;
	@ViewInject(R.id.ed_num)
	EditText ed_num;

	public BindingAlipay() {
		activity = this;
		HY_R_layout_id = R.layout.binding_alipay;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// Missing extras leave the fields blank.
		ed_name.setText(getIntent().getStringExtra("name"));
		ed_num.setText(getIntent().getStringExtra("num"));
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@OnClick({ R.id.btn })
	void btn(View v) {
		// The name is checked before the account, and the first empty field stops the request with
		// a toast.
		if (ed_name.getText().toString().equals("")) {
			showToast("请输入真实姓名", activity);
			return;
		}
		if (ed_num.getText().toString().equals("")) {
			showToast("请输入支付宝账号", activity);
			return;
		}
		BindUserAlipay();
	}

	private void BindUserAlipay() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("alipayusername", ed_name.getText().toString());
		map.put("alipayaccount", ed_num.getText().toString());
		// logintoken falls back to "-1" when no "userid" preference is stored, as in the other
		// account requests.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---BindUserAlipay----http://203.0.113.1:8401/ApiV2/Interface/BindUserAlipay?"
				+ params);
		client.post(AppConfig.URL + "BindUserAlipay?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// A decrypt or JSON error is only printed: no message is shown, and
							// the loading indicator is still hidden below.
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								showToast("绑定成功", activity);
								finish();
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
						// Every HTTP failure, whatever its status code, shows the same busy
						// message.
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}
}
