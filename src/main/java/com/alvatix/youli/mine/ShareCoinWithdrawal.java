/*
 * Withdrawal form for three kinds of balance, chosen by the "from" extra: 0 share coins, 1
 * balance, 2 cash coupons. HY_init sets the titles and labels for that kind and puts the available
 * amount from the "fee" extra into tv_fee. lay1 and lay2 set paytype and show the matching tick.
 * The btn handler checks the input in a fixed order and only then calls UserGetCash. That method
 * sends from as feetype (0→1, 1→2, 2→3) with paytype, amount and password in one encrypted
 * request, and closes the screen on status 0.
 */
package com.alvatix.youli.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ShareCoinWithdrawal extends HY_BaseEasyActivity {

	@ViewInject(R.id.ed_fee)
	EditText ed_fee;
	@ViewInject(R.id.ed_pass)
	EditText ed_pass;
	@ViewInject(R.id.iv1)
	ImageView iv1;
	@ViewInject(R.id.iv2)
	ImageView iv2;
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv1)
	TextView tv1;
	@ViewInject(R.id.tv2)
	TextView tv2;
	@ViewInject(R.id.tv3)
	TextView tv3;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	/**
	 * Sent as accounttype. It defaults to 1, so a user who never taps lay1 or lay2 withdraws with
	 * type 1.
	 */
	int paytype=1;//1、支付宝 2、银行卡
	/**
	 * 0.分享币 1.余额 2.现金券
	 */
	int from = 0;

	public ShareCoinWithdrawal() {
		activity = this;
		HY_R_layout_id = R.layout.share_coin_witharawal;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Read once here. onClick and UserGetCash rely on it being set before any tap.
		from = getIntent().getIntExtra("from", 0);
		if (from == 1) {
			tv_title.setText("提现");
			tv2.setText("可提现余额 : ");
			tv1.setText("提现金额");
			tv3.setVisibility(View.GONE);
		}else if(from==2){
			tv_title.setText("提现");
			tv2.setText("可提现现金券：");
			tv1.setText("提现现金");
			tv3.setVisibility(View.GONE);
		} else {
			tv_title.setText("分享币提现");
			tv2.setText("可提现分享币 : ");
			tv1.setText("提现分享币");
			tv3.setVisibility(View.VISIBLE);
		}
		// The available amount stays a string; the btn checks parse it each time they run.
		tv_fee.setText(getIntent().getStringExtra("fee"));
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> v) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> v) {

	}

	@OnClick({R.id.tv_record,R.id.lay1,R.id.lay2,R.id.btn})
	void onClick(View v){
		switch (v.getId()) {
		case R.id.tv_record:
			Bundle bundle = new Bundle();
			// Passes the same balance kind on, so the records screen can list withdrawals of that
			// kind.
			bundle.putInt("from", from);
			mStartActivity(WithdrawalRecords.class, bundle);
			break;
		case R.id.lay1:
			paytype=1;
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.GONE);
			break;
		case R.id.lay2:
			paytype=2;
			iv2.setVisibility(View.VISIBLE);
			iv1.setVisibility(View.GONE);
			break;
		case R.id.btn:
			// Empty input and a lone "." are rejected first, because the numeric parsing further
			// down would throw on them.
			if(ed_fee.getText().toString().equals("") || ed_fee.getText().toString().equals(".")){
				showToast("请输入提现金额",activity);
			}else {
				// Checks that there is a balance before the amount rules: an empty or zero tv_fee
				// stops here.
				if(tv_fee.getText().toString().equals("") || Float.valueOf(tv_fee.getText().toString())==0){
					showToast("你的暂无提现金额",activity);
				}else{
					// The amount must be at least 100 and a whole multiple of 100. For example,
					// 250 gives 250%100=50 and is rejected, 100.5 leaves 0.5 and is rejected, and
					// 300 passes.
					if(Double.parseDouble(ed_fee.getText().toString())<100 ||Double.parseDouble(ed_fee.getText().toString())%100 != 0){
						showToast("只能提现一百的整数倍",activity);
					}else{
						// The amount is compared with the balance as floats. For example, 300
						// against a balance of 250.5 is rejected, while 200 passes.
						if(Float.valueOf(ed_fee.getText().toString())>Float.valueOf(tv_fee.getText().toString())){
							showToast("你的提现数目过大",activity);
						}else{
							// Only emptiness is checked here; the server judges whether the
							// password is correct.
							if(ed_pass.getText().toString().equals("")){
								showToast("请输入登录密码",activity);
							}else{
								UserGetCash();
							}
						}
					} 
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void UserGetCash() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("accounttype", paytype+"");
		// Maps the screen's balance kind to the server's feetype code.
		if (from == 1) {
			map.put("feetype", "2"); //1分享币提现2现金余额提现
		}else if (from == 2) {
			map.put("feetype", "3");
		} else {
			map.put("feetype", "1"); //1分享币提现2现金余额提现
		}
		map.put("fee", ed_fee.getText().toString());
		map.put("password", ed_pass.getText().toString());
		// The login token falls back to an empty string here when no "userid" preference is
		// stored.
		map.put("logintoken", MySharedPreference.get("userid", "", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---UserGetCash----http://203.0.113.10:8401/ApiV2/Interface/UserGetCash?"+params);
		client.post(AppConfig.URL + "UserGetCash?", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					// On success the form closes; any other status keeps it open, with the server
					// message shown.
					switch (json.getInt("status")) {
					case 0:
						showToast("提现成功", activity);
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
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
}
