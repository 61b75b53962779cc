/*
 * Lets the user pick a gender from two rows and saves it to the server. HY_init reads the current
 * value from the "sex" extra and shows the check mark iv_1 for "1" or iv_2 for "2". Tapping lay_1
 * or lay_2 moves the mark and updates sex. On confirm, a value of "0" only shows a prompt;
 * otherwise EditUserSex posts the encrypted request and, on status 0, returns the chosen value
 * under "sex" and finishes.
 */
package com.alvatix.youli.mine.info;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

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

public class MineSex extends HY_BaseEasyActivity  {
	@ViewInject(R.id.iv_1) ImageView iv_1;
	@ViewInject(R.id.iv_2) ImageView iv_2;
	/**
	 * Selected code: "1" or "2" after a row tap, while "0" means nothing is chosen and blocks
	 * submission. It is overwritten in HY_init by the intent's "sex" extra; any value there other
	 * than "1" or "2" shows no mark.
	 */
	String sex="0";
	public MineSex() {
		activity=this;
		HY_R_layout_id=R.layout.mine_sex;
	}

	@Override
	public void HY_initWidgetAction() {
	}
	@Override
	public void HY_initLayoutParams() {
	}
	@Override
	protected void HY_init() {
		sex=getIntent().getStringExtra("sex");
		// Both marks are hidden first, so at most one is visible after the checks below.
		iv_1.setVisibility(View.GONE);
		iv_2.setVisibility(View.GONE);
		if(sex.equals("1")){
			iv_1.setVisibility(View.VISIBLE);
		}else if(sex.equals("2")){
			iv_2.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@OnClick(R.id.tv_ok) void tv_ok(View v){
		if(sex.equals("0")){
			showToast("请选择您的性别", activity);
		}else{
			EditUserSex();
		}
	}
	@OnClick(R.id.lay_1) void lay_1(View v){
		iv_1.setVisibility(View.VISIBLE);
		iv_2.setVisibility(View.GONE);
		sex="1";
	}
	@OnClick(R.id.lay_2) void lay_2(View v){
		iv_2.setVisibility(View.VISIBLE);
		iv_1.setVisibility(View.GONE);
		sex="2";
	}

	void EditUserSex(){
		showLoading();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		HashMap<String,Object> map=new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid","-1",activity));
		// Besides requesttime and the stored user id, only the chosen code is sent. The map is
		// encrypted into "content", as in the other profile edits.
		map.put("sex", sex);
		String content=AESUtil.Ase(map);
		params.add("content",content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---EditUserSex----http://203.0.113.10:8401/ApiV2/Interface/EditUserSex"+params);
		client.post(AppConfig.URL + "EditUserSex?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result=AESUtil.decrypt(arg2);
					JSONObject json=new JSONObject(result);
					System.out.println(">>"+result);
					switch (json.getInt("status")) {
					case 0:
						showToast("修改成功", activity);
						Intent intent=new Intent();
						setResult(RESULT_OK, intent);
						intent.putExtra("sex", sex);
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
}
