/*
 * Loads and shows the details of one coin transaction, identified by the "id" intent extra, as
 * soon as the screen starts. HY_init calls GetUserGoldInfo. That method encrypts the id, the
 * current time and the login token into one "content" parameter and posts it. On status 0, the
 * success callback copies six fields of the decrypted "result" object into the text views. On any
 * other status it shows the server message. The loading indicator is dismissed whichever way the
 * reply ends.
 */
package com.alvatix.youli.mine;

import android.widget.TextView;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShareCoinDetail extends HY_BaseEasyActivity{

	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv1)
	TextView tv1;
	@ViewInject(R.id.tv2)
	TextView tv2;
	@ViewInject(R.id.tv3)
	TextView tv3;
	@ViewInject(R.id.tv4)
	TextView tv4;
	@ViewInject(R.id.tv5)
	TextView tv5;
	public ShareCoinDetail() {
		activity= this;
		HY_R_layout_id=R.layout.activity_share_coin_detail;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// The request is made once per screen creation. Nothing here reloads it later.
		GetUserGoldInfo();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> v) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> v) {

	}
	
	
	/**
	 * Builds the encrypted request and fills the views from the reply; each label prefix is added
	 * here on the client.
	 */
	private void GetUserGoldInfo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// A fresh request time is taken on every call, and it goes inside the encrypted content.
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("id", getIntent().getStringExtra("id"));
		// The login token falls back to "-1" when no "userid" preference is stored.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserGoldInfo----http://203.0.113.10:8401/ApiV2/Interface/GetUserGoldInfo?"+params);
		client.post(AppConfig.URL + "GetUserGoldInfo?", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					switch (json.getInt("status")) {
					case 0:
						// getString throws when a key is absent, and the catch below stops the
						// remaining assignments. For example, if "orderno" were missing, tv1 and
						// tv2 would be filled while tv3, tv5, tv4 and tv_fee stayed at their
						// layout text.
						JSONObject jsonObject = json.getJSONObject("result");
						tv1.setText("账号："+jsonObject.getString("userphone"));
						tv2.setText("类型："+jsonObject.getString("title"));
						tv3.setText("订单号："+jsonObject.getString("orderno"));
						tv5.setText(jsonObject.getString("createtime"));
						tv4.setText("交易金额：¥"+jsonObject.getString("orderfee"));
						tv_fee.setText(jsonObject.getString("fee")+"");
						break;
					default:
						// A non-zero status leaves every field at its layout text and only shows
						// the message.
						showToast(json.getString("result"), activity);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissLoading();
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
}
