/*
 * Shows the status of one withdrawal, identified by the "id" intent extra, together with a
 * vertical timeline of its steps. HY_init calls GetUserGetCashInfo, which posts the encrypted id
 * and login token. On status 0 the reply fills the header views and parses the "Progress" text
 * with Gson into dateList. addItems then rebuilds lay_item with one inflated row per entry. Any
 * failure while decrypting or parsing is caught, and the loading indicator is still dismissed.
 */
package com.alvatix.youli.mine;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.WithdrawalProgressBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class WithdrawalProgress extends HY_BaseEasyActivity{
	
	@ViewInject(R.id.tv_tixian)
	TextView tv_tixian;
	@ViewInject(R.id.tv_bank)
	TextView tv_bank;
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.tv_order)
	TextView tv_order;
	@ViewInject(R.id.tv_status)
	TextView tv_status;
	@ViewInject(R.id.tv_shuoming)
	TextView tv_shuoming;
	@ViewInject(R.id.lay_item)
	LinearLayout lay_item;
	
	/**
	 * The successful reply replaces this list whole, and addItems reads it; it is never appended
	 * to.
	 */
	List<WithdrawalProgressBean> dateList = new ArrayList<>();
	
	
	public WithdrawalProgress() {
		activity= this;
		HY_R_layout_id=R.layout.activity_withdrawal_progress;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		GetUserGetCashInfo();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> v) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> v) {

	}
	
	private void GetUserGetCashInfo(){
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", getIntent().getStringExtra("id"));
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserGetCashInfo----http://203.0.113.10:8401/ApiV2/Interface/GetUserGetCashInfo?"+params);
		client.post(AppConfig.URL + "GetUserGetCashInfo?", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					switch (json.getInt("status")) {
					case 0:
						
						// AccountType "2" selects the bank card fields, the same number that
						// ShareCoinWithdrawal sends as paytype for lay2. Any other value is shown
						// as an Alipay account.
						if(json.getJSONObject("result").getString("AccountType").equals("2")){
							tv_bank.setText(json.getJSONObject("result").getString("BankName"));
							tv_tixian.setText(json.getJSONObject("result").getString("BankName")+" "+json.getJSONObject("result").getString("CardUserName"));
						}else{
							tv_bank.setText("支付宝");
							tv_tixian.setText(json.getJSONObject("result").getString("AlipayAccount")+" "+ json.getJSONObject("result").getString("AlipayUserName"));
						}
						tv_fee.setText(json.getJSONObject("result").getString("Fee"));
						tv_time.setText(json.getJSONObject("result").getString("CreateTime"));
						tv_order.setText(json.getJSONObject("result").getString("GetCashNo"));
						tv_status.setText(json.getJSONObject("result").getString("GetCashStatusName"));
						tv_shuoming.setText(json.getJSONObject("result").getString("GetCashDesc"));
						Gson g = new Gson();
						Type type = new TypeToken<ArrayList<WithdrawalProgressBean>>(){}.getType();
						// "Progress" arrives as a string of JSON array text, so Gson parses it
						// separately from the org.json object.
						dateList = g.fromJson(json.getJSONObject("result").getString("Progress"), type);
						// Called only after dateList has been replaced, so the rows match this
						// reply.
						addItems();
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
	//添加提现进度条目
	@SuppressWarnings("deprecation")
	private void addItems(){
		// Clearing first means a repeat call replaces the rows instead of adding a second set.
		lay_item.removeAllViews();
		for (int i = 0; i < dateList.size(); i++) {
			// Each entry gets a fresh row inflated from item_tixian_progress, with view1 as the
			// connector above and view2 as the connector below.
			View view = LayoutInflater.from(activity).inflate(R.layout.item_tixian_progress, null);
			View view1 = view.findViewById(R.id.view1);
		    // The first row has no line above it and the last row has none below. With 3 entries,
		    // row 0 shows only view2, row 1 shows both, and row 2 shows only view1; a single entry
		    // hides both.
		    if(i==0){
				view1.setVisibility(View.GONE);
			}else {
				view1.setVisibility(View.VISIBLE);
			}
		    View view2 = view.findViewById(R.id.view2);
		    if(i==dateList.size()-1){
		    	view2.setVisibility(View.GONE);
			}else {
				view2.setVisibility(View.VISIBLE);
			}
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_time.setText(dateList.get(i).getDateTime());
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			tv1.setText(dateList.get(i).getProgressName());
			ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
			
			// An entry whose name contains the account-error text is always marked with the error
			// icon in red, whatever its IsOpen value.
			if(dateList.get(i).getProgressName().contains("账号异常")){
				iv1.setImageResource(R.drawable.yichang);
				tv1.setTextColor(Color.parseColor("#f66065"));
			}else {
				// IsOpen "1" marks a reached step in blue with the passed icon; any other value is
				// grey with the waiting icon.
				if(dateList.get(i).getIsOpen().equals("1")){
					iv1.setImageResource(R.drawable.tongguo);
					tv1.setTextColor(Color.parseColor("#36b7f5"));
				}else {
					tv1.setTextColor(Color.parseColor("#999999"));
					iv1.setImageResource(R.drawable.dengdai);
				}
				
			}
			lay_item.addView(view);
		}
	}
}
