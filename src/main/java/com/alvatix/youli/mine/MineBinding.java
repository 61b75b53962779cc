/*
 * Holds the user's Alipay and bank-card binding details and passes them to the screen that edits
 * them. onResume refetches the details from GetUserInfo into string fields every time the screen
 * comes to the front, so changes made in BindingAlipay or BindingBank show up on return. Tapping
 * lay1 or lay2 copies the current field values into a Bundle for the matching screen. Until the
 * first response arrives, those values are empty strings.
 */
package com.alvatix.youli.mine;

import android.os.Bundle;
import android.view.View;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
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

public class MineBinding extends HY_BaseEasyActivity {

    public MineBinding() {
        activity=this;
        HY_R_layout_id=R.layout.mine_binding;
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
	/**
	 * Opens BindingAlipay with the current account holder name as "name" and the account as "num".
	 */
	@OnClick(R.id.lay1)
	void lay1(View v){
		Bundle bundle=new Bundle();
		bundle.putString("name", alipayusername);
		bundle.putString("num", alipayaccount);
		mStartActivity(BindingAlipay.class,bundle);
	}
	/**
	 * Opens BindingBank with card, holder, bank and region fields as they stood when the tap
	 * happened.
	 */
	@OnClick(R.id.lay2)
	void lay2(View v){
		Bundle bundle=new Bundle();
		bundle.putString("provinceid", bankprovinceid);
		bundle.putString("cityid", bankcityid);
		bundle.putString("bankname", bankname);
		bundle.putString("name", cardusername);
		bundle.putString("num", bankcardno);
		bundle.putString("bankid", bankid);

		bundle.putString("bankprovincename", bankprovincename);
		bundle.putString("bankcityname", bankcityname);
		// bankbranch is stored with putSerializable, unlike the other values, which use putString.
		bundle.putSerializable("bankbranch", bankbranch);
		mStartActivity(BindingBank.class,bundle);
	}
	
	/**
	 * These fields start as empty strings, so a tap before GetUserInfo answers still passes
	 * non-null values.
	 */
	String alipayusername="",alipayaccount="",bankprovinceid="",bankcityid="",bankname="",cardusername="",bankcardno="",
			bankprovincename="",bankcityname="",bankid="",bankbranch="";
	@Override
    public void onResume() {
      // The fetch runs on every resume, not only on creation, so values saved in a binding screen
      // are current when the user comes back.
      super.onResume();
      GetUserInfo();
	}
	private void GetUserInfo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content=AESUtil.Ase(map);

	    params.add("content", content);
	    params.add("versioncode", Tools.getVersion(activity));
	    params.add("terminalType", "2");
		client.post(AppConfig.URL + "GetUserInfo?", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json;
					json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {

						case 0:
							// Fields are assigned one by one. If a key is missing, getString
							// throws partway through: fields before it hold new values, and fields
							// after it keep their old ones.
							JSONObject jsonObject=json.getJSONObject("result");
							alipayusername=jsonObject.getString("alipayusername");
							alipayaccount=jsonObject.getString("alipayaccount");
							bankbranch=jsonObject.getString("bankbranch");
							bankprovinceid=jsonObject.getString("bankprovinceid");
							bankcityid=jsonObject.getString("bankcityid");
							bankname=jsonObject.getString("bankname");
							cardusername=jsonObject.getString("cardusername");
							bankcardno=jsonObject.getString("bankcardno");
							bankcityname=jsonObject.getString("bankcityname");
							bankprovincename=jsonObject.getString("bankprovincename");
							bankid=jsonObject.getString("bankid");
						break;
		
						// Any non-zero status leaves every field unchanged and shows the server's
						// "result" text as a toast.
						default:
							showToast(json.getString("result"), activity);
							break;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				dismissLoading();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

}
