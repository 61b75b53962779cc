/*
 * Shows one notice, asking the server only for its body by the "id" extra and taking the title and
 * time from the launching intent's "title" and "time" extras. The request is made once from
 * HY_init, not on every resume.
 */
package com.alvatix.youli.mine;

import android.widget.TextView;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class MessageDetail extends HY_BaseEasyActivity {

    public MessageDetail() {
        activity=this;
        HY_R_layout_id=R.layout.message_detail;
    }
    @ViewInject(R.id.tv_title)		TextView tv_title;
	@ViewInject(R.id.tv_time)		TextView tv_time;
	@ViewInject(R.id.tv_content)	TextView tv_content;
	@Override
    public void HY_initWidgetAction() {
		
    }
	@Override
    public void HY_initLayoutParams() {
    }
    @Override
    protected void HY_init() {
    	GetUserNoticeDetail();
    }
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}
	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}
	void GetUserNoticeDetail(){
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		// The intent's "id" extra is sent to the server as noticeid.
		map.put("noticeid", getIntent().getStringExtra("id"));
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content=AESUtil.Ase(map);

	    params.add("content", content);
	    params.add("versioncode", Tools.getVersion(activity));
	    params.add("terminalType", "2");
		client.post(AppConfig.URL + "GetUserNoticeDetail?", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json;
					json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
						case 0:
						// The title is read and rewritten before any view is set. A missing
						// "title" extra therefore throws before the content is shown, and the
						// catch below only prints the exception.
						String title= getIntent().getStringExtra("title").replaceAll("积分", "现金券");
						// replaceAll swaps every occurrence of the first word for the second, in
						// both the title and the server content.
						String content=json.getJSONObject("result").getString("content").replaceAll("积分","现金券");
						tv_content.setText(content);
						// The time is shown exactly as the launching intent supplied it, not taken
						// from the server response.
						tv_time.setText(getIntent().getStringExtra("time"));
						tv_title.setText(title);
						break;
						default:
							showToast(json.getString("result"), activity);
							break;
					}

				}catch (Exception e){
					e.printStackTrace();
				}
				dismissLoading();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
}
