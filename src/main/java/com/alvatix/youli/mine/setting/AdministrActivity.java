/*
 * Shows the signed-in user's shipping addresses in a paged pull-to-refresh list and lets the user
 * pick, edit, delete or mark one as default. HY_init binds the list to an adapter over dateList
 * and fetches page 1. GetUserAddress then appends each page and enables pull-up only while the
 * server reports more pages. Every request puts its fields in a map, AES-encodes it with
 * AESUtil.Ase and posts it; each reply is decrypted and handled by its status field. Tapping a row
 * returns that address to the caller with RESULT_OK, and an OK result from the add or edit screens
 * (request code 1) reloads the list from page 1.
 */
package com.alvatix.youli.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class AdministrActivity extends HY_BaseEasyActivity implements
		PullToRefreshLayout.OnPullListener {

	/**
	 * One-based page number sent to the server. Refresh and a successful child-screen result reset
	 * it to 1, load-more raises it, and a failed later page steps it back.
	 */
	int page = 1;
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	ListView listview;
	@ViewInject(R.id.add_adress)
	TextView add_adress;
	AdministrAdapter adapter;
	PopupWindow pup;
	/**
	 * The adapter holds this same list instance. It must therefore be changed in place (addAll,
	 * clear, remove, set) and followed by notifyDataSetChanged; assigning a new list would leave
	 * the adapter showing the old one.
	 */
	List<UserAddressBean> dateList = new ArrayList<UserAddressBean>();

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	public AdministrActivity() {
		this.activity = this;
		HY_R_layout_id = R.layout.activity_administr;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Pull-up starts off. GetUserAddress turns it on only when a reply has hasNext == 1, so
		// load-more cannot fire before the first page arrives.
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		// The ListView is the refresh layout's pullable child, so it is taken from the layout
		// rather than injected.
		listview = (ListView) refreahview.getPullableView();
		adapter = new AdministrAdapter(activity, dateList);
		listview.setAdapter(adapter);
		GetUserAddress();

		findViewById(R.id.add_adress).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(activity,
								AddadressActivity.class);
						// The edit screen uses the same request code 1. onActivityResult reloads
						// the whole list when either screen returns RESULT_OK.
						startActivityForResult(intent, 1);
					}
				});

	}

	// 获取用户地址列表
	private void GetUserAddress() {
		// Fetches the page held in page. The login token is read from the "userid" preference and
		// falls back to "-1" when it is absent.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken",
				MySharedPreference.get("userid", "-1", activity));
		map.put("page", page + "");
		// Only the map is encoded into the single content parameter; versioncode and terminalType
		// are sent as separate plain parameters.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserAddress----http://203.0.113.32:8401/ApiV2/Interface/GetUserAddress"
				+ "?" + params);
		client.post(AppConfig.URL + "GetUserAddress", params,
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
								// hasNext controls whether another page can be pulled. For
								// example, a reply on page 2 with hasNext 1 enables pull-up, and
								// the next onLoadMore asks for page 3.
								int hasNext = json.getInt("hasNext");
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<UserAddressBean>>() {
								}.getType();
								ArrayList<UserAddressBean> list = gson
										.fromJson(json.getString("result"),
												type);
								// Pages are appended, never replaced, so any full reload must
								// clear dateList first, as onRefresh and onActivityResult do.
								dateList.addAll(list);
								if (hasNext == 1) {
									refreahview.setPullUpEnable(true);
								} else {
									refreahview.setPullUpEnable(false);
								}
								adapter.notifyDataSetChanged();
								break;
							// Any nonzero status shows the server's result text as a toast and
							// leaves the list unchanged.
							default:
								Tools.showToast(json.getString("result"),
										getApplicationContext());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// On a decrypt or parse error, page steps back so the next load-more
							// asks for the same page again; page 1 is never lowered.
							if (page > 1) page--;
						}
						// The handler cannot tell whether a refresh or a load-more started this
						// request, so both indicators are finished on every path. Both report
						// SUCCEED even after an error.
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Same rollback and indicator reset as the error path in onSuccess, so a
						// network failure leaves page pointing at the last page that loaded.
						if (page > 1) page--;
						Tools.showToast("服务器繁忙", getApplicationContext());
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}

				});
	}

	/**
	 * Its list is the same instance as dateList. getItem and getItemId return null and 0, so the
	 * row listeners read data straight from list by position.
	 */
	class AdministrAdapter extends BaseAdapter {
		Context context;

		List<UserAddressBean> list;

		public AdministrAdapter(Context context, List<UserAddressBean> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HoldView holdView;
			// Each row's child views are looked up once when it is inflated and cached in its tag;
			// recycled rows reuse the cached views.
			if (convertView == null) {
				holdView = new HoldView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adress_item, null);
				holdView.rename = (LinearLayout) convertView
						.findViewById(R.id.rename);
				holdView.delete = (LinearLayout) convertView
						.findViewById(R.id.delete);
				holdView.select_shop = (ImageView) convertView
						.findViewById(R.id.select_shop);
				holdView.default_adress = (TextView) convertView
						.findViewById(R.id.default_adress);

				holdView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holdView.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holdView.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);

				convertView.setTag(holdView);

			} else {
				holdView = (HoldView) convertView.getTag();
			}
			// Both branches set the icon, colour and text, so a recycled row never keeps the
			// previous row's default styling.
			if (list.get(position).getIsdefault().equals("1")) {
				holdView.select_shop
						.setImageResource(R.drawable.icon_pay_select);
				holdView.default_adress.setTextColor(0xFFF66065);
				holdView.default_adress.setText("默认地址");
			} else {
				holdView.select_shop
						.setImageResource(R.drawable.icon_pay_unselect);
				holdView.default_adress.setTextColor(0xFF999999);
				holdView.default_adress.setText("设为默认");
			}

			holdView.tv_name.setText(list.get(position).getLinkman());
			holdView.tv_phone.setText(list.get(position).getLinkmanphone());
			holdView.tv_address.setText("收货地址："
					+ list.get(position).getProvincename()
					+ list.get(position).getCityname()
					+ list.get(position).getRegionname()
					+ list.get(position).getAddress());
			// Listeners are set again on every bind so each one captures the current position.
			// Tapping the icon of the row that is already default does nothing.
			holdView.select_shop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!list.get(position).getIsdefault().equals("1")) {
						EditUserAddress(position);
					}
				}
			});
			holdView.rename.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							SetadressActivity.class);
					// The whole bean is serialized with Gson and passed to the edit screen under
					// the "json" extra.
					intent.putExtra("json", new Gson().toJson(list
							.get(position)));
					startActivityForResult(intent, 1);
				}
			});
			holdView.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popwDel(v, position);
				}
			});
			// Tapping a row hands the chosen address back to the caller. The address string joins
			// province, city, region and street like the displayed text, but without the "收货地址："
			// label.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("name", list.get(position).getLinkman());
					intent.putExtra("phone", list.get(position)
							.getLinkmanphone());
					intent.putExtra("id", list.get(position).getAddressid());
					intent.putExtra("address",
							list.get(position).getProvincename()
									+ list.get(position).getCityname()
									+ list.get(position).getRegionname()
									+ list.get(position).getAddress());
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}

		class HoldView {
			LinearLayout rename;
			LinearLayout delete;
			ImageView select_shop;
			TextView default_adress;
			TextView tv_name;
			TextView tv_phone;
			TextView tv_address;
		}
	}

	// 删除地址
	void DelUserAddress(final int position) {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken",
				MySharedPreference.get("userid", "-1", activity));
		map.put("addressidarr", dateList.get(position).getAddressid());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---DelUserAddress----http://203.0.113.32:8401/ApiV2/Interface/DelUserAddress"
				+ "?" + params);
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
								dateList.remove(position);
								adapter.notifyDataSetChanged();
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

	// 设置默认收货地址
	void EditUserAddress(final int index) {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken",
				MySharedPreference.get("userid", "-1", activity));
		map.put("linkman", dateList.get(index).getLinkman());
		map.put("linkmanphone", dateList.get(index).getLinkmanphone());
		map.put("provincename", dateList.get(index).getProvincename());
		map.put("cityname", dateList.get(index).getCityname());
		map.put("regionname", dateList.get(index).getRegionname());
		map.put("address", dateList.get(index).getAddress());
		map.put("isdefault", "1");
		map.put("addressid", dateList.get(index).getAddressid());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---EditUserAddress----http://203.0.113.32:8401/ApiV2/Interface/EditUserAddress"
				+ "?" + params);
		client.post(AppConfig.URL + "EditUserAddress", params,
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
								Tools.showToast("设置成功", getApplicationContext());
								// All flags are cleared before the chosen one is set, so exactly
								// one row is default. For example, with three rows and index 2,
								// the loop sets all three to "0", then row 2 becomes "1".
								for (int i = 0; i < dateList.size(); i++) {
									UserAddressBean bean = dateList.get(i);
									bean.setIsdefault("0");
									dateList.set(i, bean);
								}
								UserAddressBean bean = dateList.get(index);
								bean.setIsdefault("1");
								dateList.set(index, bean);
								adapter.notifyDataSetChanged();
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

	/**
	 * Asks for confirmation in a full-screen popup. Confirming starts the delete and closes the
	 * popup; cancelling only closes it. pup holds the latest popup so both handlers can dismiss
	 * it.
	 */
	void popwDel(View delete, final int position) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.pup_adress_delete, null);
		TextView sure = (TextView) view.findViewById(R.id.sure);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DelUserAddress(position);
				pup.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pup.dismiss();
			}
		});
		pup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pup.setBackgroundDrawable(new BitmapDrawable());
		// The popup is focusable, has a background and accepts outside touches, so a tap outside
		// or the back key closes it without deleting anything.
		pup.setFocusable(true);
		// popwindow点击外部取消功能
		pup.setOutsideTouchable(true);
		pup.showAtLocation(delete, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Resets to page 1 and clears the list before fetching, because GetUserAddress appends.
		page = 1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		GetUserAddress();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page number is raised before the request so that the next page is fetched; the
		// failure paths in GetUserAddress roll it back.
		page++;
		GetUserAddress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK triggers a reload; a cancelled child screen leaves
		// the list as it is.
		if (resultCode == RESULT_OK && requestCode == 1) {
			page = 1;
			dateList.clear();
			adapter.notifyDataSetChanged();
			GetUserAddress();
		}
	}
}
