/*
 * Edits or deletes one saved user address. HY_init fills the form from a UserAddressBean parsed
 * out of the intent's "json" extra, then wires up the area picker, the default checkbox, the save
 * button and the delete popup. The picker and checkbox write into provincename, cityname,
 * regionname and isdefault, and EditUserAddress sends these along with the text fields. Both
 * network methods take the address id from addressBean, so they depend on that parse having run.
 * On a status 0 reply, either request sets RESULT_OK and closes the activity.
 */
package com.alvatix.youli.mine.setting;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.selectarealib.SelectAreaWheelPopW;
import com.alvatix.selectarealib.SelectAreaWheelPopWOnClick;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.UserAddressBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class SetadressActivity extends HY_BaseEasyActivity {
	/**
	 * Sets the base-class activity reference and layout id at construction, before HY_init runs
	 * and uses both.
	 */
	public SetadressActivity(){activity=this;HY_R_layout_id=R.layout.activity_setadress;}
	@ViewInject(R.id.city)TextView city;
	@ViewInject(R.id.cityadress)LinearLayout cityadress;
	@ViewInject(R.id.ed_name)EditText ed_name;
	@ViewInject(R.id.ed_phone)EditText ed_phone;
	@ViewInject(R.id.ed_address)EditText ed_address;
	@ViewInject(R.id.checkBox)CheckBox checkBox;
	@ViewInject(R.id.delete)LinearLayout delete;
	PopupWindow pup;
	/**
	 * The default flag is sent to the server as a string, "1" for default and "0" otherwise. The
	 * checkbox listener keeps it in step, and loading the bean overwrites it.
	 */
	String isdefault="0";
	/**
	 * Wheel picker for province, city and region. HY_init binds it to the activity before its
	 * popup can be opened.
	 */
	SelectAreaWheelPopW provinceW=new SelectAreaWheelPopW();
	UserAddressBean addressBean;
	/**
	 * The area parts are held apart from the city label, which shows them joined together. They
	 * start empty, so a form whose area was never picked or loaded sends empty names.
	 */
	String provincename="",cityname="",regionname="";
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		
		provinceW.getInstance(activity);
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				popwDel(v);
			}
		});
		cityadress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The callback gives both ids and names, but only the names are kept. The label
				// joins them with no separator, so province "A", city "B" and region "C" show as
				// "ABC".
				provinceW.showPopw(city,new SelectAreaWheelPopWOnClick(){

					@Override
					public void sureOnClick(int provinceId, int cityId,
							int regionId, String provinceName, String cityName,
							String regionName) {
						city.setText(provinceName+cityName+regionName);
						provincename= provinceName;
						cityname= cityName;
						regionname= regionName;
					}

					@Override
					public void cancleOnClick() {
						
					}
					
				});
		
			}
		});
		// Mirrors the checkbox into isdefault on every change, including the programmatic
		// setChecked made during prefill.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isdefault="1";
				}else{
					isdefault="0";
				}
				
			}
		});
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first empty field: name, phone, area
				// label, then detailed address. The edit request is sent only when all four hold
				// text; the phone is checked for nothing beyond being non-empty.
				if(ed_name.getText().toString().equals("")){
					showToast("请输入姓名", activity);
				}else if(ed_phone.getText().toString().equals("")){
					showToast("请输入手机号", activity);
				}else if(city.getText().toString().equals("")){
					showToast("请选择省市区", activity);
				}else if(ed_address.getText().toString().equals("")){
					showToast("请输入详细地址", activity);
				}else{
					EditUserAddress();
				
				}
			}
		});
		// If the "json" extra is missing or can't be parsed, the exception is caught here and the
		// rest of the prefill is skipped, leaving those fields as they were.
		try {
			
		
		 Gson gson=new Gson();
		  Type type =  new TypeToken<UserAddressBean>(){}.getType();
		  addressBean=gson.fromJson(getIntent().getStringExtra("json") , type);
		  ed_name.setText(addressBean.getLinkman());
		  ed_phone.setText(addressBean.getLinkmanphone());
		  ed_address.setText(addressBean.getAddress());
		  isdefault=addressBean.getIsdefault();
		  // setChecked(true) fires the listener above, which writes "1" into isdefault again.
		  if(isdefault.equals("1")){
			  checkBox.setChecked(true);
		  }
		  provincename=addressBean.getProvincename();
		  cityname=addressBean.getCityname();
		  regionname=addressBean.getRegionname();
		  // Rebuilds the label the same way the picker does, so a loaded address displays exactly
		  // like a freshly picked one.
		  city.setText((provincename+cityname+regionname));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}

	
	/**
	 * Shows a full-screen confirmation popup centred over the given view. Confirming starts the
	 * delete request and closes the popup; cancelling only closes it. The pup field is replaced on
	 * each call, so both listeners dismiss the latest popup.
	 */
	void popwDel(View delete){
		View view = LayoutInflater.from(activity).inflate(R.layout.pup_adress_delete, null);

		TextView sure=(TextView) view.findViewById(R.id.sure);
		TextView cancle=(TextView) view.findViewById(R.id.cancle);
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DelUserAddress();
				pup.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pup.dismiss();
			}
		});
		pup=new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// On older platform versions a PopupWindow closes on an outside touch only when it has a
		// background, which is why an empty BitmapDrawable is set here.
		pup.setBackgroundDrawable(new BitmapDrawable());
		pup.setFocusable(true);
		pup.setOutsideTouchable(true);
		pup.showAtLocation(delete, Gravity.CENTER,0,0);
	}
	
	
	
	 /**
	  * Packs the form fields and the stored area and default flag into a map, then AESUtil.Ase
	  * encrypts the map into a single content parameter. That is posted together with the app
	  * version and terminal type "2". The login token is the stored userid, or "-1" when none is
	  * saved.
	  */
	 void EditUserAddress() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		map.put("linkman", ed_name.getText().toString());
		map.put("linkmanphone", ed_phone.getText().toString());
		map.put("provincename",  provincename);
		map.put("cityname", cityname);
		map.put("regionname", regionname);
		map.put("address", ed_address.getText().toString());
		map.put("isdefault", isdefault);
		// Reuses the id of the address loaded in HY_init, so the edit targets that record.
		map.put("addressid", addressBean.getAddressid());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));//设置版本号
		params.add("terminalType","2");

		System.out.println("---EditUserAddress----" + "http://203.0.113.10:8401/ApiV2/Interface/"
				+ "EditUserAddress?" + params);

		client.post(AppConfig.URL + "EditUserAddress", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							// The response body is encrypted too. It is decrypted and read as
							// JSON: status 0 means success, and any other status carries a message
							// in result that is shown as a toast.
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								Tools.showToast("修改成功", getApplicationContext());
								// RESULT_OK tells the launching screen that the address changed
								// before this screen closes.
								setResult(RESULT_OK);
								finish();
								break;
							default:
								Tools.showToast(json.getString("result"),
										getApplicationContext());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after success and after any decrypt or parse error alike, so the
						// loading indicator is cleared on every onSuccess path.
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// A network or HTTP failure only shows a busy message and clears the
						// loading indicator; the form stays open for another try.
						Tools.showToast("服务器繁忙", getApplicationContext());
						dismissLoading();
					}
				});
	}
	
	 /**
	  * Uses the same encrypted envelope as EditUserAddress but sends only the login token and the
	  * id of the loaded address.
	  */
	 void DelUserAddress() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		
		// The single address id is sent under the key addressidarr.
		map.put("addressidarr", addressBean.getAddressid());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));//设置版本号
		params.add("terminalType","2");

		System.out.println("---DelUserAddress----" + "http://203.0.113.10:8401/ApiV2/Interface/"
				+ "DelUserAddress?" + params);

		client.post(AppConfig.URL + "DelUserAddress", params,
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
								Tools.showToast("删除成功", getApplicationContext());
								setResult(RESULT_OK);
								finish();
								break;
							default:
								Tools.showToast(json.getString("result"),
										getApplicationContext());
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
						Tools.showToast("服务器繁忙", getApplicationContext());
						dismissLoading();
					}
				});
	}
}
