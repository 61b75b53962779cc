/*
 * Collects a star rating and a written review of at least ten characters for an order and posts
 * them to the CommentUserOrder endpoint. The rating listener keeps grade in step with the bar, and
 * the text watcher shows how many characters are still missing. btn_ok checks the text before
 * CommentUserOrder encrypts the fields with AESUtil and sends them. The reply is decrypted, and on
 * status 0 the activity returns RESULT_OK to its caller.
 */
package com.alvatix.youli.index;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Description: 评价页面
 *
 */
public class EvaluateActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.rating)
	RatingBar rating;
	@ViewInject(R.id.ed_content)
	EditText ed_content;
	@ViewInject(R.id.tv_num)
	TextView tv_num;
	@ViewInject(R.id.tv_level)
	TextView tv_level;
	/**
	 * The whole-star score sent to the server; it stays 0 if the user never touches the bar.
	 */
	int grade=0;
	public EvaluateActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_evaluate;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	protected void HY_init() {
		rating.setOnRatingBarChangeListener(
				new RatingBar.OnRatingBarChangeListener() {
					
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						tv_level.setText(rating+"");
						// The cast drops the fraction, so a 3.5-star rating shows "3.5" but sends
						// 3.
						grade=(int)rating;
					}
				});
		
		ed_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 显示还差多少字达到最少字数
				int num=10;
				// Empty text leaves the count at 10. Otherwise the count is 10 minus the length,
				// never below 0; for example, 4 characters shows 6 and 12 shows 0.
				if (!s.toString().equals("")) {
					if (s.toString().length()>10) {
						num=0;
					} else{
						num=10-s.toString().length();
					}
				}
				tv_num.setText(num+"");
			}
		});
		
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@OnClick(R.id.btn_ok)
	void btn_ok(View v) {
		if (ed_content.getText().toString().equals("")) {
			showToast("请输入评价内容", activity);
		} else if(ed_content.getText().toString().length()<10){
			showToast("评价内容太少", activity);
		} else{
			CommentUserOrder();
		}
	}
	private void CommentUserOrder() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// All request fields travel inside one AES-encrypted content parameter. Only the version
		// code and terminal type are sent unencrypted.
		HashMap<String, Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("grade", grade+"");
		map.put("content", ed_content.getText().toString());
		map.put("orderid", getIntent().getStringExtra("orderid"));
		// The login token is read from the stored userid preference, with "-1" as the fallback.
		map.put("logintoken",
				MySharedPreference.get("userid", "-1", activity));

		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", 2 + "");
		System.out.println("---CommentUserOrder----http://203.0.113.10:8401/ApiV2/Interface/CommentUserOrder?" + params);
		client.post(AppConfig.URL + "CommentUserOrder?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							// Replies are also encrypted and are decrypted before JSON parsing. A
							// decryption or parse failure lands in the catch and shows the generic
							// busy message.
							String result = AESUtil.decrypt(responseBody);
							JSONObject json=new JSONObject(result);
							System.out.println(">>"+result);
							// Status 0 means success: the server message is shown, RESULT_OK goes
							// back to the caller and the page closes. Any other status only shows
							// the server message.
							switch (json.getInt("status")) {
							case 0:
								showToast(json.getString("result"), activity);
								Intent intent=new Intent();
								setResult(RESULT_OK,intent);
								finish();
								break;
							default:
								showToast(json.getString("result"), activity);
								break;
							}
						} catch (Exception e) {
							// 异常处理
							e.printStackTrace();
							showToast("服务器繁忙", activity);
						}
						// Runs after both the success path and the exception path, so the loading
						// indicator always closes once a reply arrives.
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}
}
