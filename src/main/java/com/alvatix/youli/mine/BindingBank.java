/*
 * Shows a form for binding a bank card and submits it to the server. HY_init fills the form from
 * intent extras and starts an encrypted request for the bank list, which fills the shared list
 * field. The city and bank pickers write the province, city and bank ids that the submit request
 * later sends. btn checks the form fields, then BindUserBankCard posts everything and closes the
 * screen when the server reports success.
 */
package com.alvatix.youli.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.selectarealib.SelectAreaWheelPopW;
import com.alvatix.selectarealib.SelectAreaWheelPopWOnClick;
import com.alvatix.selecttimelib.SelectWheelPopW;
import com.alvatix.selecttimelib.SelectWheelPopWOnClick;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.BankList;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/** 
 * 类描述：绑定银行卡
 *
 */
public class BindingBank extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_bank)
	TextView tv_bank;
	@ViewInject(R.id.ed_name)
	EditText ed_name;
	@ViewInject(R.id.ed_num)
	EditText ed_num;
	@ViewInject(R.id.tv_city)
	TextView tv_city;
	@ViewInject(R.id.ed_bank)
	EditText ed_bank;

	/**
	 * Must be set up by getInstance in HY_init before the city picker is opened.
	 */
	SelectAreaWheelPopW popW = new SelectAreaWheelPopW();
	SelectWheelPopW bankPopw = new SelectWheelPopW();
	/**
	 * These ids are sent as-is in the bind request: they start from intent extras and are replaced
	 * by picker choices.
	 */
	String provinceid = "", cityid = "", bankid = "", bankbranch = "";
	/**
	 * Replaced as a whole when the bank list arrives; the bank picker maps a wheel index back into
	 * this list by position.
	 */
	ArrayList<BankList> list = new ArrayList<>();

	/**
	 * Sets activity before any callback runs, since every toast, picker and request below uses it.
	 */
	public BindingBank() {
		activity = this;
		HY_R_layout_id = R.layout.binding_bank;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Done before any click so that tv_city can show the area wheel.
		popW.getInstance(activity);
		GetBankList();

		// Prefills the form from the caller's extras, so the ids are already set if the user
		// changes nothing.
		bankbranch = getIntent().getStringExtra("bankbranch");
		ed_bank.setText(bankbranch);

		provinceid = getIntent().getStringExtra("provinceid");
		cityid = getIntent().getStringExtra("cityid");
		bankid = getIntent().getStringExtra("bankid");
		tv_bank.setText(getIntent().getStringExtra("bankname"));
		ed_name.setText(getIntent().getStringExtra("name"));
		ed_num.setText(getIntent().getStringExtra("num"));
		tv_city.setText(getIntent().getStringExtra("bankprovincename") + getIntent().getStringExtra("bankcityname"));

	}

	/** 请求银行列表 */
	private void GetBankList() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		// The request time is the only field; the whole map is encrypted into one "content"
		// parameter, while versioncode and terminalType "2" are sent as plain parameters.
		map.put("requesttime", DateUtils.getCurrentDate());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetBankList----http://203.0.113.10:8401/ApiV2/Interface/GetBankList?" + params);
		client.post(AppConfig.URL + "GetBankList?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					// The body is decrypted before parsing; any failure goes to the catch below,
					// and dismissLoading still runs after it.
					String result = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					// Status 0 means result holds a JSON array of banks; any other status shows
					// result as the message.
					switch (json.getInt("status")) {
					case 0:
						Gson gson = new Gson();
						// The TypeToken keeps the ArrayList<BankList> element type so Gson can
						// build typed items.
						Type type = new TypeToken<ArrayList<BankList>>() {
						}.getType();
						list = gson.fromJson(json.getString("result"), type);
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

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/** 所在城市 */
	@OnClick(R.id.tv_city)
	void tv_city(View v) {
		// In NOREGION mode regionId is ignored; ids become strings by concatenation, so provinceId
		// 11 is stored as "11".
		popW.showPopw(v, SelectAreaWheelPopW.NOREGION, new SelectAreaWheelPopWOnClick() {

			@Override
			public void sureOnClick(int provinceId, int cityId, int regionId, String provinceName, String cityName, String regionName) {
				provinceid = provinceId + "";
				cityid = cityId + "";
				tv_city.setText(provinceName + cityName);
			}

			@Override
			public void cancleOnClick() {
			}
		});
	}

	/** 银行 */
	@OnClick(R.id.tv_bank)
	void tv_bank(View v) {
		// If the list has not arrived yet or is empty, the tap does nothing.
		if (list != null && list.size() > 0) {
			String[] array = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				array[i] = list.get(i).getBankname();
			}
			bankPopw.showPopw(activity, v, array, new SelectWheelPopWOnClick() {

				@Override
				public void sureOnClick(int index, String bankname) {
					tv_bank.setText(bankname);
					// The index matches because array was filled in the same order as list.
					bankid = list.get(index).getBankid();
				}

				@Override
				public void cancleOnClick() {

				}
			});
		}
	}

	/** 提交 */
	@OnClick(R.id.btn)
	void btn(View v) {
		// The checks run in this order and report only the first empty field; they compare the
		// shown text, so prefilled values pass.
		if (tv_city.getText().toString().equals(""))
			showToast("请选择开户地", activity);
		else if (tv_bank.getText().toString().equals(""))
			showToast("请选择开户行", activity);
		else if (ed_bank.getText().toString().equals(""))
			showToast("请输入开户支行", activity);
		else if (ed_name.getText().toString().equals(""))
			showToast("请输入持卡人姓名", activity);
		else if (ed_num.getText().toString().equals(""))
			showToast("请输入银行卡号", activity);
		else {
			// Read again at submit because the user may have edited the prefilled branch.
			bankbranch = ed_bank.getText().toString();
			BindUserBankCard();
		}
	}

	/** 绑定银行卡 */
	private void BindUserBankCard() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("cardusername", ed_name.getText().toString());
		map.put("bankcardno", ed_num.getText().toString());
		map.put("cityid", cityid);
		map.put("provinceid", provinceid);
		map.put("bankid", bankid);
		map.put("bankbranch", bankbranch);
		// The login token is the stored "userid", or "-1" when nothing is stored.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---BindUserBankCard----http://203.0.113.10:8401/ApiV2/Interface/BindUserBankCard?" + params);
		client.post(AppConfig.URL + "BindUserBankCard?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					// On status 0 the screen closes after the toast; any other status shows the
					// server's message and keeps the form open.
					switch (json.getInt("status")) {
					case 0:
						showToast("绑定成功", activity);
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Any network or HTTP failure shows the same generic message and clears the
				// loading indicator.
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
}
