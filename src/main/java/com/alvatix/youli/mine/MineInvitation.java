/*
 * Shows the signed-in user's profile header, invitation code and QR code, plus a paged list of the
 * people they invited. Both screens' data come from encrypted POST requests. GetUserInfo fills the
 * header and the qrcode field. GetUserInvitation appends one page of invitees to dateList, which
 * MyAdapter reads directly. onResume, pull-down and pull-up all funnel into GetUserInvitation, and
 * the shared page counter decides which page is requested. Tapping the QR thumbnail builds a
 * full-screen popup from whatever name and qrcode the header holds at that moment.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.UserInvitationBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.RoundImageView;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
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
 * 我的邀请
 */
public class MineInvitation extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{
	
	@ViewInject(R.id.tv_num)TextView tv_num;
	@ViewInject(R.id.tv_name)TextView tv_name;
	@ViewInject(R.id.tv_fee)TextView tv_fee;
	@ViewInject(R.id.refreahview) PullToRefreshLayout refreahview;
	@ViewInject(R.id.img_head) RoundImageView img_head;
	@ViewInject(R.id.my_code)ImageView my_code;
	
	ListView listview;
	MyAdapter adapter;
	/**
	 * One-based page number sent with each list request; load-more raises it before the call and a
	 * failed call lowers it again.
	 */
	int page=1;
	/**
	 * The adapter holds this same list instance, so it is only ever cleared or appended in place;
	 * replacing it would leave the adapter showing a stale list.
	 */
	ArrayList<UserInvitationBean> dateList = new ArrayList<UserInvitationBean>();
	PopupWindow CodePopw;
	/**
	 * Last QR string received from GetUserInfo; stays empty until that reply arrives, and the
	 * popup renders whatever it holds when tapped.
	 */
	String qrcode="";
	
	{
		activity = this;
		HY_R_layout_id=R.layout.mine_invitation;
	}
	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// Pull-up stays off until a reply reports that more pages exist.
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);
		adapter = new MyAdapter(activity, dateList);
		listview.setAdapter(adapter);
		
		my_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is rebuilt on every tap so it reflects the current name and qrcode
				// rather than those from the first tap.
				initPopw();
				CodePopw.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		
	}
	
	//初始化CODEpopw
	private void initPopw() {
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_my_code, null);
		view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CodePopw.dismiss();
			}
		});
		TextView tv = (TextView) view.findViewById(R.id.tv);
		// Copies the nickname already shown in the header, so before GetUserInfo replies this is
		// the layout's initial text.
		tv.setText(tv_name.getText().toString());
		ImageView iv_code = (ImageView) view.findViewById(R.id.iv_code);
		iv_code.setImageBitmap(Tools.createQRImage(qrcode));
		CodePopw = new PopupWindow(view, Tools.getScreenWidth(activity), Tools.getScreenHeight(activity));
		// A non-null background together with the two flags below lets a tap outside the window or
		// the back key dismiss it.
		CodePopw.setBackgroundDrawable(new BitmapDrawable());
		CodePopw.setFocusable(true);//设置窗口获得焦点
		CodePopw.setOutsideTouchable(true);//设置外部可触摸
	}
	
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every return to the screen reloads the profile and restarts the list from page one; the
		// list is emptied before the request so the reply is appended to nothing.
		GetUserInfo();
		page=1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		GetUserInvitation();
		
	}
	
	private void GetUserInvitation() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page+"");
		// The stored user id serves as the login token, falling back to "-1" when none is saved.
		map.put("logintoken",MySharedPreference.get("userid", "-1", activity));
		// Only the map is encrypted into the single content field; version code and terminal type
		// travel in clear alongside it.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserInvitation----http://203.0.113.1:8401/ApiV2/Interface/GetUserInvitation?"+params);
		client.post(AppConfig.URL + "GetUserInvitation?",params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						// "0" means no further pages; any other value, including unexpected ones,
						// enables pull-up.
						if (json.getString("hasNext").equals("0")) {
							refreahview.setPullUpEnable(false);
						} else {
							refreahview.setPullUpEnable(true);
						}
						// The total count comes from the server, not from the number of rows
						// loaded so far.
						tv_num.setText(json.getString("totalcount")+"位");
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<UserInvitationBean>>() {
						}.getType();
						// The result string is parsed as a JSON array of beans and appended; after
						// a refresh the list was already cleared, so page one effectively replaces
						// it.
						ArrayList<UserInvitationBean> list = gson.fromJson(json.getString("result"), type);
						dateList.addAll(list);
						adapter.notifyDataSetChanged();
						break;
					default:
						MineInvitation.showToast(json.getString("result"),activity);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Rolls the counter back so the next pull-up asks for the same page again,
					// e.g. loading page 3 fails, page returns to 2, and the next pull-up requests
					// 3 again.
					if (page > 1) page--;
					MineInvitation.showToast("服务器繁忙",activity);
				}
				dismissLoading();
				// Both finish calls run whichever gesture started the request, so the header and
				// footer indicators are always released.
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				if (page > 1) page--;
				MineInvitation.showToast("服务器繁忙",activity);
				dismissLoading();
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
	}
	
	private void GetUserInfo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken",MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserInfo----http://203.0.113.1:8401/ApiV2/Interface/GetUserInfo?"+params);
		client.post(AppConfig.URL + "GetUserInfo?",params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						JSONObject jsonObject = json.getJSONObject("result");
						// tv_fee is reused to display the invitation code with its label.
						tv_fee.setText("我的邀请码："+jsonObject.getString("invitationcode"));
						Tools.ImageLoaderShow(activity, jsonObject.getString("headimgurl"), img_head);
						tv_name.setText(jsonObject.getString("nickname"));
						// The same qrcode string is drawn as the thumbnail here and kept below for
						// the popup.
						my_code.setImageBitmap(Tools.createQRImage(jsonObject.getString("qrcode")));
						qrcode = jsonObject.getString("qrcode");
						break;
					default:
						MineInvitation.showToast(json.getString("result"),activity);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					MineInvitation.showToast("服务器繁忙",activity);
				}
				dismissLoading();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				MineInvitation.showToast("服务器繁忙",activity);
				dismissLoading();
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull-down discards all loaded pages and starts again from page one.
		page =1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		GetUserInvitation();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances before the request; GetUserInvitation rolls it back if the request fails.
		page+=1;
		GetUserInvitation();
	}
	
	class MyAdapter extends BaseAdapter {

		Activity activity;
		ArrayList<UserInvitationBean> list;
		
		public MyAdapter(Activity activity, ArrayList<UserInvitationBean> list) {
			super();
			this.activity = activity;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldView holdView = null;
			// Rows are inflated once and then recycled, with the holder stored as the view's tag
			// so lookups are not repeated.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_invitation, null);
				holdView = new HoldView();
				holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holdView.img_head = (RoundImageView) convertView.findViewById(R.id.img_head);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			holdView.tv_name.setText(list.get(position).getNickname());
			// The image is set on every bind so a recycled row never keeps the previous invitee's
			// picture.
			Tools.ImageLoaderShow(activity, list.get(position).getHeadimgurl(), holdView.img_head);
			
			return convertView;
		}

		class HoldView {
			TextView tv_name;
			RoundImageView img_head;
		}
	}

}
