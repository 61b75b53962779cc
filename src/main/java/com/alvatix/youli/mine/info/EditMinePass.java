/*
 * Lets the signed-in user change their password. btn_ok checks the three fields in order and
 * compares a hash of the typed old password with the saved one, and only then calls EditPass,
 * which posts the old and new passwords to the EditPass endpoint. On status 0 the saved hash is
 * replaced with the hash of the new password and the screen closes. Any other status shows the
 * server's result text and leaves the screen open.
 */
package com.alvatix.youli.mine.info;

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

/**
 * 修改密码
 */
public class EditMinePass extends HY_BaseEasyActivity {

	{
		// An instance initializer runs before the constructor body, so these fields are set before
		// any lifecycle callback of the base activity.
		activity = this;
		HY_R_layout_id = R.layout.edit_mine_pass;
	}

	@ViewInject(R.id.ed_pass)
	EditText ed_pass;
	@ViewInject(R.id.ed_pass2)
	EditText ed_pass2;
	@ViewInject(R.id.ed_pass3)
	EditText ed_pass3;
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
	 * Checks stop at the first one that fails and show its toast. Empty fields are tested before
	 * the hash check, and EditPass runs only when every check passes.
	 */
	@OnClick(R.id.btn_ok)
	void btn_ok(View v) {
		if (ed_pass.getText().toString().equals("")) {
			showToast("请输入原密码",activity);
		} else if (ed_pass2.getText().toString().equals("")) {
			showToast("请输入新密码",activity);
		} else if (ed_pass3.getText().toString().equals("")) {
			showToast("请确认密码",activity);
		} else if (!Tools.passHash(MySharedPreference.get("phone","",activity),ed_pass.getText().toString()).equals(MySharedPreference.get("pass","",activity))) {
			showToast("输入的原密码有误",activity);
		} else if (!ed_pass3.getText().toString().equals(ed_pass2.getText().toString())) {
			showToast("两次输入的新密码不一致",activity);
		} else
		EditPass();
	}
	private void EditPass() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String,Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		// The saved userid is sent as logintoken. "-1" is the default when nothing is stored, the
		// same value MineInfor writes on logout.
		map.put("logintoken", MySharedPreference.get("userid","-1",activity));
		map.put("newpass",ed_pass2.getText().toString());
		map.put("oldpass",ed_pass.getText().toString());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---EditPass----http://203.0.113.10:8401/ApiV2/Interface/EditPass" + params);
		client.post(AppConfig.URL + "EditPass?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					switch (json.getInt("status")) {
						case 0:
							showToast("修改密码成功",activity);
							// Replacing the saved hash keeps the local old-password check in
							// btn_ok in step with the new password.
							MySharedPreference.save("pass",Tools.passHash(MySharedPreference.get("phone","",activity),ed_pass2.getText().toString()),activity);
							finish();
							break;
						default:
							showToast(json.getString("result"),activity);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after both the switch and the catch, so the loading indicator closes
				// even when decrypt or JSON parsing throws.
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙",activity);
				dismissLoading();
			}
		});
	}
}
