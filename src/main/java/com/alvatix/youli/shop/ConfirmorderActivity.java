/*
 * Runs the confirm-order step of a cart checkout. On start it fetches the carts named by the "id"
 * intent extra and lists each store's products with a note field per store, plus the total price
 * and summed freight. On each resume it may load the user's addresses and show the default one, or
 * else the first. Picking an address in AdministrActivity fills the same fields and blocks the
 * next reload. Submitting needs an address id and a loaded adapter, posts the order with the
 * joined store notes, and opens ToPayTwo with the returned total and order id.
 */
package com.alvatix.youli.shop;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.ToPayTwo;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.mine.bean.UserAddressBean;
import com.alvatix.youli.mine.setting.AdministrActivity;
import com.alvatix.youli.shop.bean.CartInfoBean;
import com.alvatix.youli.shop.bean.CartMallListBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

//确认下单
public class ConfirmorderActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.send_order)
	LinearLayout send_order;
	/**
	 * Stays null until GetCartInfoBeforePay succeeds; the submit path checks this to know the cart
	 * data has loaded.
	 */
	OrderAdapter adapter;
	@ViewInject(R.id.tv_address)
	TextView tv_address;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	@ViewInject(R.id.sure_order)
	ListView sure;
	@ViewInject(R.id.tv_add)
	TextView tv_add;
	@ViewInject(R.id.tv_fee2)
	TextView tv_fee2;
	@ViewInject(R.id.tv_delivery)
	TextView tv_delivery;
	/**
	 * Empty string means no address chosen yet; submit refuses to send the order while it is
	 * empty.
	 */
	String addressid = "";
	List<CartInfoBean> dateList = new ArrayList<CartInfoBean>();
	/**
	 * Server total kept as text and parsed only for display.
	 */
	String lastprice = "";
	DecimalFormat decimalFormat = new DecimalFormat("0.00");
	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	public void HY_initWidgetAction() {

	}

	/**
	 * Wires the activity reference and layout id in the constructor, before any lifecycle callback
	 * runs.
	 */
	public ConfirmorderActivity(){		this.activity = this;
		this.HY_R_layout_id = R.layout.confirm_order;
	}
	@Override
	protected void HY_init() {
		// Tapping the whole submit bar sends the tv_submit view into onClick, so the bar and the
		// button share the same checks.
		send_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ConfirmorderActivity.this.onClick(findViewById(R.id.tv_submit));
			}
		});
		// Cart info loads once per creation; addresses load separately from onResume.
		GetCartInfoBeforePay();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}
	@OnClick({R.id.lay_address,R.id.tv_submit})
	void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.lay_address:
			// Cleared before opening the address list so that, if the user backs out without a
			// result, onResume reloads the default address.
			isSelect = false;
			intent = new Intent(activity, AdministrActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_submit:
			// Address is checked first, so with both missing the user is asked for an address
			// rather than told the server is busy.
			if (addressid.equals("")){
				showToast("请选择收货地址", activity);
			}else if (adapter == null){
				showToast("服务器繁忙", activity);
			}else{
				AddMallProductCartOrder();
			}
			break;
		}

	}
	/**
	 * AddMallProductCartOrder
	 */
	private void AddMallProductCartOrder() {
		// Sends the order for the same cart ids used to load this screen, the chosen address and
		// the store notes. Status 0 opens payment, -1 logs the user out, and anything else shows
		// the server's result text.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("logintoken",
				MySharedPreference.get("userid", "-1", activity));
		param.put("cartidarr", getIntent().getStringExtra("id"));
		param.put("addressid", addressid);
		// Joins notes in list order with commas, one per store, so position maps to store. For
		// example "fast", "", "gift" becomes "fast,,gift". Assumes at least one store was
		// returned.
		String desc=adapter.getDateList().get(0).getContent();
		for(int i=1;i<adapter.getDateList().size();i++){
			desc=desc+","+adapter.getDateList().get(i).getContent();
		}
		param.put("userdesc", desc);
		// The whole parameter map, token included, is encrypted into one "content" field; version
		// and terminal type go as plain fields.
		String content = AESUtil.Ase(param);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---AddMallProductCartOrder----http://203.0.113.10:8401/ApiV2/Interface/AddMallProductCartOrder?" + params);
		client.post(AppConfig.URL + "AddMallProductCartOrder", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String js = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(js);
							System.out.println(">>" + js);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								Intent intent=new Intent(activity,ToPayTwo.class);
								intent.putExtra("from", 2);
								intent.putExtra("fee", json.getJSONObject("result").getString("sumprice"));
								intent.putExtra("orderid", json.getJSONObject("result").getString("orderid"));
								// Request code 11 is matched in onActivityResult, which closes
								// this screen after an OK payment result.
								startActivityForResult(intent, 11);
								break;
							// Status -1 resets the stored login token to "-1", the same default
							// used when none is saved, and then replaces this screen with the
							// login screen.
							case -1:
								MySharedPreference.save("userid", "-1",
										getApplicationContext());
								Tools.showToast(json.getString("result"),
										getApplicationContext());
								Intent intent2 = new Intent(
										getApplicationContext(),
										LoginActivity.class);
								startActivity(intent2);
								finish();
								break;
							default:
								Tools.showToast(json.getString("result"),getApplicationContext());
								break;
							}
						} catch (Exception e) {
							// Decryption, JSON and missing-key errors are only printed, so the
							// loading indicator below is still dismissed.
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
	/**
	 * GetCartInfoBeforePay
	 */
	private void GetCartInfoBeforePay() {
		// Loads the per-store cart breakdown, the final price and each store's freight.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("logintoken",
				MySharedPreference.get("userid", "-1", activity));
		param.put("cartidarr", getIntent().getStringExtra("id"));
		String content = AESUtil.Ase(param);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetCartInfoBeforePay----http://203.0.113.10:8401/ApiV2/Interface/GetUserAGetCartInfoBeforePayddress?" + params);
		client.post(AppConfig.URL + "GetCartInfoBeforePay", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String js = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(js);
							System.out.println(">>" + js);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<CartInfoBean>>() {
								}.getType();
								// Replaces the field list; the adapter below holds this same list,
								// so the note edits made through the adapter are what submit
								// reads.
								dateList = gson.fromJson(json.getString("result"), type);
								adapter = new OrderAdapter(ConfirmorderActivity.this, dateList);
								sure.setAdapter(adapter);
								// Measures every row so the list shows at full height inside the
								// page.
								Tools.setListViewHeightBasedOnChildren(sure);
								lastprice=json.getString("lastprice");
								tv_fee2.setText("合计：￥"+decimalFormat.format(Double.valueOf(lastprice)));
								// Sums each store's freight string as a float. For example "5" and
								// "8.5" give 13.5, which shows as "运费：￥13.50". An empty result
								// list throws here, and the catch below absorbs it.
								float deli= Float.valueOf(dateList.get(0).getStorefreight());
								for(int i=1;i<dateList.size();i++){
									deli+= Float.valueOf(dateList.get(i).getStorefreight());
								}
								tv_delivery.setText("运费：￥"+decimalFormat.format(Double.valueOf(deli)));
								break;
							case -1:
								MySharedPreference.save("userid", "-1",
										getApplicationContext());
								Tools.showToast(json.getString("result"),
										getApplicationContext());
								Intent intent2 = new Intent(
										getApplicationContext(),
										LoginActivity.class);
								startActivity(intent2);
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
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Tools.showToast("服务器繁忙", getApplicationContext());
						dismissLoading();
					}
				});
	}
	/**
	 * GetUserAddress
	 */
	private void GetUserAddress() {
		// Shows the add-address hint until a usable address arrives; it stays visible when the
		// list is empty.
		tv_add.setVisibility(View.VISIBLE);
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("logintoken",
				MySharedPreference.get("userid", "-1", activity));
		param.put("page", "1");
		String content = AESUtil.Ase(param);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserAddress----http://203.0.113.10:8401/ApiV2/Interface/GetUserAddress?" + params);
		client.post(AppConfig.URL + "GetUserAddress", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String js = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(js);
							System.out.println(">>" + js);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								// Clears any earlier id, so a reply with no addresses leaves
								// submit blocked.
								addressid = "";
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<UserAddressBean>>() {
								}.getType();
								ArrayList<UserAddressBean> list = gson.fromJson(
										json.getString("result"), type);
								boolean isHas = false;
								// The first entry whose isdefault is "1" wins; the loop stops
								// there and marks isGet.
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).getIsdefault().equals("1")) {
										isHas = true;
										tv_add.setVisibility(View.GONE);
										tv_name.setText(list.get(i)
														.getLinkman());
										tv_phone.setText(list.get(i)
														.getLinkmanphone());
										tv_address
												.setText(list.get(i).getProvincename() +
														list.get(i).getCityname() + 
														list.get(i).getRegionname() + 
														list.get(i).getAddress());
										addressid = list.get(i).getAddressid();
										isGet = true;
										break;
									}
								}
								// Falls back to the first address when none is marked default.
								if (!isHas && list != null && list.size() > 0) {
									tv_add.setVisibility(View.GONE);
									tv_name.setText(list.get(0).getLinkman());
									tv_phone.setText(list.get(0)
											.getLinkmanphone());
									tv_address.setText(list.get(0).getProvincename() + 
												list.get(0).getCityname() +
												list.get(0).getRegionname() + 
												list.get(0).getAddress());
									addressid = list.get(0).getAddressid();
									isGet = true;
								}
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
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Tools.showToast("服务器繁忙", getApplicationContext());
						dismissLoading();
					}
				});
	}
	/**
	 * True after an address was picked by hand; it stops onResume from overwriting that choice
	 * with the default address.
	 */
	boolean isSelect = false;
	/**
	 * Set when the address shown came from GetUserAddress; with a non-empty addressid, onResume
	 * reloads only in that case.
	 */
	boolean isGet = false;
	@Override
	public void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a fresh pick has already set isSelect and the
		// reload is skipped. With no id yet, it always loads.
		if (!isSelect) {
			if(!addressid.equals("")){
				if(isGet){
					GetUserAddress();
				}
			}else{
				GetUserAddress();
			}
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result changes nothing; since isSelect was cleared when the picker opened,
		// the next onResume reloads the default address.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				isSelect = true;
				isGet = false;
				tv_add.setVisibility(View.GONE);
				tv_name.setText(data.getStringExtra("name"));
				tv_phone.setText(data.getStringExtra("phone"));
				tv_address.setText(data.getStringExtra("address"));
				// The picked id replaces the old one, so the next submit sends this address.
				addressid = data.getStringExtra("id");
			}
			// An OK result from the payment screen ends the checkout.
			if(requestCode == 11){
				finish();
			}
		}
	}
	/**
	 * Shows one row per store, with its product lines and a note field. getItem and getItemId
	 * return placeholders, so rows are reached only by position through dateList.
	 */
	class OrderAdapter extends BaseAdapter {
		Context context;
		/**
		 * Receives the activity's list by reference; notes are written into its beans and read
		 * back at submit.
		 */
		List<CartInfoBean> dateList = new ArrayList<CartInfoBean>();

		public OrderAdapter(Context context, List<CartInfoBean> dateList) {
			this.context = context;
			this.dateList = dateList;
		}
		
		public List<CartInfoBean> getDateList() {
			return dateList;
		}

		public void setDateList(List<CartInfoBean> dateList) {
			this.dateList = dateList;
		}

		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_sure_order, null);
				holdView = new HoldView();
				holdView.lay_item = (LinearLayout) convertView.findViewById(R.id.lay_item);
				holdView.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);
				holdView.ed_content = (EditText) convertView.findViewById(R.id.ed_content);
				// The position tag is written again on every bind, below, so a reused view points
				// to the row it now shows.
				holdView.ed_content.setTag(position);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			// Rebuilds the product lines from scratch on every bind, because a reused row still
			// holds the previous store's views.
			addItem(holdView,dateList.get(position).getStoremsg());
			holdView.tv_shop.setText(dateList.get(position).getStorename());
			holdView.ed_content.setTag(position);
			final HoldView view=holdView;
			holdView.ed_content.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Reads the tag when the text changes rather than using the captured position,
					// so the note goes to the row the view shows now.
					int index=Integer.valueOf(view.ed_content.getTag().toString());
					CartInfoBean bean=dateList.get(index);
					bean.setContent(s.toString());
					dateList.set(index, bean);
				}
			});
			return convertView;
		}

		private void addItem(HoldView holdView, List<CartMallListBean> list) {
			// Clears old children first; without this, product lines would pile up on reused rows.
			holdView.lay_item.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				View view = LayoutInflater.from(context).inflate(R.layout.sure_order, null);
				TextView tv_size=(TextView) view.findViewById(R.id.tv_size);
				TextView tv_fee=(TextView) view.findViewById(R.id.tv_fee);
				ImageView iv_logo=(ImageView) view.findViewById(R.id.iv_logo);
				TextView count=(TextView) view.findViewById(R.id.count);
				TextView tv_product=(TextView) view.findViewById(R.id.tv_product);
				tv_product.setText(list.get(i).getProductname());
				Tools.ImageLoaderShow(activity, list.get(i).getLogo(), iv_logo);
				tv_size.setText("");
				// classestype "3" shows colour and spec, "2" only colour, "1" only spec; any other
				// value leaves the size line blank.
				if(list.get(i).getClassestype().equals("3")){
					tv_size.setText("颜色："+list.get(i).getColorname()+"  规格："+list.get(i).getModelname());
				}else if(list.get(i).getClassestype().equals("2")){
					tv_size.setText("颜色："+list.get(i).getColorname());
				}else if(list.get(i).getClassestype().equals("1")){
					tv_size.setText("规格："+list.get(i).getModelname());
				}
				count.setText("x "+list.get(i).getBookcount());
				tv_fee.setText("￥"+list.get(i).getSumprice());
				holdView.lay_item.addView(view);
			}
		}

		/**
		 * Caches one row's views in the row's tag so reuse skips findViewById.
		 */
		class HoldView {
			TextView tv_shop;
			EditText ed_content;
			LinearLayout lay_item;
		}
	}
}
