/*
 * Shows a paged list of fee records fetched from the server, refreshed by pull-down and extended
 * by pull-up. HY_init wires the pull layout and adapter and requests page 1. onRefresh restarts at
 * page 1 and onLoadMore moves to the next page, and both go through GetUserGetCashList. Each
 * response is appended to dateList, the same list object the adapter reads, so a notify is enough
 * to redraw. Tapping a row opens WithdrawalProgress with that record's id and this screen's "from"
 * extra.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.UserFeeBean;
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
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

//提现记录
public class WithdrawalRecords  extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{
	{
		// Assigned in an instance initializer, which runs during construction, so both values are
		// set before any lifecycle callback of the base activity.
		activity = this;
		HY_R_layout_id = R.layout.withdrawal_records;
	}
	@ViewInject(R.id.refreahview)	PullToRefreshLayout refreahview;
	ListView listview;
	/**
	 * Page sent with every request; it starts at 1 and the failure paths never lower it below 1.
	 */
	int page =1;
	MyAdapter adapter;
	/**
	 * Shared with MyAdapter by reference, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<UserFeeBean> dateList = new ArrayList<UserFeeBean>();
	
	@Override
	public void HY_initWidgetAction() {}
	@Override
	public void HY_initLayoutParams() {}
	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		
		listview = (ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);
		adapter = new MyAdapter(activity, dateList);
		listview.setAdapter(adapter);

		GetUserGetCashList();

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {}

	@Override
	protected void HY_activity_return(Map<String, String> value) {}

	//提现记录
	private void GetUserGetCashList(){
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page+"");
		// The "from" extra picks the feetype: 0 or absent sends "1", 2 sends "3", and any other
		// value, such as 1, sends "2".
		if(getIntent().getIntExtra("from", 0)==0){
			map.put("feetype", "1");
		}else if(getIntent().getIntExtra("from", 0)==2){
			map.put("feetype", "3");
		}else{
			map.put("feetype", "2");
		}
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		// The whole parameter map becomes one string through AESUtil.Ase and is sent as the
		// content field, beside the plain versioncode and terminalType fields.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserGetCashList----http://203.0.113.1:8401/ApiV2/Interface/GetUserGetCashList?"+params);
		client.post(AppConfig.URL + "GetUserGetCashList?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// 收到返回数据
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>"+result);
	 				int status = json.getInt("status");
					switch (status) {
					case 0:
						// Any hasNext other than "0" turns pull-up loading on.
						if(json.getString("hasNext").equals("0")){
							refreahview.setPullUpEnable(false);
						}else{
							refreahview.setPullUpEnable(true);
						}
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<UserFeeBean>>() {}.getType();
						ArrayList<UserFeeBean> list = gson.fromJson(json.getString("result"), type);
						// Appended rather than replaced, so pages accumulate; onRefresh clears the
						// list before asking for page 1 again.
						dateList.addAll(list);
						adapter.notifyDataSetChanged();
						break;

					default:
						// On a non-zero status the result field is shown as a message and the list
						// is left unchanged.
						showToast(json.getString("result"), activity);
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Undoes the increment made by onLoadMore so the same page is asked for next
					// time, e.g. a failed page 3 leaves page at 2.
					if (page > 1) page--;
					showToast("服务器繁忙",activity);
				}
				// Runs after both success and a parse failure, so the loading indicator and both
				// pull gestures always end.
				dismissLoading();
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (page > 1) page--;
				showToast("服务器繁忙",activity);
				dismissLoading();
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Clearing and notifying before the request empties the list while page 1 loads, so no row
		// from an older page stays visible.
		page = 1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		GetUserGetCashList();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;
		GetUserGetCashList();
	}
	
	class MyAdapter  extends BaseAdapter{
		Activity activity;
		ArrayList<UserFeeBean> list;
		public MyAdapter(Activity activity,ArrayList<UserFeeBean> list) {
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
			HoldView holdView;
			// Rows are recycled: the holder is built once per inflated view and reused through the
			// tag.
			if(convertView==null){
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_score, null);
				holdView = new HoldView();
				holdView.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
				holdView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holdView.lay = (LinearLayout) convertView.findViewById(R.id.lay);
				convertView.setTag(holdView);
			}else{
				holdView = (HoldView) convertView.getTag();
			}
			holdView.tv_fee.setText(list.get(position).getFee());
			holdView.tv_title.setText(list.get(position).getTitle());
			holdView.tv_time.setText(list.get(position).getCreatetime());

			// Set on every bind, so a recycled row gets a new listener that uses its current
			// position.
			holdView.lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, WithdrawalProgress.class);
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("from", getIntent().getIntExtra("from", 0));
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		class HoldView {
			TextView tv_fee,tv_title,tv_time;
			LinearLayout lay;
		}
		 
	 }

}
