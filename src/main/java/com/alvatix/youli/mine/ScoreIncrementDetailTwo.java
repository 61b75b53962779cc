/*
 * Shows one score product passed in through intent extras (logo, name, supplier, base price), plus
 * the user's cached score balance, and lets the user submit a score amount for it. A tap on iv_rb
 * toggles the isSelect flag and its icon, tv0 opens ScoreEntrust with the agreement URL, and
 * tv_qrzr sends the order only while isSelect is true. AddMotorScoreProductOrder encrypts the
 * request fields into one "content" parameter, posts it, and decrypts the reply. On status 0 it
 * shows a toast and closes the screen; any other status shows the server's message. The loading
 * indicator is shown before the post and dismissed in both callbacks.
 */
package com.alvatix.youli.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.utils.AESUtil;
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

public class ScoreIncrementDetailTwo extends HY_BaseEasyActivity{
	@ViewInject(R.id.iv1)
	ImageView iv1;
	@ViewInject(R.id.iv_rb)
	ImageView iv_rb;
	@ViewInject(R.id.tv0)
	TextView tv0;
	@ViewInject(R.id.tv1)
	TextView tv1;
	@ViewInject(R.id.tv2)
	TextView tv2;
	@ViewInject(R.id.tv3)
	TextView tv3;
	@ViewInject(R.id.tv_qrzr)
	TextView tv_qrzr;
	@ViewInject(R.id.ed_score)
	EditText ed_score;
	
	/**
	 * Starts false on every new instance, so the user must tap iv_rb before tv_qrzr will send
	 * anything.
	 */
	boolean isSelect = false;

	/**
	 * Sets the inherited activity and HY_R_layout_id fields at construction, before any lifecycle
	 * callback runs.
	 */
	public ScoreIncrementDetailTwo() {
		activity= this;
		HY_R_layout_id=R.layout.activity_score_increment_detail_two;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Underlines tv0 so it reads as a link; tapping it opens the agreement screen.
		tv0.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		Tools.ImageLoaderShow(activity, getIntent().getStringExtra("productLogo"), iv1);
		tv1.setText(getIntent().getStringExtra("productName"));
		tv2.setText(getIntent().getStringExtra("supplierName"));
		// The balance comes from the cached "myscore" preference, not from the server, and shows
		// as empty when that key was never stored.
		tv3.setText("可转入现金券："+MySharedPreference.get("myscore", "", activity)+"现金券");
		// This is only a hint, not text: if the user types nothing, AddMotorScoreProductOrder
		// sends an empty score, not fBasePrice.
		ed_score.setHint(getIntent().getStringExtra("fBasePrice"));
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}
	@OnClick(R.id.btn_entrust_ok)
	void ok(View v){
	}
	
	@OnClick({R.id.iv_rb,R.id.tv0,R.id.tv_qrzr})
	void OnClick(View view){
		switch (view.getId()) {
		case R.id.iv_rb:
			// Each tap flips the flag and swaps the icon to match, so the icon always shows the
			// current state.
			isSelect = !isSelect;
			if(isSelect){
				iv_rb.setImageResource(R.drawable.icon_score_select);
			}else {
				iv_rb.setImageResource(R.drawable.icon_score_unselect);
			}
			break;
		case R.id.tv0:
			Intent intent = new Intent(activity, ScoreEntrust.class);
			intent.putExtra("agreementUrl", getIntent().getStringExtra("agreementUrl"));
			startActivity(intent);
			break;
		case R.id.tv_qrzr:
			// While unticked, the tap does nothing and shows no message.
			if(isSelect){
				AddMotorScoreProductOrder();
			}
			break;

		default:
			break;
		}
	}
	
	private void AddMotorScoreProductOrder(){
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("productId", getIntent().getStringExtra("productId"));
		map.put("score", ed_score.getText().toString());
		
		// The logintoken value is the stored "userid" preference, or "-1" when none is saved.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		// The whole map is encrypted into the single "content" field. Only versioncode and
		// terminalType travel unencrypted.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---AddMotorScoreProductOrder----http://203.0.113.10:8401/ApiV2/Interface/AddMotorScoreProductOrder?"+params);
		client.post(AppConfig.URL + "AddMotorScoreProductOrder", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					// Status 0 means success; any other status carries a readable message in
					// "result".
					switch (json.getInt("status")) {
					case 0:
						Tools.showToast("转入成功", activity);
						finish();
						break;
					default:
						Tools.showToast(json.getString("result"), activity);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissLoading();
			}
			
			// This runs on a transport or HTTP error; it shows a generic busy toast and keeps the
			// screen open.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Tools.showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
}
