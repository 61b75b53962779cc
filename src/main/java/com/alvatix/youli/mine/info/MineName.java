/*
 * Lets the user edit one profile text field and save it to the server: an email when the launching
 * intent's "from" extra is 1, otherwise an account name. HY_init sets the title and hint from that
 * mode, prefills the field from the "name" extra and ties the clear button lay_1 to whether the
 * field has text. The confirm click rejects empty input, then calls EditUserEmail or
 * EditUserNickName. Each posts an encrypted request and, on status 0, returns the entered text to
 * the caller under "name" and finishes.
 */
package com.alvatix.youli.mine.info;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class MineName extends HY_BaseEasyActivity  {
	@ViewInject(R.id.ed_name)  EditText ed_name;
	@ViewInject(R.id.lay_1) LinearLayout lay_1;
	@ViewInject(R.id.tv_title) TextView tv_title;
	/**
	 * Mode flag from the "from" extra. 1 means email; any other value, including the default 0
	 * when the extra is absent, means name. tv_ok reads it again to choose the prompt and the
	 * endpoint.
	 */
	int from=0;
	public MineName() {
		activity=this;
		HY_R_layout_id=R.layout.mine_name;
	}

	@Override
	public void HY_initWidgetAction() {
	}
	@Override
	public void HY_initLayoutParams() {
	}
	@Override
	protected void HY_init() {
		from=getIntent().getIntExtra("from", 0);
		if(from==1){
			tv_title.setText("邮箱");
			ed_name.setHint("请输入您的邮箱");
		}else{
			tv_title.setText("账户名称");
			ed_name.setHint("请输入姓名");
		}
		// The field is prefilled before the watcher is attached, so the watcher does not fire for
		// it and lay_1's first visibility is set by hand just below.
		ed_name.setText(getIntent().getStringExtra("name"));
		if(ed_name.getText().toString().equals("")){
			lay_1.setVisibility(View.GONE);
		}else{
			lay_1.setVisibility(View.VISIBLE);
		}
		ed_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				if(arg0.toString().equals("")){
					lay_1.setVisibility(View.GONE);
				}else{
					lay_1.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}
	/**
	 * Clearing the text fires the watcher, which then hides lay_1 itself.
	 */
	@OnClick(R.id.lay_1) void del(View v){
		ed_name.setText("");
	}
	@OnClick(R.id.tv_ok) void tv_ok(View v){
		// Only an empty string counts as missing; whitespace-only text is sent as typed.
		if(ed_name.getText().toString().equals("")){
			if(from==1){
				showToast("请输入您的邮箱地址",activity);
			}else{
				showToast("请输入您的姓名",activity);
			}
		}else{
			if(from==1){
				EditUserEmail();
			}else{
				EditUserNickName();
			}
		}
	}
	/** 修改邮箱 */
	private void EditUserEmail(){
		showLoading();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		// The map holds requesttime, the stored user id under "logintoken" ("-1" if none is saved)
		// and the new value, and is encrypted into the single "content" parameter. versioncode and
		// terminalType are added beside it without passing through AESUtil.
		HashMap<String,Object> map=new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid","-1",activity));
		map.put("email", ed_name.getText().toString());
		String content=AESUtil.Ase(map);
		params.add("content",content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---EditUserEmail----http://203.0.113.10:8401/ApiV2/Interface/EditUserEmail"+params);
		client.post(AppConfig.URL + "EditUserEmail?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result=AESUtil.decrypt(arg2);
					JSONObject json=new JSONObject(result);
					System.out.println(">>"+result);
					// The decrypted reply's status 0 means success. Any other status shows the
					// server's "result" text and keeps the screen open. A decrypt or JSON error is
					// only printed, but dismissLoading still runs after the catch.
					switch (json.getInt("status")) {
					case 0:
						showToast("修改成功", activity);
						Intent intent=new Intent();
						setResult(RESULT_OK, intent);
						intent.putExtra("name", ed_name.getText().toString());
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
	/** 修改昵称 */
	private void EditUserNickName(){
		// Same flow as EditUserEmail, but the text goes under "nickname" to EditUserNickName; the
		// result is still returned under "name".
		showLoading();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		HashMap<String,Object> map=new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid","-1",activity));
		map.put("nickname", ed_name.getText().toString());
		String content=AESUtil.Ase(map);
		params.add("content",content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---EditUserNickName----http://203.0.113.10:8401/ApiV2/Interface/EditUserNickName"+params);
		client.post(AppConfig.URL + "EditUserNickName?", params, new AsyncHttpResponseHandler() {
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
						intent.putExtra("name", ed_name.getText().toString());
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
