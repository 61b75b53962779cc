/*
 * Shows the user's shopping cart as a list, keeps track of which cart lines are selected, and
 * sends the changes to the server. onResume clears the selection and edit mode, then calls
 * GetUserMallProudctCart, which replaces dateList and rebuilds ShopAdapter. The row checkboxes and
 * the two select-all controls all edit the shared selectList2, and tv_shop shows its size after
 * each change. The same get button either opens ConfirmorderActivity with the selected cart ids or
 * deletes them, depending on isSet. Each request encrypts its fields with AESUtil and decrypts the
 * reply, and a status of 0 means success.
 */
package com.alvatix.youli.shop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.shop.bean.CartMallListBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The fields are injected from the R.layout.activity_shopping__cart layout, which the constructor
 * sets. They are only usable once the base class has inflated that layout and HY_init runs.
 */
public class ShoppingCart extends HY_BaseEasyActivity {
	@ViewInject(R.id.select_shop)
	CheckBox select_shop;
	@ViewInject(R.id.shop)
	ListView shop;
	@ViewInject(R.id.select_spec)
	CheckBox select_spec;
	@ViewInject(R.id.special)
	ListView special;
	@ViewInject(R.id.select)
	CheckBox select;
	@ViewInject(R.id.get)
	Button get;
	@ViewInject(R.id.set)
	TextView set;
	@ViewInject(R.id.send_select)
	LinearLayout send_select;
	@ViewInject(R.id.delete_select)
	LinearLayout delete_select;
	@ViewInject(R.id.tv_shop)
	TextView tv_shop;
	/**
	 * Edit mode. When true, rows show their delete area and the get button acts as delete; when
	 * false, rows show their send area and get leads to checkout.
	 */
	boolean isSet = false;

	/**
	 * Cart lines from the last successful fetch. GetUserMallProudctCart replaces this reference,
	 * so any adapter still holding the old list no longer sees it.
	 */
	List<CartMallListBean> dateList = new ArrayList<CartMallListBean>();
	List<String> dateList2 = new ArrayList<String>();
	/**
	 * Cart lines the user has picked. Membership is checked with contains and remove, so a line
	 * counts as selected only if it is equal to one of the objects in dateList.
	 */
	List<CartMallListBean> selectList2 = new ArrayList<CartMallListBean>();
	ShopAdapter sa;
	SpecialAdapter sd;

