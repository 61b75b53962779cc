/*
 * Form for adding a user address: contact name, phone, a province, city and district picked from a
 * wheel popup, a detailed address and a default checkbox. HY_init connects the popup to the city
 * label and the three name fields, keeps isdefault in step with the checkbox and guards the save
 * button with empty-field checks. AddUserAddress sends all values as one encrypted "content"
 * parameter and, on status 0, finishes with RESULT_OK and no extras.
 */
package com.alvatix.youli.mine.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.selectarealib.SelectAreaWheelPopW;
import com.alvatix.selectarealib.SelectAreaWheelPopWOnClick;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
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

/**
 * 地址
 */
public class AddadressActivity extends HY_BaseEasyActivity {
	public AddadressActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_addadress;
	}
	@ViewInject(R.id.city) TextView city;
	@ViewInject(R.id.cityadress) LinearLayout cityadress;
	/**
	 * Region picker. It is set up with getInstance(activity) in HY_init before the cityadress
	 * click can open it.
	 */
	SelectAreaWheelPopW provinceW=new SelectAreaWheelPopW();
	@ViewInject(R.id.checkBox) CheckBox checkBox;
	@ViewInject(R.id.ed_name) EditText ed_name;
	@ViewInject(R.id.ed_phone) EditText ed_phone;
	@ViewInject(R.id.ed_address) EditText ed_address;
	/**
	 * Region names are set only by the popup's confirm callback, which also fills the city label.
	 * The save check tests that label rather than these fields.
	 */
	String provincename="",cityname="",regionname="";
	/**
	 * "1" while the checkbox is ticked, "0" otherwise; sent unchanged under "isdefault".
	 */
	String isdefault="0";
	@Override
	public void HY_initWidgetAction() {
	}
	@Override
	public void HY_initLayoutParams() {
	}
	@Override
	protected void HY_init() {
		provinceW.getInstance(activity);
		cityadress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				provinceW.showPopw(city,new SelectAreaWheelPopWOnClick() {
					@Override
					public void sureOnClick(int provinceId, int cityId,int regionId, String provinceName, String cityName,String regionName) {
						// The label joins the three names with no separator, for display only. The
						// separate names are kept for the request.
						city.setText(provinceName+cityName+regionName);
						provincename=provinceName;
						cityname=cityName;
						regionname=regionName;
					}
					@Override
					public void cancleOnClick() {
					}
				});
			}
		});
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					isdefault="1";
				} else {
					isdefault="0";
				}
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in form order and stop at the first empty field, so only one prompt
				// shows. The phone number's format is not checked.
				if (ed_name.getText().toString().equals("")) {
					showToast("请输入姓名",activity);
				} else if (ed_phone.getText().toString().equals("")) {
					showToast("请输入手机号",activity);
				} else if (city.getText().toString().equals("")) {
					showToast("请选择省市区",activity);
				} else if (ed_address.getText().toString().equals("")) {
					showToast("请输入详细地址",activity);
				}else {
					AddUserAddress();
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
	private void AddUserAddress(){
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Unlike the profile edits, this map carries no requesttime.
		map.put("logintoken",MySharedPreference.get("userid", "-1",activity));
		map.put("linkman", ed_name.getText().toString());
		map.put("linkmanphone", ed_phone.getText().toString());
		map.put("provincename", provincename);
		map.put("cityname", cityname);
		map.put("regionname", regionname);
		map.put("address", ed_address.getText().toString());
		map.put("isdefault", isdefault);
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---AddUserAddress----http://203.0.113.10:8401/ApiV2/Interface/AddUserAddress?" + params);
		client.post(AppConfig.URL + "AddUserAddress", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							switch (json.getInt("status")) {
							case 0:
								// Toasts here use the application context; success returns
								// RESULT_OK without result data.
								Tools.showToast("添加成功",getApplicationContext());
								setResult(RESULT_OK);
								finish();
								break;
							default:
								Tools.showToast(json.getString("result"),getApplicationContext());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
					}
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Tools.showToast("服务器繁忙",getApplicationContext());
						dismissLoading();
					}
				});
	}
}
