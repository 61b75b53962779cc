/*
 * Runs the direct "buy now" checkout for one product, using the price, quantity, shipping and
 * product details passed in the launching Intent. HY_init shows the item total and the grand
 * total, and onResume loads the user's addresses and preselects one. The user can replace it
 * through AdministrActivity (request code 1). Submitting needs a non-empty addressid.
 * AddMallProductOrder then posts the order and opens ToPayTwo (request code 11), and this screen
 * finishes once that returns RESULT_OK. The flags isSelect and isGet decide whether a resume may
 * overwrite the chosen address with a fresh server lookup.
 */
package com.alvatix.youli.shop;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.ToPayTwo;
import com.alvatix.youli.mine.bean.UserAddressBean;
import com.alvatix.youli.mine.setting.AdministrActivity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 直接支付
 * 
 */
public class DirectPurchaseActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv_fee2)
	TextView tv_fee2;
	@ViewInject(R.id.tv_delivery)
	TextView tv_delivery;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	@ViewInject(R.id.tv_address)
	TextView tv_address;
	@ViewInject(R.id.ed_content)
	EditText ed_content;
	@ViewInject(R.id.tv_add)
	TextView tv_add;
	@ViewInject(R.id.tv_product)
	TextView tv_product;
	@ViewInject(R.id.count)
	TextView count;
	@ViewInject(R.id.iv_logo)
	ImageView iv_logo;
	@ViewInject(R.id.tv_size)
	TextView tv_size;

	/**
	 * Id of the chosen delivery address. An empty value means none is chosen yet, and submitting
	 * is blocked until one is.
	 */
	String addressid = "";
	String fee = "";
	String deliveryprice = ""; // 运费
	DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * True only after a manual pick from AdministrActivity. It stops onResume from replacing that
	 * pick with the server default.
	 */
	boolean isSelect = false;
	/**
	 * True when addressid came from GetUserAddress rather than from a manual pick. Only such an
	 * address is refreshed again on resume.
	 */
	boolean isGet = false;

	public DirectPurchaseActivity() {
		HY_R_layout_id = R.layout.activity_direct_purchase;
		activity = this;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// Every extra is parsed inside this try, so a missing or non-numeric extra skips the
		// remaining setText calls and leaves those views at their layout defaults.
		try {
			fee = getIntent().getStringExtra("fee");

			Tools.ImageLoaderShow(activity, getIntent().getStringExtra("logo"),iv_logo);
			tv_product.setText(getIntent().getStringExtra("name"));
            tv_size.setText(getIntent().getStringExtra("size"));
			count.setText("x " + getIntent().getStringExtra("num"));
			// The fee extra carries one leading character before the number, which is dropped
			// here. For example, "￥12.5" becomes "12.5".
			fee = fee.substring(1);
			// Item subtotal is unit price times quantity. For example, 12.5 × 3 = 37.5, which
			// displays as "37.50".
			tv_fee.setText("￥"
					+ decimalFormat.format(Double.valueOf(fee)
					* Double.valueOf(getIntent().getStringExtra("num"))));

			// 运费
			deliveryprice = getIntent().getStringExtra("deliveryprice");
			// The grand total adds shipping to the subtotal. For example, 37.5 + 8 = 45.5, which
			// shows as "45.50" after rounding half-up to two places.
			double total = Double.valueOf(fee)
					* Double.valueOf(getIntent().getStringExtra("num"))
					+ Double.valueOf(deliveryprice);
			BigDecimal b = new BigDecimal(total);
			tv_fee2.setText("合计：￥"
					+ decimalFormat.format(b.setScale(2, BigDecimal.ROUND_HALF_UP)));
			// Shipping is displayed exactly as the raw extra string, without reformatting.
			tv_delivery.setText("运费：￥" + deliveryprice);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.lay_address, R.id.tv_submit })
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_address:
			// Clearing the flag here means that, if the picker is cancelled, onResume again
			// decides whether to reload the address.
			isSelect = false;
			Intent intent = new Intent(activity, AdministrActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_submit:
			//-------确认
			if (addressid.equals("")) {
				showToast("请选择收货地址", activity);
			} else {
				AddMallProductOrder();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the order as one AES-encrypted "content" payload plus plain version and terminal
	 * fields, then decrypts the reply. Status 0 moves on to payment, and any other status shows
	 * the server's "result" text.
	 */
	private void AddMallProductOrder() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();

		// The login token is the stored "userid" preference, with "-1" used when none is saved.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		map.put("mallproudctpriceid",
				getIntent().getStringExtra("productproceid"));
		map.put("buycount", getIntent().getStringExtra("num"));
		map.put("useraddressid", addressid);
		map.put("userdesc", ed_content.getText().toString());
		map.put("productid", getIntent().getStringExtra("id"));
		String content = AESUtil.Ase(map);

		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---AddMallProductOrder----http://203.0.113.10:8401/ApiV2/Interface/AddMallProductOrder?"
				+ params);

		client.post(AppConfig.URL + "AddMallProductOrder", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject jsonObject = new JSONObject(result);
							System.out.println(">>" + result);
							int status = jsonObject.getInt("status");

							switch (status) {
							case 0:
								// 成功
								Intent i = new Intent(activity,
										ToPayTwo.class);
								// from=2 marks a direct purchase, as opposed to a purchase from
								// the cart.
								i.putExtra("from", 2);
								i.putExtra("fee",
										jsonObject.getString("sumprice"));
								i.putExtra("orderid", jsonObject.getString(
										"orderid"));
								// 1从购物车中添加购物
								// 2直接购买（购物车中没有）
								startActivityForResult(i, 11);
								break;

							default:
								Tools.showToast(jsonObject.getString("result"),
										getApplicationContext());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Placed after the try block, so the loading indicator is dismissed even
						// when decryption or JSON parsing throws.
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Tools.showToast("服务器繁忙",
								getApplicationContext());
						dismissLoading();
					}
				});
	}

	/**
	 * Fetches the first page of the user's addresses. It shows the entry flagged isdefault "1", or
	 * else the first entry, and stores its id in addressid with isGet set. tv_add is made visible
	 * first and is hidden only once an address is found, so an empty list leaves it visible and
	 * addressid unchanged.
	 */
	private void GetUserAddress() {
		tv_add.setVisibility(View.VISIBLE);
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		map.put("page", "1");
		String content = AESUtil.Ase(map);

		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserAddress----http://203.0.113.10:8401/ApiV2/Interface/GetUserAddress?"
				+ params);

		client.post(AppConfig.URL + "GetUserAddress", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject jsonObject = new JSONObject(result);
							System.out.println(">>" + result);
							int status = jsonObject.getInt("status");

							switch (status) {
							case 0:
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<UserAddressBean>>() {
								}.getType();
								ArrayList<UserAddressBean> list = gson.fromJson(
										jsonObject.getString("result"), type);

								boolean isHas = false;
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).getIsdefault().equals("1")) {
										tv_add.setVisibility(View.GONE);
										isHas = true;
										tv_name.setText(list.get(i)
												.getLinkman());
										tv_phone.setText(list.get(i)
												.getLinkmanphone());
										tv_address.setText(list.get(i)
												.getProvincename()
												+ list.get(i).getCityname()
												+ list.get(i).getRegionname()
												+ list.get(i).getAddress());
										addressid = list.get(i).getAddressid();
										isGet = true;
										// Stops at the first default entry, so if several entries
										// are flagged, the earliest one wins.
										break;
									}
								}

								// Fallback used when no entry is flagged as default. For example,
								// with three addresses and none flagged, list.get(0) is shown.
								if (!isHas && list != null && list.size() > 0) {
									tv_add.setVisibility(View.GONE);
									tv_name.setText(list.get(0).getLinkman());
									tv_phone.setText(list.get(0)
											.getLinkmanphone());
									tv_address.setText(list.get(0)
											.getProvincename()
											+ list.get(0).getCityname()
											+ list.get(0).getRegionname()
											+ list.get(0).getAddress());
									addressid = list.get(0).getAddressid();
									isGet = true;
								}
								break;
							default:
								Tools.showToast(jsonObject.getString("result"),
										getApplicationContext());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Tools.showToast("服务器繁忙",
								getApplicationContext());
						dismissLoading();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the user returns from the picker with a result, onActivityResult has already set
		// isSelect to true, so the manual choice is kept. The address is refetched only on first
		// entry (addressid empty) or when the current address came from an earlier fetch (isGet).
		// A manual pick followed by a cancelled second visit to the picker therefore keeps the
		// manual pick.
		if (isSelect == false) {
			if (addressid.equals("")) {
				GetUserAddress();
			} else {
				if (isGet) {
					GetUserAddress();
				}
			}
		}
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * Activity返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Setting isSelect and clearing isGet together shield this manual choice from
				// later onResume refetches.
				isSelect = true;
				isGet = false;
				tv_add.setVisibility(View.GONE);
				tv_name.setText(data.getStringExtra("name"));
				tv_phone.setText(data.getStringExtra("phone"));
				tv_address.setText(data.getStringExtra("address"));
				addressid = data.getStringExtra("id");
			}

			if (requestCode == 11) {
				// Payment finished with RESULT_OK, so the checkout screen closes.
				finish();
			}
		}
	}
}
