/*
 * Shows a paged, pull-to-refresh list of information items. HY_init binds YouLiHeadlinesAdapter to
 * informationList and loads page 1 straight away. Pulling down resets to page 1, and pulling up
 * asks for the next page. GetInformationList posts the AES-encoded page number, appends the parsed
 * items and keeps load-more on only when hasNext is 1. On errors page is stepped back, so the same
 * page is requested again.
 */
package com.alvatix.youli.index;

import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.adaper.YouLiHeadlinesAdapter;
import com.alvatix.youli.index.bean.InformationListBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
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

public class YouLiHeadlines extends HY_BaseEasyActivity implements
		PullToRefreshLayout.OnPullListener{

	public YouLiHeadlines() {
		activity = this;
		HY_R_layout_id = R.layout.activity_youli_headlines;
	}

	ListView listview;
	
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	YouLiHeadlinesAdapter adapter;
	int page = 1;
	List<String> dateList = new ArrayList<String>();
	/**
	 * Shared by reference with the adapter, so changes here show only after notifyDataSetChanged.
	 */
	List<InformationListBean> informationList = new ArrayList<InformationListBean>();
	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		// Disabled until a response says that more pages exist.
		refreahview.setPullUpEnable(false);// refresh
		refreahview.setOnPullListener(this);// refresh
		listview = (ListView) refreahview.getPullableView();
		adapter = new YouLiHeadlinesAdapter(activity, informationList);
		listview.setAdapter(adapter);
		// The first load starts immediately with page 1 and needs no other input.
		GetInformationList();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		// Cleared before requesting, so page 1 replaces the current items instead of being added
		// after them.
		informationList.clear();
		adapter.notifyDataSetChanged();
		GetInformationList();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;
		GetInformationList();
	}
	
	private void GetInformationList() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page + "");
		// Only requesttime and page are encrypted into content; versioncode and terminalType are
		// sent unencrypted.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetInformationList----http://203.0.113.10:8401/ApiV2/Interface/GetInformationList?"
				+ params);
		client.post(AppConfig.URL + "GetInformationList?", params,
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
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<InformationListBean>>() {
								}.getType();
								ArrayList<InformationListBean> List = gson
										.fromJson(json.getString("result"), type);
								informationList.addAll(List);
								// hasNext is read as an int, and only 1 keeps load-more on; it is
								// read after the new items were already appended.
								if (json.getInt("hasNext")==1) 
									refreahview.setPullUpEnable(true);// refresh
								else 
									refreahview.setPullUpEnable(false);// refresh
								adapter.notifyDataSetChanged();
								break;
							default:
								// A non-zero status shows the server's result text and leaves the
								// list and page unchanged.
								Tools.showToast(json.getString("result"),
										getApplicationContext());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Example: if page 4 fails, page returns to 3 and the next pull-up
							// requests 4 again; page 1 is never lowered.
							if (page > 1) page--;
						}
						dismissLoading();
						// Both finishers are called because the request may have come from either
						// pull gesture, so the indicator always stops.
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);// refresh
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);// refresh
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Tools.showToast("服务器繁忙", getApplicationContext());
						if (page > 1) page--;
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);// refresh
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);// refresh
					}
				});
	}
}
