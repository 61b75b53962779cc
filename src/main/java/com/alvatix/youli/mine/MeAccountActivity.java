/*
 * Shows the signed-in user's account page: avatar, nickname, phone and a partner badge, refetched
 * from the server on every resume. Five rows registered in HY_init open other screens through a
 * single click handler that switches on the view id. The partner flag is shared state: the fetch
 * callback writes it and the click handler reads it to decide whether the fifth row opens the
 * profit page or shows a toast. Requests follow the same pattern as elsewhere, an encrypted
 * "content" field plus clear version and terminal type, with the loader dismissed in both
 * callbacks.
 */
package com.alvatix.youli.mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.cooperate.CooperateProfit;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.RoundImageView;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class MeAccountActivity extends HY_BaseEasyActivity implements android.view.View.OnClickListener {
	@ViewInject(R.id.iv_logo)
	RoundImageView img_head;
	@ViewInject(R.id.iv_level)
	ImageView iv_level;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	String qrcode = "";
	/**
	 * Stays "0" until a fetch succeeds, so a tap on the fifth row before the response arrives
	 * shows the toast.
	 */
	String ispartner = "0";
	/**
	 * Overwritten by each successful fetch.
	 */
	String partnerlogo="";

	public MeAccountActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_me_account;
	}

	/**
	 * Convenience launcher; the caller's context starts the activity with a plain explicit intent.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, MeAccountActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_1:
			Intent intent = new Intent(activity, MineShareCoin.class);
			startActivity(intent);
			break;
		case R.id.ll_2:
			intent = new Intent(this, MineWallet.class);
			startActivity(intent);
			break;
		case R.id.ll_3:
			intent = new Intent(this, MyScore.class);
			startActivity(intent);
			break;
		case R.id.ll_4:
			intent = new Intent(this, MineCoupon.class);
			startActivity(intent);
			break;
		case R.id.ll_5:
			// Only partners may open the profit page
			if (ispartner == null || ispartner.equals("1")) {
				Intent intent1 = new Intent(this, CooperateProfit.class);
				startActivity(intent1);
			} else {
				Tools.showToast("您还不是合伙人，无法查看", getApplicationContext());
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// All five rows use this activity as their listener, so adding a row means adding both a
		// registration here and a case in onClick.
		LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.ll_1);
		linearLayout1.setOnClickListener(this);
		LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.ll_2);
		linearLayout2.setOnClickListener(this);
		LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.ll_3);
		linearLayout3.setOnClickListener(this);
		LinearLayout linearLayout4 = (LinearLayout) findViewById(R.id.ll_4);
		linearLayout4.setOnClickListener(this);
		LinearLayout linearLayout5 = (LinearLayout) findViewById(R.id.ll_5);
		linearLayout5.setOnClickListener(this);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching in onResume rather than HY_init refreshes the header after returning from any
		// of the opened screens.
		GetUserInfo();
	}

	private void GetUserInfo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The current date is sent inside the encrypted payload together with the token.
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserInfo----http://203.0.113.1:8401/ApiV2/Interface/GetUserInfo?" + params);
		client.post(AppConfig.URL + "GetUserInfo?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						JSONObject jsonObject = json.getJSONObject("result");
						// getString throws when the key is absent, which skips the rest of this
						// case including name and phone.
						ispartner = jsonObject.getString("ispartner");
						// The badge is only made visible here, never hidden, so once shown it
						// stays until the activity is recreated.
						if (ispartner != null && ispartner.equals("1")) {
							iv_level.setVisibility(View.VISIBLE);
						}
						partnerlogo=jsonObject.getString("partnerlogo");
						if (partnerlogo != null) {
							// The partner logo is loaded into the same level image view,
							// independent of the partner check above.
							Tools.ImageLoaderShow(activity, jsonObject.getString("partnerlogo"), iv_level);
						}
						Tools.ImageLoaderShow(activity, jsonObject.getString("headimgurl"), img_head);
						tv_name.setText(jsonObject.getString("nickname"));
						tv_phone.setText(jsonObject.getString("phone"));
						break;
					default:
						showToast(json.getString("result"), activity);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try/catch so any parse or decryption error still hides the
				// loader.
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