	public ShoppingCart() {
		activity = this;
		HY_R_layout_id = R.layout.activity_shopping__cart;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * Fills the lists with empty adapters until the first fetch arrives. Each setAdapter is
	 * followed by Tools.setListViewHeightBasedOnChildren, and the same pairing is repeated
	 * wherever the shop adapter is replaced.
	 */
	@Override
	protected void HY_init() {
		sa = new ShopAdapter(this, dateList);
		shop.setAdapter(sa);
		Tools.setListViewHeightBasedOnChildren(shop);
		sd = new SpecialAdapter(this, 1);
		special.setAdapter(sd);
		Tools.setListViewHeightBasedOnChildren(special);

		select_shop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as a toggle on what is selected, not on the box state. If even one line is
				// selected, a click clears everything; only an empty selection selects all.
				if (selectList2 != null && selectList2.size() != 0) {
					select_shop.setChecked(false);
					selectList2 = new ArrayList<CartMallListBean>();
				} else {
					select_shop.setChecked(true);
					// Adds the same bean objects held in dateList, so the row lookups in getView
					// find them.
					selectList2.addAll(dateList);

				}
				tv_shop.setText("共选择" + selectList2.size() + "件商品");
				sa.notifyDataSetChanged();
			}
		});
		select_spec.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

			}
		});
		select.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					select_shop.setChecked(true);
					// Copies dateList into a new list, so later row toggles change the selection
					// without changing dateList.
					selectList2 = new ArrayList<CartMallListBean>(dateList);
				} else {
					select_shop.setChecked(false);
					selectList2 = new ArrayList<CartMallListBean>();
				}
				tv_shop.setText("共选择" + selectList2.size() + "件商品");
				sa.notifyDataSetChanged();
			}
		});
		set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the button labels together with isSet. The get handler decides what to
				// do by reading its own label, so the labels and the flag must change as a pair.
				if (isSet) {
					get.setText("立即购买");
					set.setText("编辑");
					isSet = false;
				} else {
					get.setText("删除");
					set.setText("完成");
					isSet = true;
				}
				sa.notifyDataSetChanged();

			}
		});
		get.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares against the same delete label that the edit toggle sets, so this branch
				// runs only while in edit mode.
				if (get.getText().toString().equals("删除")) {

					if (selectList2 == null || selectList2.size() == 0) {
						showToast("请选择要删除的产品", activity);
					} else
						DelUserMallProudctCart();

				} else {
					// Joins the selected cart ids in selection order. For example, ids "7" and "9"
					// become "7,9", and that string is passed as the "id" extra.
					if (selectList2 != null && selectList2.size() != 0) {
						String id = selectList2.get(0).getCartid();
						for (int i = 1; i < selectList2.size(); i++) {
							id = id + "," + selectList2.get(i).getCartid();
						}
						Intent it = new Intent(ShoppingCart.this,
								ConfirmorderActivity.class);
						it.putExtra("id", id);
						startActivity(it);
					} else {
						showToast("请选择产品", activity);
					}

				}
			}
		});
	}

	/**
	 * Resets edit mode and the selection before each fetch. The fetch is asynchronous, so the
	 * counter reads zero until the new list arrives and the adapter is rebuilt.
	 */
	@Override
	public void onResume() {
		super.onResume();
		get.setText("立即购买");
		set.setText("编辑");
		isSet = false;
		selectList2 = new ArrayList<CartMallListBean>();
		select.setChecked(false);
		select_shop.setChecked(false);
		GetUserMallProudctCart();
		tv_shop.setText("共选择0件商品");
	}

	/**
	 * Binds each CartMallListBean to a goodsitem row and reuses row views through a HoldView
	 * stored as the view tag. Clicks in a row act directly on the activity's selectList2 and
	 * isSet.
	 */
	class ShopAdapter extends BaseAdapter {
		Context context;
		List<CartMallListBean> list;

		public ShopAdapter(Context context, List<CartMallListBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Every listener is set again on each bind, because a recycled row may now show a
		 * different position. The anonymous listeners capture this call's final position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HoldView holdView;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.goodsitem, null);
				holdView = new HoldView();
				holdView.chose = (CheckBox) convertView.findViewById(R.id.chose);
				holdView.delete_select = (LinearLayout) convertView
						.findViewById(R.id.delete_select);
				holdView.send_select = (LinearLayout) convertView
						.findViewById(R.id.send_select);
				holdView.iv_logo = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				holdView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holdView.tv_size = (TextView) convertView
						.findViewById(R.id.tv_size);
				holdView.tv_fee = (TextView) convertView
						.findViewById(R.id.tv_fee);
				holdView.tv_fee2 = (TextView) convertView
						.findViewById(R.id.tv_fee2);
				holdView.add = (Button) convertView.findViewById(R.id.add);
				holdView.reduce = (Button) convertView.findViewById(R.id.reduce);
				holdView.number = (TextView) convertView
						.findViewById(R.id.number);
				holdView.count = (TextView) convertView
						.findViewById(R.id.count);
				// This tag is set only when the row is first inflated. The later setTag on the
				// same view updates it for recycled rows.
				holdView.number.setTag(position);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			Tools.ImageLoaderShow(activity, list.get(position).getLogo(),
					holdView.iv_logo);
			holdView.tv_name.setText(list.get(position).getProductname());
			// Cleared first so that a recycled row with any other classestype value shows no
			// leftover text. Type "3" shows both colour and model, "2" shows colour only, and "1"
			// shows model only.
			holdView.tv_size.setText("");
			if (list.get(position).getClassestype().equals("3")) {

				holdView.tv_size.setText("颜色："
						+ list.get(position).getColorname() + "规格："
						+ list.get(position).getModelname());
			} else if (list.get(position).getClassestype().equals("2")) {
				holdView.tv_size.setText("颜色："
						+ list.get(position).getColorname());
			} else if (list.get(position).getClassestype().equals("1")) {
				holdView.tv_size.setText("规格："
						+ list.get(position).getModelname());
			}

			holdView.count.setText("x " + list.get(position).getBookcount());
			// The quantity text written here is later parsed by the add and reduce handlers, so
			// bookcount has to be an integer string.
			holdView.number.setText(list.get(position).getBookcount());
			holdView.tv_fee.setText("￥" + list.get(position).getSumprice());
			holdView.tv_fee2.setText("￥" + list.get(position).getSumprice());
			// Reset before the selection check, otherwise a recycled row could keep the checked
			// state from another item.
			holdView.chose.setChecked(false);
			if (selectList2 != null && selectList2.size() > 0
					&& selectList2.contains(list.get(position))) {
				holdView.chose.setChecked(true);
			}

			if (isSet) {
				holdView.delete_select.setVisibility(View.VISIBLE);
				holdView.send_select.setVisibility(View.GONE);
			} else {

				holdView.delete_select.setVisibility(View.GONE);
				holdView.send_select.setVisibility(View.VISIBLE);
			}
			// Toggles this row's bean in selectList2. It adds the bean if it is missing and
			// removes it if present, then redraws all rows so the checkboxes match.
			holdView.chose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectList2 == null || selectList2.size() <= 0) {
						selectList2.add(list.get(position));
					} else {
						if (!selectList2.contains(list.get(position))) {
							selectList2.add(list.get(position));
						} else {
							selectList2.remove(list.get(position));
						}
					}
					tv_shop.setText("共选择" + selectList2.size() + "件商品");
					notifyDataSetChanged();
				}
			});
			// Captured as a final local so that the quantity handlers read this row's number view
			// and its current position tag.
			final HoldView view = holdView;
			view.number.setTag(position);
			holdView.add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the displayed quantity plus one. If the row shows 3, the server
					// receives 4, and the text changes only after a successful reply updates
					// dateList.
					int index = Integer.parseInt(view.number.getTag()
							.toString());
					int num = Integer
							.parseInt(view.number.getText().toString());
					SetUserMallProudctCartBookCount(num + 1, index, 0);

					System.out.println(">>>" + index + ">>" + num + "1>>"
							+ view.number.getText().toString());

				}
			});
			holdView.reduce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(view.number.getTag()
							.toString());
					int num = Integer
							.parseInt(view.number.getText().toString());
					// A quantity of 1 is the lower limit, so reduce sends nothing for it. From 2
					// it sends 1.
					if (Integer.parseInt(view.number.getText().toString()) != 1)
						SetUserMallProudctCartBookCount(num - 1, index, 0);

				}
			});
			return convertView;
		}

		class HoldView {
			LinearLayout delete_select, send_select;
			ImageView iv_logo;
			TextView tv_name;
			TextView tv_size, count;
			TextView tv_fee, tv_fee2;
			Button add, reduce;
			TextView number;
			CheckBox chose;
		}

	}

	/**
	 * getCount returns 0, so the special list never asks for rows. getView would show the send
	 * area for mode 1 and the delete area for mode 2, and is built here with mode 1.
	 */
	class SpecialAdapter extends BaseAdapter {
		Context context;
		String[] data = { "商城", "特产" };
		int mode;

		public SpecialAdapter(Context context, int mode) {
			super();
			this.context = context;
			this.mode = mode;
		}

		@Override
		public int getCount() {
			return 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a new goodsitem row for every call without reusing convertView. The count
			// label is hidden and only the chose box is found.
			View view;
			view = LayoutInflater.from(context).inflate(R.layout.goodsitem,
					null);
			TextView count = (TextView) view.findViewById(R.id.count);
			CheckBox box = (CheckBox) view.findViewById(R.id.chose);
			count.setVisibility(View.GONE);
			LinearLayout delete_select = (LinearLayout) view
					.findViewById(R.id.delete_select);
			LinearLayout send_select = (LinearLayout) view
					.findViewById(R.id.send_select);
			if (mode == 1) {
				delete_select.setVisibility(View.GONE);
				send_select.setVisibility(View.VISIBLE);

			}
			if (mode == 2) {
				delete_select.setVisibility(View.VISIBLE);
				send_select.setVisibility(View.GONE);

			}

			return view;
		}

		class HoldView {
			LinearLayout delete_select, send_select;
			TextView number;
			CheckBox chose;
			Button add, reduce;
		}

	}

	/***
	 * 修改商品购买数量
	 */
	private void SetUserMallProudctCartBookCount(final int num, final int index,
			final int type) {

		// Sends a new quantity for dateList[index]. The type value controls both whether cartid is
		// sent and whether a success updates local state; every caller here passes 0. The loading
		// indicator set here is dismissed in both callbacks.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The stored "userid" value is sent as the login token, with "-1" used when nothing is
		// stored.
		map.put("logintoken", MySharedPreference.get("userid", "-1",
				activity));
		if (type == 0)
			map.put("cartid", dateList.get(index).getCartid());
		map.put("bookcount", num);

		// All request fields go into a map that AESUtil.Ase turns into the single "content"
		// parameter, sent alongside the version code and terminal type.
		String content = AESUtil.Ase(map);

		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---SetUserMallProudctCartBookCount----"
				+ "http://203.0.113.10:8401/ApiV2/Interface/SetUserMallProudctCartBookCount" + "?"
				+ params);
		client.post(AppConfig.URL + "SetUserMallProudctCartBookCount", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);

							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");

							switch (status) {
							case 0:
								// On success, stores the new count and the server's sumprice in
								// the dateList bean. It then finds the selected entry with the
								// same cartid and updates it as well, so the checkout state
								// matches the list.
								if (type == 0) {

									CartMallListBean bean = dateList.get(index);
									bean.setBookcount(num + "");
									bean.setSumprice(json.getJSONObject(
											"result").getString("sumprice"));
									dateList.set(index, bean);
									for (int i = 0; i < selectList2.size(); i++) {
										if (selectList2.get(i).getCartid()
												.equals(bean.getCartid())) {
											CartMallListBean selected = selectList2.get(i);
											selected.setBookcount(num + "");
											selected.setSumprice(json.getJSONObject(
													"result").getString(
													"sumprice"));
											selectList2.set(i, bean);
											break;
										}
									}

									sa.notifyDataSetChanged();
								}
								break;
							// For any non-zero status, the server's "result" field is shown as the
							// message.
							default:
								Tools.showToast(json.getString("result"),
										getApplicationContext());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Placed after the try so the indicator is dismissed even when decrypting
						// or parsing fails.
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// A network or HTTP failure changes no local state, and the shown quantity
						// stays as it was.
						Tools.showToast("服务器繁忙", getApplicationContext());
						dismissLoading();
					}

				});
	}

	/***
	 * 删除购物车商品
	 */
	private void DelUserMallProudctCart() {

		// Callers must make sure selectList2 is not empty, because the first element is read
		// without a check. The get handler shows a toast and skips the call when nothing is
		// selected.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Builds a comma-separated id list in selection order, in the same format used for
		// checkout, for example "7,9".
		String cartidarr = selectList2.get(0).getCartid();
		for (int i = 1; i < selectList2.size(); i++) {
			cartidarr = cartidarr + "," + selectList2.get(i).getCartid();
		}
		map.put("logintoken", MySharedPreference.get("userid", "-1",
				activity));
		map.put("cartidarr", cartidarr);
		String content = AESUtil.Ase(map);

		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---DelUserMallProudctCart----"
				+ "http://203.0.113.10:8401/ApiV2/Interface/DelUserMallProudctCart" + "?" + params);
		client.post(AppConfig.URL + "DelUserMallProudctCart", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);

							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");

							// After a successful delete, resets the screen the same way onResume
							// does and fetches the cart again, so removed lines disappear and no
							// stale selection remains.
							switch (status) {
							case 0:
								showToast("删除成功", activity);
								get.setText("立即购买");
								set.setText("编辑");
								isSet = false;
								selectList2 = new ArrayList<CartMallListBean>();
								select.setChecked(false);
								select_shop.setChecked(false);
								GetUserMallProudctCart();
								tv_shop.setText("共选择0件商品");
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
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Tools.showToast("服务器繁忙", getApplicationContext());
						dismissLoading();
					}

				});
	}

	/***
	 * 获取购物车产品
	 */

	private void GetUserMallProudctCart() {

		// Fetches the whole cart for the stored login token.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken", MySharedPreference.get("userid", "-1",
				activity));

		String content = AESUtil.Ase(map);

		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserMallProudctCart----"
				+ "http://203.0.113.10:8401/ApiV2/Interface/GetUserMallProudctCart" + "?" + params);
		client.post(AppConfig.URL + "GetUserMallProudctCart", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);

							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");

							switch (status) {
							case 0:
								// Parses result.MallList into new bean objects. Any selection
								// still holding older beans would no longer match them, which is
								// why callers clear selectList2 before fetching.
								dateList = new Gson()
										.fromJson(
												json.getJSONObject("result")
														.getString("MallList"),
												new TypeToken<ArrayList<CartMallListBean>>() {
												}.getType());

								// A new adapter is needed because ShopAdapter keeps the list
								// reference it was built with, and dateList now points to a
								// different list.
								sa = new ShopAdapter(ShoppingCart.this,
										dateList);
								shop.setAdapter(sa);
								Tools.setListViewHeightBasedOnChildren(shop);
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
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Tools.showToast("服务器繁忙", getApplicationContext());
						dismissLoading();
					}

				});
	}

}
