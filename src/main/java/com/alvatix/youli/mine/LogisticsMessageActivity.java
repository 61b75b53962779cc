/*
 * Loads the delivery tracking of one order and shows it: the order id from the launching intent
 * and the stored login token are encrypted into a single request field and posted. The response is
 * decrypted and read as JSON. A zero status fills the tracking-number and status labels and turns
 * the "result" array into beans for the list adapter. Any other status shows the server's "result"
 * text as a toast. A loading indicator is shown before the request and dismissed in both the
 * success and failure callbacks.
 */
package com.alvatix.youli.mine;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.LogisticsMsgBean;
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

public class LogisticsMessageActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_status)
	TextView tv_status;
	@ViewInject(R.id.tv_num)
	TextView tv_num;
	ListView lView;
	MyAdapter mAdapter;
	/**
	 * Starts empty and is replaced as a whole on success; the adapter keeps its own reference to
	 * the list it was built with.
	 */
	List<LogisticsMsgBean> arraylist = new ArrayList<LogisticsMsgBean>();

	/**
	 * Records this instance and the layout resource in inherited fields.
	 */
	public LogisticsMessageActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_logistics_message;
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// The list view is looked up by hand, not injected, and gets its adapter only after a
		// successful response.
		lView = (ListView) findViewById(R.id.lv_logistics);
		GetLogisticsMsg();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@Override
	public void HY_initWidgetAction() {

	}

	private void GetLogisticsMsg() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// String.valueOf turns a missing extra into the text "null", so the key is always sent
		// with some value.
		map.put("orderid", String.valueOf(getIntent().getStringExtra("orderid")));
		// The token is stored under "userid" and falls back to "-1" when absent.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		// Only the id and token are encrypted into "content"; version and terminal type go
		// alongside unencrypted.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetLogisticsMsg----http://203.0.113.1:8401/ApiV2/Interface/GetLogisticsMsg?" + params);
		client.post(AppConfig.URL + "GetLogisticsMsg", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					// A missing status or undecryptable body throws here and lands in the catch,
					// so no views are updated.
					int status = json.getInt("status");
					switch (status) {
					case 0:
						tv_num.setText(json.getString("logisticsnumber"));
						tv_status.setText(json.getString("thestatusname"));
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<LogisticsMsgBean>>() {
						}.getType();
						// Labels are set before this parse, so a bad "result" leaves them filled
						// while the list keeps its old adapter.
						arraylist = gson.fromJson(json.getString("result"), type);
						mAdapter = new MyAdapter(arraylist);
						lView.setAdapter(mAdapter);
						break;
					default:
						Tools.showToast(json.getString("result"), getApplicationContext());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try/catch so the loader is dismissed even when decryption or
				// parsing fails.
				dismissLoading();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Reached on network errors and non-success HTTP responses; the body is not
				// inspected.
				Tools.showToast("服务器繁忙", getApplicationContext());
				dismissLoading();
			}
		});

	}

	/**
	 * Inner class so it can use the activity's layout inflater; it renders whatever list it was
	 * given, in order.
	 */
	class MyAdapter extends BaseAdapter {

		List<LogisticsMsgBean> arraylist;

		public MyAdapter(List<LogisticsMsgBean> arraylist) {
			this.arraylist = arraylist;
		}

		@Override
		public int getCount() {
			return arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			return arraylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since the beans carry no id of their own here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyViewHolder myViewHolder;
			// Rows are inflated once and their child views cached in a holder stored as the tag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_logistics, parent, false);
				myViewHolder = new MyViewHolder();
				myViewHolder.ivCiecular = (ImageView) convertView.findViewById(R.id.iv_circular);
				myViewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_Content);
				myViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(myViewHolder);
			} else {
				myViewHolder = (MyViewHolder) convertView.getTag();
			}
			// The first (latest) entry is marked red
			if (position == 0) {
				myViewHolder.ivCiecular.setImageResource(R.drawable.shape_red_circular);
			} else {
				// Recycled views must be reset to gray explicitly, otherwise a row reused from
				// position 0 would keep the red marker.
				myViewHolder.ivCiecular.setImageResource(R.drawable.shape_gray_circluar);

			}
			myViewHolder.tv_time.setText(arraylist.get(position).getFtime());
			myViewHolder.tvContent.setText(arraylist.get(position).getContext());
			// A new listener capturing this row's position is attached on every bind; it only
			// logs.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("aa", String.valueOf(position));

				}
			});
			return convertView;
		}

		class MyViewHolder {
			ImageView ivCiecular;
			TextView tvContent;
			TextView tv_time;
		}
	}
}
