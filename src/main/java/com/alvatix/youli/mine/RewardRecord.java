/*
 * Shows a month calendar of the user's sign-ins along with the total sign-in days and score,
 * fetched from GetUserSignRecend. jumpMonth holds the month offset from the current month. The
 * left and right arrows shift it by one, recompute the title and the "yyyy-M" date string through
 * DateUtils, and request that month again. Each successful reply builds a fresh CalendarAdapter
 * from the returned records, the offsets and today's year, month and day parsed in
 * HY_initLayoutParams. Touches on the grid and the activity go to one GestureDetector whose
 * callbacks do nothing.
 */
package com.alvatix.youli.mine;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.clander.CalendarAdapter;
import com.alvatix.youli.mine.bean.SignRecendBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MyGridView;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class RewardRecord extends HY_BaseEasyActivity implements GestureDetector.OnGestureListener {

	private GestureDetector gestureDetector = null;
	/**
	 * Static, so the offset is shared by every instance; HY_init sets both offsets back to 0 so
	 * each opening starts at the current month.
	 */
	private static int jumpMonth = 0; // 相对当前月增加或减去的月数,默认为0（即显示当前月）
	private static int jumpYear = 0; // 默认为0(即当前年)
	@ViewInject(R.id.tv_date)
	TextView tv_date;
	@ViewInject(R.id.tv_day)
	TextView tv_day;
	@ViewInject(R.id.tv_score)
	TextView tv_score;

	MyGridView gridView;
	/**
	 * Replaced by a new adapter on every successful response rather than updated in place.
	 */
	private CalendarAdapter calV = null;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	/**
	 * Month string sent as the request's date parameter. It is empty until addTextToTopTextView
	 * sets it, so that call must come before any request.
	 */
	String date="";
	List<SignRecendBean> recordList=new ArrayList<SignRecendBean>();
	
	public RewardRecord() {
		activity = this;
		HY_R_layout_id = R.layout.activty_reward_record;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
		Date d = new Date();
		// The pattern has no zero padding. Month 3, day 7 format as "-3-7", so the split pieces
		// parse to 3 and 7.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(d); // 当前日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	@Override
	protected void HY_init() {
		jumpMonth = 0;
		jumpYear = 0;

		// Built with this activity as its listener. It must exist before addGridView, because the
		// grid's touch listener calls it.
		gestureDetector = new GestureDetector(this);
		addGridView(); // 初始化gridView
		// Runs before GetUserSignRecend so the date field already names the current month when the
		// request is built.
		addTextToTopTextView(tv_date); // 设置标题栏

		GetUserSignRecend();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	
	private void GetUserSignRecend() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("date", date);
		map.put("logintoken", MySharedPreference.get("userid", "-1", getApplicationContext()));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserSignRecend----http://203.0.113.10:8401/ApiV2/Interface/GetUserSignRecend?" + params);
		client.post(AppConfig.URL + "GetUserSignRecend?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					// The old records are dropped for any parsed status; on success the list is
					// replaced by the new object Gson returns.
					recordList.clear();
					switch (status) {
					case 0:
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<SignRecendBean>>() {
						}.getType();
						recordList=gson.fromJson(json.getString("data"), type);
						// The calendar is rebuilt from the current month offsets, today's date
						// parts and the fetched records, then swapped into the grid.
						calV = new CalendarAdapter(getApplicationContext(), getResources(), jumpMonth, jumpYear,
								year_c, month_c, day_c, recordList);
						gridView.setAdapter(calV);
						
						// signdays and sumScore are shown as the server sends them; either key
						// missing throws and leaves the old labels in place.
						tv_day.setText("累计签到"+json.getString("signdays")+"天");
						tv_score.setText(json.getString("sumScore"));
						
						break;
					default:
						Tools.showToast(json.getString("result"),getApplicationContext());
						break;
					}
				} catch (Exception e) {
					// Parse errors are only printed; the loading indicator is still dismissed
					// below.
					e.printStackTrace();
				}
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Tools.showToast("服务器繁忙",getApplicationContext());
				dismissLoading();
			}
		});
	}

	/**
	 * Each arrow moves the offset by one month, refreshes the title and date string, then
	 * refetches. For example, jumpMonth 0 and a left tap give -1, so the request and title name
	 * the previous month.
	 */
	@OnClick({R.id.lay_left,R.id.lay_right})
	void OnClick(View view){
		switch (view.getId()) {
		case R.id.lay_left:
			addGridView(); 
			jumpMonth--;
			addTextToTopTextView(tv_date); 

			GetUserSignRecend();
			break;
		case R.id.lay_right:
			addGridView(); // 初始化gridView
			jumpMonth++; 
			addTextToTopTextView(tv_date); // 移动到下一月后，将当月显示在程序标题上

			GetUserSignRecend();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Both strings come from DateUtils.getDateTwo with the same jumpMonth, so the request month
	 * and the title shown in tv_date always match.
	 */
	public void addTextToTopTextView(TextView view) {

		date = DateUtils.getDateTwo(jumpMonth,"yyyy-M");
		tv_date.setText(DateUtils.getDateTwo(jumpMonth,"yyyy年MM月"));
	}

	/**
	 * Looks the grid up again and routes its touches to gestureDetector, which therefore must
	 * already be created.
	 */
	private void addGridView() {
		gridView = (MyGridView) findViewById(R.id.gridview);
		// 设置手势
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Touches outside the grid go to the same detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Every gesture callback here returns false or does nothing, so the detector reports these
	 * gestures as unhandled and no swipe changes the month.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {


	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {


		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {


	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

}
