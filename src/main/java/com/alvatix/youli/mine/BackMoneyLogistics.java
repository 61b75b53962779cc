/*
 * Submits the return shipping details for a refund: the logistics company and tracking number
 * typed here, plus refund data passed in the launching intent. Photos listed in the "refundimages"
 * extra are uploaded one at a time before the submit. Handler message 0 starts a MyThreadp worker
 * for photoList[index], and the reply comes back on myHandlerp. jsonDecodep then records the URL
 * and posts either message 0 for the next photo or message 1 to call RefundUserMallOrder. index
 * and urlList are the state carried along this chain, and a failed upload resets index to -1 and
 * ends it.
 */
package com.alvatix.youli.mine;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BackMoneyLogistics extends HY_BaseEasyActivity {
	@ViewInject(R.id.ed_name)
	EditText ed_name;
	@ViewInject(R.id.ed_orderno)
	EditText ed_orderno;

	/**
	 * Local file paths to upload, replaced in HY_init by the list parsed from the intent.
	 */
	List<String> photoList = new ArrayList<String>();
	/**
	 * Server URLs of uploaded images, in upload order; joined with commas for the refund request.
	 */
	List<String> urlList = new ArrayList<String>();
	/**
	 * Position in photoList of the image being uploaded, or -1 when no upload chain is running.
	 */
	int index = -1;

	public BackMoneyLogistics() {
		activity = this;
		HY_R_layout_id = R.layout.backmoneylogistics;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ed_name.getText().toString().equals("")) {
					showToast("请输入物流公司", activity);
					return;
				}
				if (ed_orderno.getText().toString().equals("")) {
					showToast("请输入物流单号", activity);
					return;
				}
				showLoading();
				// 清除上次提交残留的图片地址
				urlList.clear();
				// Gson returns null for a missing extra, hence the null check. With photos, the
				// submit happens only after the last upload; without photos, it happens at once.
				if (null != photoList && photoList.size() > 0) {
					index = 0;
					handler.sendEmptyMessage(0);
				} else {
					RefundUserMallOrder();
				}
			}
		});
		// If parsing throws, photoList keeps its empty initial list and a submit goes straight to
		// RefundUserMallOrder.
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			photoList = gson.fromJson(
					getIntent().getStringExtra("refundimages"), type);
		} catch (Exception e) {
		}
	}

	/**
	 * Main-thread steps of the upload chain: 0 starts a worker for the current index, and 1
	 * submits the refund once every image is uploaded.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyThreadp mp = new MyThreadp();
				new Thread(mp).start();
				break;
			case 1:
				RefundUserMallOrder();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	private void RefundUserMallOrder() {
		// For example, urlList ["a","b","c"] gives "a,b,c", and an empty list gives "".
		String images = "";
		if (null != urlList && urlList.size() > 0) {
			images = urlList.get(0);
			for (int j = 1; j < urlList.size(); j++) {
				images += "," + urlList.get(j);
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("orderid", getIntent().getStringExtra("orderid"));
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		// refundtype is 2 when the intent lacks that extra; the other refund fields are passed
		// through from the intent as strings.
		map.put("refundtype",
				getIntent().getIntExtra("refundtype", 2) + "");
		map.put("reasondtype", getIntent().getStringExtra("reasondtype"));
		map.put("refundmoney", getIntent().getStringExtra("refundmoney"));
		map.put("refunddesc", getIntent().getStringExtra("refunddesc"));
		map.put("logisticsnumber", ed_orderno.getText().toString());
		map.put("logisticsname", ed_name.getText().toString());
		map.put("refundimages", images);
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---RefundUserMallOrder----http://203.0.113.1:8401/ApiV2/Interface/RefundUserMallOrder?"
				+ params);
		client.post(AppConfig.URL + "RefundUserMallOrder?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								showToast("退货退款成功", activity);
								// RESULT_OK tells a caller that started this screen for a result
								// that the refund succeeded.
								setResult(RESULT_OK);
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}

	// 多张照片上传
	// 被子线程调用的handler对象
	private MyHandlerp myHandlerp = new MyHandlerp();

	/**
	 * Receives upload replies on the main thread. what 0 carries both real replies and the empty
	 * string sent on a network error.
	 */
	class MyHandlerp extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// 主线程中更新UI
				String jsonString = (String) msg.obj;
				jsonDecodep(jsonString);
			}
		}
	}

	class MyThreadp implements Runnable {
		@Override
		public void run() {
			try {
				// Each upload waits one second first, so three photos add at least three seconds
				// before the submit.
				Thread.sleep(1000);
				// 要上传的文件路径
				String file = photoList.get(index);
				// 上传地址
				String path = AppConfig.URL + "UploadTheImages?pictype=2";
				System.out.println(">>" + path);
				String jsonString = post(file, path);
				// The raw reply is passed back unparsed; parsing happens on the main thread in
				// jsonDecodep.
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));
			} catch (Exception e) {
				e.printStackTrace();
				// 网络错误交给主线程，按上传失败提示
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, ""));
			}
		}
	}

	/**
	 * Example with two photos: the first success sets index to 1, which is below 2, so message 0
	 * uploads photo 1. The second sets index to 2, so message 1 submits. An empty reply fails JSON
	 * parsing and lands in the catch.
	 */
	private void jsonDecodep(String jsonString) {
		try {
			System.out.println(">>>>json>>>>" + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			int code = jsonObject.getInt("status");
			switch (code) {
			case 0:
				index++;
				urlList.add(jsonObject
						.getString("imgurlforsubmit"));
				// 还有图片则继续上传，否则开始提交内容
				if (index < photoList.size()) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
				break;
			default:
				// A non-zero status stops the chain; URLs already in urlList stay until the next
				// submit clears them.
				dismissLoading();
				Tools.showToast(jsonObject.getString("result"), activity);
				index = -1;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("上传图片失败，请重新上传", activity);
			index = -1;
			dismissLoading();
		}
	}

	/**
	 * Uploads one file synchronously as the multipart part "img". Runs on the worker thread and
	 * returns the body as UTF-8, or "" when there is no entity.
	 */
	private String post(String pathToOurFile, String path) throws Exception {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(path);
		File file = new File(pathToOurFile);
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("img", cbFile);
		httppost.setEntity(mpEntity);
		HttpResponse response = client.execute(httppost);

		HttpEntity resEntity = response.getEntity();
		String json = "";
		if (resEntity != null) {
			json = EntityUtils.toString(resEntity, "utf-8");
		}

		if (resEntity != null) {
			resEntity.consumeContent();
		}

		// Each call builds its own client and shuts down its connection manager, so nothing is
		// reused between uploads.
		client.getConnectionManager().shutdown();
		return json;
	}
}
