/*
 * A settings screen that routes each row to its own action. The version label triggers an update
 * check, and account management requires a login. The other rows clear the cache, call the service
 * line or open help pages in WebViewActivity. Page URLs and the service phone come from
 * MyApplication's getAppList when it is non-null; otherwise the web rows pass an empty URL and the
 * call uses AppConfig.ServicePhone as it stands. InspectVersion posts the current version in the
 * same encrypted content envelope used by the address screens, and offers an update dialog on
 * status 0.
 */
package com.alvatix.youli.mine.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.dialoglib.MyDialog;
import com.alvatix.dialoglib.MyDialogOnClick;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.MyApplication;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.more.SuggestActivity;
import com.alvatix.youli.more.WebViewActivity;
import com.alvatix.youli.utils.AESUtil;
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

public class SettingActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_version)TextView tv_version;
	@ViewInject(R.id.administration)LinearLayout administration;
	/**
	 * Sets the base-class activity reference and layout id before HY_init runs.
	 */
	public SettingActivity(){activity=this;HY_R_layout_id=R.layout.activity_setting;}
	@Override
	public void HY_initWidgetAction() {
	
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		//版本号
		tv_version.setText("版本号"+Tools.getVersion(activity));
		// Tapping the version label starts a server check rather than only showing the version.
		tv_version.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InspectVersion();
			}
		});
		
		administration.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A userid of "-1", the default when none is stored, means nobody is logged in, so
				// the login screen opens instead of AdministrActivity.
				if(MySharedPreference.get("userid", "-1", getApplicationContext()).equals("-1")){
					Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent);
				}else{
					startActivity(new Intent(SettingActivity.this, AdministrActivity.class));
				}
			}
		});
		
		findViewById(R.id.lay_clear).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the clear button calls Tools.clearCache; cancel just closes the dialog.
				new MyDialog(activity,-1,"提示","您确定要清除所有缓存数据吗？",null, "清除",  "取消",  18f,  16f,"#333333","#666666","#40CDFF","#666666",new MyDialogOnClick(){

					@Override
					public void sureOnClick(View v) {
						Tools.clearCache(activity);
					}

					@Override
					public void cancleOnClick(View v) {
						
					}}).show();
				
			}
		});
		
		findViewById(R.id.lay_call).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Overwrites the static AppConfig.ServicePhone from the app list when the list is
				// available. The new number then stays in place for later taps, even if the list
				// becomes unavailable.
				if(MyApplication.getIntance().getAppList()!=null)
					AppConfig.ServicePhone=MyApplication.getIntance().getAppList().getTelphone();
				Tools.Call(activity, AppConfig.ServicePhone);
			}
		});
		
		findViewById(R.id.lay_instructions).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", "使用说明");
				// Without the app list, the page opens with an empty url extra. The rule and about
				// rows below follow the same pattern.
				if(MyApplication.getIntance().getAppList()!=null)
					intent.putExtra("url", MyApplication.getIntance().getAppList().getInstructions());
				else
					intent.putExtra("url", "");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.lay_rule).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", "现金券规则");
				if(MyApplication.getIntance().getAppList()!=null)
					intent.putExtra("url", MyApplication.getIntance().getAppList().getIntegralrule());
				else
					intent.putExtra("url", "");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.lay_suggest).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, SuggestActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.lay_about).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", "关于我们");
				if(MyApplication.getIntance().getAppList()!=null)
					intent.putExtra("url", MyApplication.getIntance().getAppList().getAboutus());
				else
					intent.putExtra("url", "");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	
			
	}

	/**
	 * Sends the installed version encrypted in content, plus the plain version code and terminal
	 * type. The reply is decrypted: status 0 is taken to mean a newer version exists, and any
	 * other status shows the server's result message.
	 */
	private void InspectVersion() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("version", Tools.getVersion(activity));
		
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));//设置版本号
		params.add("terminalType", "2");
	
		System.out.println("---InspectVersion----" + "http://203.0.113.10:8401/ApiV2/Interface/"
				+ "InspectVersion?" + params);
	
		client.post(AppConfig.URL + "InspectVersion", params,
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
								json.getString("url");
								new MyDialog(activity,-1,"提示","有新版本，是否更新？",null, "确定",  "取消",  18f,  16f,"#333333","#666666","#40CDFF","#666666",new MyDialogOnClick(){
	
									@Override
									public void sureOnClick(View v) {
										// Confirming hands a fixed page address to ACTION_VIEW, so
										// the system chooses which installed app opens it.
										Uri uri = Uri.parse("http://zhushou.360.cn/detail/index/soft_id/3677600");
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}

									@Override
									public void cancleOnClick(View v) {
										
									}}).show();
								break;
							default:
								Tools.showToast(json.getString("result"),
										getApplicationContext());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after both the dialog path and any parse error, so the loading
						// indicator is always cleared after onSuccess.
						dismissLoading();
					}
	
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Failure only shows a busy message. The user can tap the version label
						// again to retry.
						Tools.showToast("服务器繁忙", getApplicationContext());
						dismissLoading();
					}
				});
	}
}
