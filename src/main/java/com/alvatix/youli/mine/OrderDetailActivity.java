/*
 * Shows one shop order, chosen by the id in the launching intent, and lets the user pay, cancel,
 * confirm receipt, delete, refund, track or review it. Every server call puts the request time,
 * the order id and the stored user id (as login token) into a map, encrypts it with AESUtil.Ase
 * into one content parameter, and decrypts the reply, where status 0 means success.
 * GetUserMallOrderDetail runs on every onResume and after receipt is confirmed. It fills
 * orderList, timeList, orderstatus, paycountdown and totalFee, then calls addTimes and
 * switchStatus. MyAdapter reads those shared fields each time it binds a row, and the countdown
 * runnable ticks once a second while an unpaid order still has time left.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.ToPayTwo;
import com.alvatix.youli.mine.bean.OrderDetailBean;
import com.alvatix.youli.shop.bean.OrderTimeBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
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

@SuppressWarnings("deprecation")
public class OrderDetailActivity extends HY_BaseEasyActivity implements OnClickListener {
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	@ViewInject(R.id.tv_address)
	TextView tv_address;

	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv_total)
	TextView tv_total;
	@ViewInject(R.id.tv_delivery)
	TextView tv_delivery;
	@ViewInject(R.id.tv_pay)
	TextView tv_pay;

	@ViewInject(R.id.tv_orderno)
	TextView tv_orderno;
	@ViewInject(R.id.tv_userdesc)
	TextView tv_userdesc;
	@ViewInject(R.id.tv_createtime)
	TextView tv_createtime;
	@ViewInject(R.id.listview)
	ListView listview;
	@ViewInject(R.id.lay_pay)
	LinearLayout lay_pay;
	@ViewInject(R.id.lay_time)
	LinearLayout lay_time;
	TextView tvTime;
	TextView tvStatus;
	MyAdapter adapter;

	LinearLayout llBottom, llSureReceipt;
	@ViewInject(R.id.btn_sure_receipt)
	Button btn_sure_receipt;
	/**
	 * Replaced in HY_init by the "orderid" intent extra, which is null if the caller did not set
	 * it; every request sends this value.
	 */
	String orderid = "";
	PopupWindow popupWindowDetailOrder;
	PopupWindow cancelPopu;

	/**
	 * Seconds left to pay, as the server sends it; the runnable lowers it by one for each 1000 ms
	 * tick and divides by 60 for minutes.
	 */
	int paycountdown = 0;// 支付剩余时间
	/**
	 * Kept as the server's string and passed unchanged as the "fee" extra to the payment and
	 * refund screens; it reads "0.00" until the first load succeeds.
	 */
	String totalFee="0.00";

	/**
	 * Drives switchStatus, the time rows built in GetUserMallOrderDetail and the per-row buttons
	 * in MyAdapter, so all three must agree on the same codes.
	 */
	int orderstatus = 0;// 当前状态值
	List<OrderDetailBean> orderList = new ArrayList<OrderDetailBean>();
	List<OrderTimeBean> timeList = new ArrayList<OrderTimeBean>();
	/**
	 * Created with no looper argument while the activity is being constructed, so it posts to the
	 * main thread and the runnable may touch views directly.
	 */
	Handler handler = new Handler();

	/**
	 * Each tick first decrements and then formats mm:ss. For example, 125 becomes 124, giving minu
	 * 2 shown as "02" and second 4 shown as "04", so the text reads "02:04". At 0 or below it
	 * stops and reloads the order so the server's new status replaces the countdown.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			paycountdown--;
			if (paycountdown > 0) {
				int minu = paycountdown / 60;
				String time = "";
				if (minu < 10) {
					time = "0" + minu;
				} else {
					time += minu;
				}
				// This is the remainder after whole minutes; minutes are not capped, so 6000
				// seconds shows as "100:00".
				int second = paycountdown - minu * 60;
				if (second < 10) {
					time += ":" + "0" + second;
				} else {
					time += ":" + second;
				}
				tvTime.setText("剩余时间:" + time);

				// The runnable re-posts itself, so only one pending tick exists as long as
				// switchStatus clears earlier posts before starting a new chain.
				handler.postDelayed(runnable, 1000);
			} else {
				handler.removeCallbacks(runnable);
				// Reloading at zero lets switchStatus pick the layout for whatever status the
				// server reports now, instead of leaving an expired timer on screen.
				GetUserMallOrderDetail();
			}
		}
	};

	/**
	 * Sets the inherited activity and HY_R_layout_id fields before any lifecycle method runs; the
	 * rest of this class uses activity as its Context.
	 */
	public OrderDetailActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_order_detail;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		orderid = getIntent().getStringExtra("orderid");
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		llSureReceipt = (LinearLayout) findViewById(R.id.ll_sure_receipt);
		// Confirm receipt is reachable only while switchStatus shows llSureReceipt, which happens
		// for status 2.
		btn_sure_receipt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EnterDeliveryUserMallOrder();
			}
		});
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvStatus = (TextView) findViewById(R.id.tv_statue);
		findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This only opens a confirmation dialog; the order is cancelled only when its
				// bt_sure button is pressed.
				showDetailOrderPopuwindwow(R.layout.popu_delete_order, v);
			}
		});
		findViewById(R.id.tv_toPay).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the payment screen with from=2 and the last loaded total; paying there is
				// seen here only through the reload in onResume.
				Intent intent=new Intent(activity, ToPayTwo.class);
				intent.putExtra("from", 2);
				intent.putExtra("fee", totalFee);
				intent.putExtra("orderid", orderid);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The detail is refetched every time the screen returns to the front, so changes made on
		// the payment, refund or review screens show up here.
		GetUserMallOrderDetail();
	}

	/**
	 * 确认收货
	 */
	private void EnterDeliveryUserMallOrder() {
		// On status 0 this toasts and reloads the detail, so switchStatus redraws the bars for the
		// new status; any other status shows the server's result text.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("orderid", orderid);
		// The login token is the stored "userid" preference, or "-1" when none is saved.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));

		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---EnterDeliveryUserMallOrder----http://203.0.113.1:8401/ApiV2/Interface/EnterDeliveryUserMallOrder?" + params);

		client.post(AppConfig.URL + "EnterDeliveryUserMallOrder?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// A decrypt, JSON or key failure is caught below and only printed, so the user
					// gets no toast in that case.
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						showToast("收货成功", activity);
						GetUserMallOrderDetail();
						break;
					default:
						showToast(json.getString("result"), activity);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This sits outside the try so the loading indicator is dismissed whether or not
				// the reply could be parsed.
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

	/**
	 * 获取订单详情
	 */
	private void GetUserMallOrderDetail() {
		// On status 0 the views are filled from the "result" object; if any step throws, the views
		// filled before it keep their new values and the rest keep their old ones.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("orderid", orderid);
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));

		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetUserMallOrderDetail----http://203.0.113.1:8401/ApiV2/Interface/GetUserMallOrderDetail?" + params);

		client.post(AppConfig.URL + "GetUserMallOrderDetail?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						JSONObject jsonObject = json.getJSONObject("result");
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<OrderDetailBean>>() {
						}.getType();
						// The "orderdetail" value is read as a JSON string and parsed by Gson into
						// a new list, which replaces orderList instead of being merged into it.
						orderList = gson.fromJson(json.getJSONObject("result").getString("orderdetail"), type);
						// A new adapter is built on every load and holds this list; it reads the
						// outer orderstatus when binding rather than keeping a copy.
						adapter = new MyAdapter(activity,orderList);
						listview.setAdapter(adapter);
						Tools.setListViewHeightBasedOnChildren(listview);
						
						String deli = jsonObject.getString("deliveryprice");
						// This is an exact string match, so a free delivery sent as "0" or "0.0"
						// is shown as the raw number.
						if (deli.equals("0.00")) {
							tv_delivery.setText("快递  免费");
						} else {
							tv_delivery.setText(deli);
						}
						totalFee = jsonObject.getString("totalprice");
						tv_fee.setText("￥" + jsonObject.getString("totalprice"));
						tv_total.setText("合计：￥" + jsonObject.getString("totalprice"));
						
						tv_address.setText(jsonObject.getString("deliveryaddress"));
						tv_name.setText(jsonObject.getString("linkman"));
						tv_phone.setText(jsonObject.getString("linkmanphone"));
						
						// The buyer note comes from the first detail item; an empty orderdetail
						// array makes get(0) throw, and the catch then skips the remaining fields,
						// status and time rows.
						tv_userdesc.setText(orderList.get(0).getUserdesc());
						tv_orderno.setText(jsonObject.getString("orderno"));
						
						// The status arrives as a string; a non-numeric value throws
						// NumberFormatException into the catch, leaving orderstatus and the layout
						// from the previous load.
						orderstatus = Integer.valueOf(jsonObject.getString("orderstatus"));
						tvStatus.setText("订单状态：" + jsonObject.getString("orderstatusname"));
						
						paycountdown = Integer.valueOf(jsonObject.getString("paycountdown"));

						tv_pay.setText(jsonObject.getString("paytypename"));
						tv_createtime.setText(jsonObject.getString("createtime"));

						// The list is rebuilt each load. Status 1, 9 or 13 gives a pay time; 2, 10
						// or 14 adds a delivery time; 3 or 4 adds a receive time as well; any
						// other status gives no rows. For example, status 10 yields two rows.
						timeList = new ArrayList<>();
						OrderTimeBean timeBean = new OrderTimeBean();
						if (orderstatus == 1 || orderstatus == 9 || orderstatus == 13) {
							timeBean = new OrderTimeBean();
							timeBean.setTitle("付款时间");
							timeBean.setTime(jsonObject.getString("paytime"));
							timeList.add(timeBean);
						}
						else if (orderstatus == 2 || orderstatus == 10 || orderstatus == 14) {
							timeBean = new OrderTimeBean();
							timeBean.setTitle("付款时间");
							timeBean.setTime(jsonObject.getString("paytime"));
							timeList.add(timeBean);

							timeBean = new OrderTimeBean();
							timeBean.setTitle("发货时间");
							timeBean.setTime(jsonObject.getString("deliverytime"));
							timeList.add(timeBean);
						}
						else if (orderstatus == 3 || orderstatus == 4) {
							timeBean = new OrderTimeBean();
							timeBean.setTitle("付款时间");
							timeBean.setTime(jsonObject.getString("paytime"));
							timeList.add(timeBean);

							timeBean = new OrderTimeBean();
							timeBean.setTitle("发货时间");
							timeBean.setTime(jsonObject.getString("deliverytime"));
							timeList.add(timeBean);

							timeBean = new OrderTimeBean();
							timeBean.setTitle("收货时间");
							timeBean.setTime(jsonObject.getString("receivetime"));
							timeList.add(timeBean);
						}

						// addTimes must run after timeList is rebuilt, and switchStatus after
						// orderstatus and paycountdown are updated.
						addTimes();
						switchStatus();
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

	/**
	 * 取消订单
	 */
	void CancelUserMallOrder() {
		// On status 0 the screen closes after the toast, since the order it showed is gone.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("orderid", orderid);
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));

		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---CancelUserMallOrder----http://203.0.113.1:8401/ApiV2/Interface/CancelUserMallOrder?" + params);

		client.post(AppConfig.URL + "CancelUserMallOrder?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						showToast("取消成功", activity);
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

	/**
	 * 删除订单
	 */
	void DelUserMallOrder() {
		// Unlike the other calls, this request uses the key "orderids", still filled with the
		// single current order id, and the screen closes on success.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("orderids", orderid);
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));

		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---DelUserMallOrder----http://203.0.113.1:8401/ApiV2/Interface/DelUserMallOrder?" + params);

		client.post(AppConfig.URL + "DelUserMallOrder?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						showToast("删除成功", activity);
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

	void switchStatus() {
		// Every view is first reset to its default because this runs again on each reload and the
		// status may have changed since the last run.
		tvTime.setVisibility(View.GONE);
		llBottom.setVisibility(View.GONE);
		llSureReceipt.setVisibility(View.GONE);
		lay_pay.setVisibility(View.VISIBLE);
		// 待付款
		if (orderstatus == 0) {
			// Unpaid orders hide the pay section and show the countdown and the bottom bar holding
			// the cancel and pay buttons.
			lay_pay.setVisibility(View.GONE);
			tvTime.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.VISIBLE);
			if (paycountdown > 0) {
				// The first value is shown without decrementing. For example, 65 shows "01:05",
				// and the runnable shows "01:04" one second later.
				int minu = paycountdown / 60;
				String time = "";
				if (minu < 10) {
					time = "0" + minu;
				} else {
					time += minu;
				}
				int second = paycountdown - minu * 60;
				if (second < 10) {
					time += ":" + "0" + second;
				} else {
					time += ":" + second;
				}
				tvTime.setText("剩余时间:" + time);
				// 避免重复刷新时叠加多个倒计时
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 1000);
			} else {
				// With no time left, only the countdown text is hidden and the cancel and pay bar
				// stays visible.
				tvTime.setVisibility(View.GONE);
			}
		}
		// 待收货
		else if (orderstatus == 2) {
			// Only status 2 shows the confirm-receipt bar.
			llSureReceipt.setVisibility(View.VISIBLE);
		}
		else if (orderstatus == 5 || orderstatus == 6) {
			// Statuses 5 and 6 hide the pay section; every other status not handled above keeps
			// the defaults set at the top.
			lay_pay.setVisibility(View.GONE);
		}
	}

	void addTimes() {
		// Old rows are removed first so a reload does not append a second copy of the times.
		lay_time.removeAllViews();
		for (int i = 0; i < timeList.size(); i++) {
			// Each row is inflated with a null parent, so the item layout's root layout params are
			// not applied and LinearLayout defaults are used.
			View view = LayoutInflater.from(activity).inflate(R.layout.item_order_detail_time, null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			tv1.setText(timeList.get(i).getTitle());
			TextView tv2 = (TextView) view.findViewById(R.id.tv2);
			tv2.setText(timeList.get(i).getTime());
			lay_time.addView(view);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending tick is removed only when the last loaded state is unpaid with time left,
		// the one state in which switchStatus posts it.
		if (orderstatus == 0 && paycountdown > 0) {
			handler.removeCallbacks(runnable);
		}

	}

	/**
	 * popuwindow
	 */
	public void showDetailOrderPopuwindwow(int layoutId, View v) {
		// A new popup replaces the field on each call. Its full-screen size with a background
		// drawable lets a touch outside the content dismiss it, and bt_sure dismisses it before
		// cancelling the order.
		View view = getLayoutInflater().inflate(layoutId, null);
		popupWindowDetailOrder = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindowDetailOrder.setOutsideTouchable(true);
		popupWindowDetailOrder.setBackgroundDrawable(new ColorDrawable(0x44000000));
		popupWindowDetailOrder.showAtLocation(v, Gravity.CENTER, 0, 0);
		// 点击确定取消订单
		view.findViewById(R.id.bt_sure).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowDetailOrder.dismiss();
				CancelUserMallOrder();
			}
		});
		// 取消
		view.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowDetailOrder.dismiss();
			}
		});
	}

	/**
	 * Opened from a row's "删除订单" button, this works like the cancel popup, but its bt_sure deletes
	 * the order and the screen finishes on success.
	 */
	public void showCancelPopuwindow(int layoutId, View v) {
		View contentView = getLayoutInflater().inflate(layoutId, null);
		cancelPopu = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Button btCancle = (Button) contentView.findViewById(R.id.bt_cancel);
		Button btSure = (Button) contentView.findViewById(R.id.bt_sure);
		btCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPopu.dismiss();
			}
		});
		btSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPopu.dismiss();
				DelUserMallOrder();
			}
		});
		cancelPopu.setOutsideTouchable(true);
		cancelPopu.setBackgroundDrawable(new ColorDrawable(0x44000000));
		cancelPopu.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * An inner class, so bound rows read the activity's current orderstatus, orderid and totalFee,
	 * and they call the activity's popup and startActivity.
	 */
	class MyAdapter extends BaseAdapter {
		List<OrderDetailBean> list;
		Activity activity;

		public MyAdapter(Activity activity,List<OrderDetailBean> list) {
			this.list = list;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@SuppressWarnings("unused")
		class HoldView {
			TextView tv_name;
			TextView tv_size;
			TextView tv_num;
			TextView tv_left;
			TextView tv_right;
			ImageView iv_logo;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position boxed as an Integer, not the bean; callers needing the item
			// must index list themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			if (null == convertView) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_detail_product, null);
				holdView = new HoldView();
				holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holdView.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				holdView.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holdView.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
				holdView.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
				holdView.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);

				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			Tools.ImageLoaderShow(activity, list.get(position).getProductlogo(), holdView.iv_logo);
			holdView.tv_name.setText(list.get(position).getProductname());
			holdView.tv_size.setText(list.get(position).getColorname() + " " + list.get(position).getModelname());
			holdView.tv_num.setText("x" + list.get(position).getBuycount());

			// Both buttons are hidden first because a recycled row may still show the buttons from
			// its previous binding.
			holdView.tv_left.setVisibility(View.GONE);
			holdView.tv_right.setVisibility(View.GONE);
			// Status 1 gives refund only; 2 gives logistics and refund; 3 gives logistics and,
			// while not yet reviewed, review; 4 gives logistics and delete; 5, 6, 13 and 14 give
			// delete only; any other status shows no buttons.
			if (orderstatus == 1) {
				holdView.tv_right.setVisibility(View.VISIBLE);
				holdView.tv_right.setText("退款");
				holdView.tv_right.setBackgroundResource(R.drawable.order_white);
				holdView.tv_right.setTextColor(activity.getResources().getColor(R.color.text_dark));
			}
			else if (orderstatus == 2) {
				holdView.tv_left.setVisibility(View.VISIBLE);
				holdView.tv_left.setText("查看物流");
				holdView.tv_left.setBackgroundResource(R.drawable.order_white);
				holdView.tv_left.setTextColor(activity.getResources().getColor(R.color.text_dark));

				holdView.tv_right.setVisibility(View.VISIBLE);
				holdView.tv_right.setText("退款");
				holdView.tv_right.setBackgroundResource(R.drawable.order_white);
				holdView.tv_right.setTextColor(activity.getResources().getColor(R.color.text_dark));
			}
			else if (orderstatus == 3) {
				holdView.tv_left.setVisibility(View.VISIBLE);
				holdView.tv_left.setText("查看物流");
				holdView.tv_left.setBackgroundResource(R.drawable.order_white);
				holdView.tv_left.setTextColor(activity.getResources().getColor(R.color.text_dark));

				// The review button appears only when iscomment is exactly "0"; a null value here
				// would throw during binding.
				if (list.get(position).getIscomment().equals("0")) {
					holdView.tv_right.setVisibility(View.VISIBLE);
					holdView.tv_right.setText("评价");
					holdView.tv_right.setBackgroundResource(R.drawable.order_red);
					holdView.tv_right.setTextColor(activity.getResources().getColor(R.color.red));
				}
			}
			else if (orderstatus == 4) {
				holdView.tv_left.setVisibility(View.VISIBLE);
				holdView.tv_left.setText("查看物流");
				holdView.tv_left.setBackgroundResource(R.drawable.order_white);
				holdView.tv_left.setTextColor(activity.getResources().getColor(R.color.text_dark));

				holdView.tv_right.setVisibility(View.VISIBLE);
				holdView.tv_right.setText("删除订单");
				holdView.tv_right.setBackgroundResource(R.drawable.order_white);
				holdView.tv_right.setTextColor(activity.getResources().getColor(R.color.text_dark));
			}
			else if (orderstatus == 5 || orderstatus == 6 || orderstatus == 13 || orderstatus == 14) {
				holdView.tv_left.setVisibility(View.GONE);
				holdView.tv_right.setVisibility(View.VISIBLE);
				holdView.tv_right.setText("删除订单");
				holdView.tv_right.setBackgroundResource(R.drawable.order_white);
				holdView.tv_right.setTextColor(activity.getResources().getColor(R.color.text_dark));
			}

			// A new listener replaces the old one on every bind, and it acts on the button's
			// current text rather than on the status, so the label alone decides the action.
			holdView.tv_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((TextView) v).getText().toString().equals("查看物流")) {
						Intent intent = new Intent(activity, LogisticsMessageActivity.class);
						intent.putExtra("orderid", orderid);
						startActivity(intent);
					}
				}
			});
			holdView.tv_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((TextView) v).getText().toString().equals("删除订单")) {
						showCancelPopuwindow(R.layout.popu_cancel_order, v);
					} else if (((TextView) v).getText().toString().equals("退款")) {
						Intent intent = new Intent(activity, CommitBackMoneyActivity.class);
						// from=1 is added only for status 2; for status 1 the extra is left unset.
						if (orderstatus == 2) {
							intent.putExtra("from", 1);
						}
						intent.putExtra("fee", totalFee);
						intent.putExtra("orderid", orderid);
						startActivity(intent);
					} else if (((TextView) v).getText().toString().equals("评价")) {
						Intent intent = new Intent(activity, CommentActivity.class);
						// The review screen gets the row's detail id plus the whole bean
						// serialized by Gson under "json".
						intent.putExtra("orderdetailid", list.get(position).getDetailid());
						intent.putExtra("json", new Gson().toJson(list.get(position)));
						startActivity(intent);
					}
				}
			});

			return convertView;
		}
	}
}
