/*
 * Shows the user's notices in three tabs, selected by noticetype 0, 1 or 2, as a paged list. Rows
 * can be opened in MessageDetail or deleted after confirmation. GetUserNotice is the single
 * loader, reached from onResume, tab clicks, pull-down and pull-up. Each call takes a new
 * requestNo, so only the newest list reply is appended to dateList, which MyAdapter reads
 * directly. DelUserNotice removes one notice on the server and then drops that same bean from the
 * list.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.dialoglib.MyDialog;
import com.alvatix.dialoglib.MyDialogOnClick;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.UserNoticeBean;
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
 * 消息通知
 */
public class MineMessage extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{

	/** 滑动的页面布局 */
	@ViewInject(R.id.refreahview) PullToRefreshLayout refreahview;
	@ViewInject(R.id.view1)View view1;
	@ViewInject(R.id.view2)View view2;
	@ViewInject(R.id.view3)View view3;
	@ViewInject(R.id.tv1)TextView tv1;
	@ViewInject(R.id.tv2)TextView tv2;
	@ViewInject(R.id.tv3)TextView tv3;
	
	ListView listview;
	MyAdapter adapter;
	ArrayList<UserNoticeBean> dateList = new ArrayList<UserNoticeBean>();
	int page = 1;
	/**
	 * Kept across onResume, so returning to the screen reloads the tab that was last chosen.
	 */
	int noticetype = 0;//查询类型，对应三个标签页
	/**
	 * Example: a tab switch while request 3 is in flight issues request 4; when request 3's reply
	 * arrives, requestNo is 4, so its rows are discarded.
	 */
	int requestNo = 0;//最近一次列表请求的序号，旧请求的回复不再加入列表
	
