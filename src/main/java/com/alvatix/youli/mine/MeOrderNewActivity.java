/*
 * Shows the signed-in user's orders in a paged pull-to-refresh list, with total spend and total
 * reward figures in a header above it. Each time the screen comes to the front, onResume resets to
 * page 1, clears dateList and starts two independent requests: GetUserOrder for the rows and
 * GetUserInfo for the header. Pulling down reloads from page 1 and pulling up requests the next
 * page; each response's hasNext flag decides whether pulling up stays enabled. MyAdapter draws
 * rows from the same list instance as dateList. Its row button opens a payment or an evaluation
 * screen for that order.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.EvaluateActivity;
import com.alvatix.youli.index.ToPayActivity;
import com.alvatix.youli.index.ToPayTwo;
import com.alvatix.youli.mine.bean.UserOrderBean;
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

public class MeOrderNewActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

    public MeOrderNewActivity() {
        activity=this;
        HY_R_layout_id=R.layout.activity_me_order_new;
    }

    @Override
    public void HY_initWidgetAction() {
    }
    @Override
    public void HY_initLayoutParams() {
    }
    @ViewInject(R.id.refreahview)   PullToRefreshLayout refreahview;    ListView listview;
    @ViewInject(R.id.tv_score)  	TextView tv_score;            //总馈赠现金券
	@ViewInject(R.id.tv_fee)        TextView tv_fee;               //总消费

	@Override
	protected void HY_init() {
		// Pull-up starts disabled and is switched on only after a page response whose hasNext is
		// anything other than "0".
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();
		// The adapter keeps the dateList reference itself, so every clear or addAll on dateList
		// shows up in the list after notifyDataSetChanged.
		adapter = new MyAdapter(activity, dateList);
		listview.setAdapter(adapter);
	}
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}
	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}
	/**
	 * Runs on first display and again on every return, including from the pay and evaluate screens
	 * opened with request code 22, so order statuses are reloaded without using
	 * HY_activity_return.
	 */
	@Override
    public void onResume() {
      super.onResume();
      page=1;
      // GetUserOrder only appends rows, so the list must be emptied before page 1 is requested or
      // earlier rows would appear twice.
      dateList.clear();
      adapter.notifyDataSetChanged();
      GetUserOrder();
      GetUserInfo();
	}
	/**
	 * On status 0 it fills the two header views from totalfee and totalscore in "result". Any
	 * other status shows the server's "result" text as a toast, and decrypt or parse exceptions
	 * are only printed.
	 */
	private void GetUserInfo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Request shape shared by every call here: time and login token (the preference under
		// "userid", default "-1") go through AESUtil.Ase into one "content" field, while version
		// code and terminalType "2" are sent beside it as plain parameters.
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content=AESUtil.Ase(map);

	    params.add("content", content);
	    params.add("versioncode", Tools.getVersion(activity));
	    params.add("terminalType", "2");
		client.post(AppConfig.URL + "GetUserInfo?", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					// The response body is turned back into text by AESUtil.decrypt before being
					// parsed as JSON.
					String result = AESUtil.decrypt(responseBody);
					JSONObject json;
					json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {

						case 0:
							JSONObject jsonObject=json.getJSONObject("result");
							tv_fee.setText("总消费金额 : "+jsonObject.getString("totalfee"));
							tv_score.setText("总奖励现金券 : "+jsonObject.getString("totalscore"));
							break;
		
						default:
							showToast(json.getString("result"), activity);
							break;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				// Placed after the try/catch so the loading indicator closes whether parsing
				// succeeded or threw.
				dismissLoading();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

	/**
	 * Page number sent with the order request, starting at 1. Example: with page 2 loaded, pulling
	 * up makes it 3; if that request fails it drops back to 2, so the next pull-up asks for page 3
	 * again. The guard stops it going below 1.
	 */
	int page=1;
	private void GetUserOrder() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page+"");
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content=AESUtil.Ase(map);

	    params.add("content", content);
	    params.add("versioncode", Tools.getVersion(activity));
	    params.add("terminalType", "2");
		client.post(AppConfig.URL + "GetUserOrder?", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json;
					json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {

						case 0:
							// hasNext is compared as the string "0"; that value turns pull-up off,
							// and every other value turns it on.
							if (json.getString("hasNext").equals("0")) {
								 refreahview.setPullUpEnable(false);
							}else {
								 refreahview.setPullUpEnable(true);
							}
							Gson gson = new Gson();  
							// The TypeToken carries the generic ArrayList<UserOrderBean> type, so
							// Gson builds UserOrderBean elements from the "result" array.
							Type type = new TypeToken<ArrayList<UserOrderBean>>(){}.getType();  
							ArrayList<UserOrderBean> list = gson.fromJson(json.getString("result"), type); //直接把json字符串变成list对象  
						    // New rows are appended after earlier pages, so pages load in order. A
						    // refresh relies on the caller having cleared dateList first.
						    dateList.addAll(list);
						    adapter.notifyDataSetChanged();
						break;
		
						default:
							showToast(json.getString("result"), activity);
							break;
					}
				}catch (Exception e){
					e.printStackTrace();
					// Any exception while decoding or parsing steps the page back, as a network
					// failure does, so a retry asks for the same page.
					if (page > 1) page--;
				}
				dismissLoading();
				 // Both the refresh header and the load-more footer are finished on every outcome,
				 // whichever gesture started the request, so neither stays spinning after an
				 // error.
				 refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
			     refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);		
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				if (page > 1) page--;
				dismissLoading();
				 refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
			     refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);		
			}
		});
	}
	MyAdapter adapter;
	/**
	 * Single list shared by the activity and MyAdapter. The activity is the only code that clears
	 * or fills it.
	 */
	ArrayList<UserOrderBean> dateList = new ArrayList<UserOrderBean>();
	/**
	 * Builds each order row using the view-holder pattern. The row button's action depends on the
	 * order's status and comment flag.
	 */
	class MyAdapter extends BaseAdapter{
		Activity activity;
		HoldView holdView=null;
		ArrayList<UserOrderBean> list;
	    public MyAdapter(Activity context,ArrayList<UserOrderBean> list) {
	        this.activity = context;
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
	    	// A newly inflated row gets its child views looked up once and cached in a HoldView
	    	// tag. A recycled row takes them back from that tag.
	    	holdView=null;
	        if (convertView == null) {
	            convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_order, null);
	            holdView=new HoldView();
	            holdView.tv_btn=(TextView) convertView.findViewById(R.id.tv_btn);
	            holdView.tv_payType=(TextView) convertView.findViewById(R.id.tv_payType);
	            holdView.tv_shop=(TextView) convertView.findViewById(R.id.tv_shop);
	            holdView.tv_fee=(TextView) convertView.findViewById(R.id.tv_fee);
	            holdView.tv_fee2=(TextView) convertView.findViewById(R.id.tv_fee2);
	            holdView.tv_score=(TextView) convertView.findViewById(R.id.tv_score);
	            holdView.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
	            holdView.iv_logo=(ImageView) convertView.findViewById(R.id.iv_logo);
	            holdView.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
	            convertView.setTag(holdView);
	        }
	        else {
				holdView = (HoldView) convertView.getTag();
			}
			holdView.tv_time.setText(list.get(position).getCreatetime());
			Tools.ImageLoaderShow(activity,list.get(position).getShopimgurl(),holdView.iv_logo);
			holdView.tv_shop.setText(list.get(position).getShopname());
			holdView.tv_score.setText("赠送现金券 : "+list.get(position).getScore());
			// The reward text is filled in but hidden with INVISIBLE, so it still takes its space
			// in the row layout.
			holdView.tv_score.setVisibility(View.INVISIBLE);
			holdView.tv_payType.setText(list.get(position).getPaytype());
			// The fee is split at the position Tools.getIndex returns, with -1 meaning no split.
			// If that position is 2 for "35.50", the row shows "35" and ".50/人". With -1, "35"
			// becomes "35" and ".00/人".
			String averagefee= list.get(position).getFee();
			int index=Tools.getIndex(averagefee);
			if (index!=-1) {
				holdView.tv_fee.setText(averagefee.substring(0, index));
				holdView.tv_fee2.setText("."+averagefee.substring(index+1)+"/人");
			}else {
				holdView.tv_fee.setText(averagefee);
				holdView.tv_fee2.setText(".00/人");
			}
			// Every branch sets the visibility of both the button and the pay type. A recycled row
			// would otherwise keep the previous order's visibility.
			if (list.get(position).getOrderstatus().equals("0")) {
				holdView.tv_status.setText("未确认");
				holdView.tv_btn.setText("支付");
				 holdView.tv_btn.setVisibility(View.VISIBLE);
				 holdView.tv_payType.setVisibility(View.INVISIBLE);
			}else {
				holdView.tv_status.setText("已确认");
				if (list.get(position).getIscomment().equals("0")) {
					holdView.tv_btn.setText("待评价");
					 holdView.tv_btn.setVisibility(View.VISIBLE);
					holdView.tv_payType.setVisibility(View.VISIBLE);
				}else {
					 holdView.tv_btn.setVisibility(View.GONE);
					holdView.tv_payType.setVisibility(View.VISIBLE);
				}
			}
			// A new listener is attached on every bind and captures this row's position. The
			// order's status is read again at click time.
			holdView.tv_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list.get(position).getOrderstatus().equals("0")) {
						Bundle bundle=new Bundle();
						bundle.putInt("from", 1);
						bundle.putString("orderid", list.get(position).getOrderid());
						bundle.putString("fee", list.get(position).getFee());
						bundle.putString("shopid", list.get(position).getShopid());
						// mixedpaymentstatus "1" sends the order to ToPayTwo, and any other value
						// sends it to ToPayActivity. Both receive from=1 plus the order id, fee
						// and shop id.
						if (list.get(position).getMixedpaymentstatus().equals("1")) {
							mStartActivityForResult(ToPayTwo.class,22,bundle);
						}else {
							mStartActivityForResult(ToPayActivity.class,22,bundle);
						}
					}else {
						Bundle bundle=new Bundle();
						bundle.putString("orderid", list.get(position).getOrderid());
						mStartActivityForResult(EvaluateActivity.class,22,bundle);
					}
				}
			});
			return convertView;
	    }
	    class HoldView {
	     TextView tv_btn;
	     TextView tv_payType;
	     TextView tv_shop;
	     TextView tv_fee;
	     TextView tv_fee2;
	     TextView tv_score;
	     TextView tv_time;
	     TextView tv_status;
	     ImageView iv_logo;
	    }
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		    page = 1;
			dateList.clear();
			adapter.notifyDataSetChanged();
		    GetUserOrder();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;
        GetUserOrder();
	}
}