	{
		activity = this;
		HY_R_layout_id=R.layout.mine_message;
	}
	
	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);
		adapter = new MyAdapter(activity, dateList);
		listview.setAdapter(adapter);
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
		// The list is emptied before requesting page one so the reply does not stack onto rows
		// from before the screen was left.
		dateList.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		GetUserNotice();
	}
	
	private void GetUserNotice() {
		// Incremented before the request is built, and the captured value tells each reply whether
		// it is still the latest.
		final int no = ++requestNo;
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page+"");
		// Sent as a string so the server returns only the selected tab's notices.
		map.put("noticetype", noticetype+"");
		map.put("logintoken",MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserNotice----http://203.0.113.1:8401/ApiV2/Interface/GetUserNotice?"+params);
		client.post(AppConfig.URL + "GetUserNotice?",params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						// Stale replies are skipped here, but they still clear the loading
						// indicator and the pull states below.
						if (no != requestNo) break;
						if (json.getString("hasNext").equals("0")) {
							refreahview.setPullUpEnable(false);
						} else {
							refreahview.setPullUpEnable(true);
						}
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<UserNoticeBean>>() {
						}.getType();
						ArrayList<UserNoticeBean> list = gson.fromJson(json.getString("result"), type);
						// Appends to the list shared with the adapter; on page one the list was
						// emptied beforehand.
						dateList.addAll(list);
						adapter.notifyDataSetChanged();
						break;
					default:
						MineMessage.showToast(json.getString("result"),activity);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure only rolls back the page counter and logs; no message is
					// shown here.
					if (page > 1) page--;
				}
				dismissLoading();
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				if (page > 1) page--;
				MineMessage.showToast("服务器繁忙",activity);
				dismissLoading();
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
	}
	
	@OnClick({R.id.lay1,R.id.lay2,R.id.lay3})
	public void onClick(View v){
		// Each tab highlights its own label and underline and sets the matching type.
		switch (v.getId()) {
		case R.id.lay1:
			setSelect(view1,view2,view3,tv1,tv2,tv3);
			noticetype = 0;
			break;
		case R.id.lay2:
			setSelect(view2,view1,view3,tv2,tv1,tv3);
			noticetype = 1;
			break;
		case R.id.lay3:
			setSelect(view3,view1,view2,tv3,tv1,tv2);
			noticetype = 2;
			break;
		}
		// Every tab click, including on the current tab, clears the list and reloads page one of
		// the chosen type.
		dateList.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		GetUserNotice();
	}
	
	/**
	 * The first view and label are treated as selected and the other two as unselected, so the
	 * argument order decides which tab looks active.
	 */
	void setSelect(View v1,View v2,View v3,TextView tv1,TextView tv2,TextView tv3){
		tv1.setTextColor(activity.getResources().getColor(R.color.text_color));
		tv2.setTextColor(activity.getResources().getColor(R.color.gray_6));
		tv3.setTextColor(activity.getResources().getColor(R.color.gray_6));
		v1.setVisibility(View.VISIBLE);
		v2.setVisibility(View.INVISIBLE);
		v3.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		dateList.clear();
		page = 1;
		adapter.notifyDataSetChanged();
		GetUserNotice();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances before the request; GetUserNotice lowers it again on failure.
		page+=1;
		GetUserNotice();
	}
	
	class MyAdapter extends BaseAdapter {
		
		Activity activity;
		ArrayList<UserNoticeBean> list;
		
		public MyAdapter(Activity activity, ArrayList<UserNoticeBean> list) {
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
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_message, null);
				holdView = new HoldView();
				holdView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holdView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			// The word replacement affects only the displayed title; the bundle below passes the
			// unmodified title.
			String title = list.get(position).getTitle().replaceAll("积分", "现金券");
			holdView.tv_content.setText(list.get(position).getContent());
			holdView.tv_title.setText(title);
			holdView.tv_time.setText(list.get(position).getCreatetime());
			
			// Listeners are set again on every bind because rows are recycled, and each closure
			// captures this bind's final position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("content", list.get(position).getContent());
					bundle.putString("time", list.get(position).getCreatetime());
					bundle.putString("title", list.get(position).getTitle());
					bundle.putString("id", list.get(position).getNoticeid());
					// MessageDetail receives content, time, title and notice id as strings.
					mStartActivity(MessageDetail.class,bundle);
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Only the confirm button starts deletion; cancel does nothing.
					new MyDialog(activity, -1, "删除此消息", "", null, "确定", "取消", 18, 18, "#666666", "#666666", "#40CDFF", "#999999", new MyDialogOnClick() {
						@Override
						public void sureOnClick(View v) {
							DelUserNotice(position);
						}
						@Override
						public void cancleOnClick(View v) {}
					}).show();
					// Returning true consumes the long press so the click listener does not also
					// open the detail screen.
					return true;
				}
			});
			
			return convertView;
		}
		
		class HoldView {
			TextView tv_title,tv_content,tv_time;
		}
	}
	
	//删除消息
	private void DelUserNotice(final int position) {
		// The bean is captured before the request; on success it is removed with remove(Object)
		// rather than by index, so rows shifting during the request do not delete a different
		// notice, and if no equal entry remains nothing is removed.
		final UserNoticeBean notice = dateList.get(position);
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		// The notice id alone identifies what the server deletes.
		map.put("noticeid", notice.getNoticeid());
		map.put("logintoken",MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---DelUserNotice----http://203.0.113.1:8401/ApiV2/Interface/DelUserNotice?"+params);
		client.post(AppConfig.URL + "DelUserNotice?",params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						// The row is removed locally only after the server reports success;
						// non-zero statuses leave the list untouched.
						showToast("删除成功", activity);
						dateList.remove(notice);
						adapter.notifyDataSetChanged();
						break;
					default:
						MineMessage.showToast(json.getString("result"),activity);
						break;
					}
				} catch (Exception e) {
					// Exceptions are only logged, but loading is still dismissed below.
					e.printStackTrace();
				}
				dismissLoading();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				MineMessage.showToast("服务器繁忙",activity);
				dismissLoading();
			}
		});
	}
	
}
