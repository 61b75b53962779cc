/*
 * Shows and edits the signed-in user's profile. Every onResume calls GetUserInfo, which fills the
 * text views, the sex code and the avatar from the server. A click either opens a wheel popup
 * (city, birthday) whose choice is posted at once, or starts a child screen (name, email, sex,
 * password) whose result onActivityResult copies into the views. An avatar picked from the gallery
 * or camera is uploaded by MyThreadp on a background thread, and the reply returns through
 * myHandlerp to jsonDecodep on the main thread. tmpImage is the shared path of the image to upload
 * and is rewritten at several steps.
 */
package com.alvatix.youli.mine.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.selectarealib.SelectAreaWheelPopW;
import com.alvatix.selectarealib.SelectAreaWheelPopWOnClick;
import com.alvatix.selecttimelib.SelectTimeWheelPopW;
import com.alvatix.selecttimelib.SelectTimeWheelPopWOnClick;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.RoundImageView;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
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

/**
 * 个人详细信息
 */
public class MineInfor extends HY_BaseEasyActivity {
	{
		// An instance initializer runs before the constructor body, so these fields are set before
		// any lifecycle callback runs.
		activity = this;
		HY_R_layout_id = R.layout.mine_infor;
	}
	@ViewInject(R.id.img_head)
	RoundImageView img_head;
	/**
	 * Built lazily by initPopw on the first avatar tap and reused after that.
	 */
	PopupWindow photoPow; // 上传头像弹出方式选择框
	Bitmap bitmap;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	@ViewInject(R.id.tv_email)
	TextView tv_email;
	@ViewInject(R.id.tv_sex)
	TextView tv_sex;
	@ViewInject(R.id.tv_date)
	TextView tv_date;
	@ViewInject(R.id.tv_city)
	TextView tv_city;
	/**
	 * Path of the image to upload. It is reassigned on the avatar tap, by the popup choices, in
	 * takePhoto and in onActivityResult, and MyThreadp and jsonDecodep read whatever value it has
	 * when they run.
	 */
	private String tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
	SelectTimeWheelPopW datePopw = new SelectTimeWheelPopW();
	/**
	 * Last avatar URL loaded. GetUserInfo reloads the image only when the server's URL differs, so
	 * the empty start value forces the first load.
	 */
	String headimgurl = "";
	SelectAreaWheelPopW provinceW = new SelectAreaWheelPopW();
	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Prepares the area picker with this activity before the city row can show it.
		provinceW.getInstance(activity);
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
		// Refreshing on every resume also picks up changes after returning from child screens, the
		// camera or the gallery.
		GetUserInfo();
	}
	@OnClick({R.id.img_head, R.id.lay_name, R.id.lay_email,R.id.lay_sex,R.id.lay_date,R.id.lay_pass,R.id.btn_exit,R.id.lay_city})
	public void onClick(View v) {
		// One Bundle is made per click, and only the cases that start another screen fill it.
		Bundle   bundle=new Bundle();
		switch (v.getId()) {
			case R.id.lay_city:
				provinceW.showPopw(v, SelectAreaWheelPopW.NOREGION, new SelectAreaWheelPopWOnClick() {
					@Override
					public void cancleOnClick() {

					}
					@Override
					public void sureOnClick(int provinceId, int cityId, int regionId, String provinceName, String cityName, String regionName) {
						// Province and city names are joined with no separator, the same way
						// GetUserInfo fills tv_city.
						EditUserProvinceAndCity(provinceId,cityId,provinceName+cityName);
					}

				});
				break;
			case R.id.lay_name:
				bundle.putString("name",tv_name.getText().toString());
				// Name and email both use MineName. They are told apart by "from" (0 here, 1
				// below) and by request codes 11 and 22, which onActivityResult uses to pick the
				// view to update.
				bundle.putInt("from",0);
				mStartActivityForResult(MineName.class,11,bundle);
				break;
			case R.id.lay_email:
				bundle.putString("name",tv_email.getText().toString());
				bundle.putInt("from",1);
				mStartActivityForResult(MineName.class,22,bundle);
				break;
			case R.id.lay_sex:
				// Passes the current code ("1", "2" or "0") so MineSex receives the value shown
				// now.
				bundle.putString("sex",sex);
				mStartActivityForResult(MineSex.class,33,bundle);
				break;
			case R.id.lay_date:
				datePopw.showPopw(activity, SelectTimeWheelPopW.NOHOURS,1,v, new SelectTimeWheelPopWOnClick() {
					@Override
					public void sureOnClick(int year, int month, int day, int hour, int minute) {
						// The parts are joined as the picker hands them over, with no zero
						// padding: year 2020, month 3, day 5 give "2020-3-5".
						EditUserBirthday(year+"-"+month+"-"+day);
					}
					@Override
					public void cancleOnClick() {
					}
				});
				break;
			case R.id.lay_pass:
				// Request code 44 has no case in onActivityResult, so nothing here reads that
				// screen's result.
				mStartActivityForResult(EditMinePass.class,44);
				break;
			case R.id.btn_exit:
				// Logout opens LoginActivity with from 1, resets the saved userid to the "-1"
				// default that requests send as logintoken, and closes this screen.
				bundle.putInt("from", 1);
				mStartActivity(LoginActivity.class,bundle);
				MySharedPreference.save("userid","-1",activity);
				finish();
				break;
			case R.id.img_head:
				// Both popup choices replace this path before a photo is taken or picked.
				tmpImage = Environment.getExternalStorageDirectory() + "/" + DateUtils
						.getStringToDate("yyyy-MM-dd HH:mm:ss", DateUtils.getCurrentDate()) + ".jpg";
				if (photoPow == null) {
					initPopw(v);
				}
				photoPow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				break;

		}
	}

	/**
	 * Sends the chosen ids inside the same encoded content, versioncode and terminalType form used
	 * by every request here. The display name reaches tv_city only after status 0.
	 */
	private void EditUserProvinceAndCity(int provinceId, int cityId, final String name) {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String,Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid","-1",activity));
		// Ids are turned into strings before encoding, so the map holds only string values here.
		map.put("provinceid",provinceId+"");
		map.put("cityid",cityId+"");
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---EditUserProvinceAndCity----http://203.0.113.10:8401/ApiV2/Interface/EditUserProvinceAndCity" + params);
		client.post(AppConfig.URL + "EditUserProvinceAndCity?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					switch (json.getInt("status")) {
						case 0:
							showToast("修改成功",activity);
							tv_city.setText(name);
							break;
						default:
							showToast(json.getString("result"),activity);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissLoading();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙",activity);
				dismissLoading();
			}
		});
	}

	/**
	 * tv_date shows the new birthday only after status 0. Any other status keeps the old text and
	 * toasts the server's message.
	 */
	private void EditUserBirthday(final String birthday) {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String,Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid","-1",activity));
		map.put("birthday",birthday);
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---EditUserBirthday----http://203.0.113.10:8401/ApiV2/Interface/EditUserBirthday" + params);
		client.post(AppConfig.URL + "EditUserBirthday?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					switch (json.getInt("status")) {
						case 0:
							showToast("修改成功",activity);
							tv_date.setText(birthday);
							break;
						default:
							showToast(json.getString("result"),activity);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissLoading();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙",activity);
				dismissLoading();
			}
		});
	}

	/**
	 * Current sex code: "1" male, "2" female, "0" for anything else. It starts as "1" until
	 * GetUserInfo or a MineSex result sets it.
	 */
	String sex = "1";
	/**
	 * 获取用户信息
	 */
	private void GetUserInfo() {
		// Sends only the request time and logintoken. On status 0 the "result" object fills every
		// field shown on this screen.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String,Object> map = new HashMap<>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid","-1",activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetUserInfo----http://203.0.113.10:8401/ApiV2/Interface/GetUserInfo?" + params);
		client.post(AppConfig.URL + "GetUserInfo?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					switch (json.getInt("status")) {
						case 0:
							JSONObject jsonObject = json.getJSONObject("result");
							tv_name.setText(jsonObject.getString("nickname"));
							tv_phone.setText(jsonObject.getString("phone"));
							tv_email.setText(jsonObject.getString("email"));
							// Any sex value other than "1" or "2" falls through to "0" and 未知.
							if (jsonObject.getString("sex").equals("1")) {
								sex = "1";
								tv_sex.setText("男");
							}
							else if (jsonObject.getString("sex").equals("2")) {
								sex = "2";
								tv_sex.setText("女");
							}
							else   {
								sex ="0";
								tv_sex.setText("未知");
							}
							tv_date.setText(jsonObject.getString("birthday"));
							tv_city.setText(jsonObject.getString("provincename")+jsonObject.getString("cityname"));
							// Skipping an unchanged URL avoids reloading the avatar on every
							// resume.
							if (!headimgurl.equals(jsonObject.getString("headimgurl"))) {
								Tools.ImageLoaderShow(activity, jsonObject.getString("headimgurl"), img_head);
								headimgurl = jsonObject.getString("headimgurl");
							}
							break;
						default:
							showToast(json.getString("result"),activity);
							break;
					}
				} catch (Exception e) {
					// A missing key makes getString throw, which skips the remaining fields but
					// still reaches dismissLoading below.
					e.printStackTrace();
				}
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙",activity);
				dismissLoading();
			}
		});
	}
	/**
	 * Called on the main thread through myHandlerp with the raw upload reply as text, which
	 * getBytes turns back into bytes with the platform charset before decrypt. On status 0 the
	 * avatar is shown from the local tmpImage file, not from a server URL.
	 */
	private void jsonDecodep(String jsonString) {
		try {
			System.out.println(">>>>json>>>>" + jsonString);

			String result = AESUtil.decrypt(jsonString.getBytes());
			System.out.println(">>" + result);
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("status");
			switch (code) {
				case 0:
					img_head.setImageBitmap(bitmap);
					Tools.ImageLoaderShow(activity,"file://"+tmpImage,img_head);
					break;
				default:
					Tools.showToast(jsonObject.getString("result"), activity);
					break;
			}
			// The loading indicator is closed on both the success and the exception path.
			dismissLoading();
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoading();
		}
	}
	public static final int NONE = 0;
	/**
	 * PHOTOZOOM (2) and PHOTOHRAPH (4) are the request codes for gallery and camera.
	 * onActivityResult tells results apart only by code, so these must stay distinct from 11, 22,
	 * 33 and 44.
	 */
	public static final int PHOTOHRAPH = 4;// 拍照
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * 初始化头像方式pop
	 */
	void initPopw(View v) {
		// The popup fills the screen. Tapping the outer layout or cancel only dismisses it, while
		// the two choices dismiss it and then open the gallery or camera.
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_photo, null);
		view.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPow.dismiss();
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPow.dismiss();
			}
		});
		view.findViewById(R.id.tv_take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// takePhoto replaces this path again when storage is mounted.
				tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
				photoPow.dismiss();
				takePhoto();
			}
		});
		view.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A gallery result later replaces this with the picked file's path.
				tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
				photoPow.dismiss();
				getPhoto();
			}
		});
		// The background drawable is set together with outside-touchable and focusable so that
		// outside touches and the back key dismiss the popup.
		photoPow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		photoPow.setOutsideTouchable(true);
		photoPow.setBackgroundDrawable(new BitmapDrawable());
		photoPow.setFocusable(true);
	}

	/**
	 * 得到相册图片
	 */
	private void getPhoto() {
// 获取照片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
// 调用相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage no EXTRA_OUTPUT is set but the camera still starts, and tmpImage
		// keeps the te.jpg path set by the popup.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String imgCacheDir = getExternalCacheDir(getApplicationContext());
			// The current time in milliseconds gives each capture its own file name in the cache
			// directory.
			String name = "" + System.currentTimeMillis();
			tmpImage = imgCacheDir + File.separator + name + ".jpg";
			File file = new File(tmpImage);
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} else {
			Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_LONG).show();
		}
		startActivityForResult(intent, PHOTOHRAPH);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored entirely, for the camera and gallery as well as for child
		// screens.
		if (resultCode == RESULT_OK) { // 判断返回成功
			if (requestCode == PHOTOZOOM) {
// 若相册返回
				if (data != null) {
					Uri uri = data.getData();
					// The content Uri is turned into a file path because post uploads from a File.
					tmpImage = Tools.getImageAbsolutePath(activity, uri);
					showLoading();
					MineInfor.MyThreadp mp = new MineInfor.MyThreadp();
					new Thread(mp).start();
				}
			} else if (requestCode == PHOTOHRAPH) {
// 压缩拍摄的照片后再上传
				String imgCacheDir = getExternalCacheDir(getApplicationContext());
				// Every compressed capture goes to the same file named ".jpg" in the cache
				// directory. tmpImage then takes the path that compressImage returns.
				String tmpImage1 = imgCacheDir + File.separator + ".jpg";
				tmpImage = Tools.compressImage(tmpImage, tmpImage1, 100);
				showLoading();
				MineInfor.MyThreadp mp = new MineInfor.MyThreadp();
				new Thread(mp).start();
			}
			// MineName returns the edited text under "name" for both the nickname (11) and the
			// email (22).
			if (requestCode == 11)
				tv_name.setText(data.getExtras().getString("name"));
			if (requestCode == 22)
			tv_email.setText(data.getExtras().getString("name"));
			if (requestCode == 33) {
				// Uses the same mapping of codes to labels as GetUserInfo, so sex and tv_sex stay
				// consistent.
				if (data.getExtras().getString("sex").equals("1")) {
					sex ="1";
					tv_sex.setText("男");
				}
				else if (data.getExtras().getString("sex").equals("2")) {
					sex ="2";
					tv_sex.setText("女");
				}
				else {
					sex ="0";
					tv_sex.setText("未知");
				}
			}
		}
	}
	/**
	 * Returns null when the system reports no external cache directory.
	 */
	public String getExternalCacheDir(Context context) {
		String dir = null;
		File file = context.getExternalCacheDir();
		if (file != null) {
			dir = file.getPath();
		}
		return dir;
	}

	/**
	 * 上传头图片
	 */
	private String post(final String pathToOurFile, String path) throws Exception {
		// A blocking multipart upload that only MyThreadp's background thread calls. The file goes
		// in part "img", the reply body is read as UTF-8 (or "" when there is no entity), and the
		// client is shut down before returning.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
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
			// Consuming the entity releases the connection before the manager shuts down.
			resEntity.consumeContent();
		}
		client.getConnectionManager().shutdown();
		return json;
	}
	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler is
	 * bound to the main looper and jsonDecodep can update views.
	 */
	private MineInfor.MyHandlerp myHandlerp = new MineInfor.MyHandlerp();

	class MyHandlerp extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 0 is the only message MyThreadp sends, and it carries the reply string in obj.
			if (msg.what == 0) {
				String jsonString = (String) msg.obj;
				jsonDecodep(jsonString);
			}
		}
	}
	/**
	 * Builds the same encoded content as the other requests but puts it, with versioncode and
	 * terminalType, in the query string while the body carries the image. It then passes the reply
	 * to myHandlerp.
	 */
	class MyThreadp implements Runnable {
		public void run() {
			try {
				Thread.sleep(1000);
				// tmpImage is copied once, so later changes to the field do not affect this
				// upload.
				String updataImgPath = tmpImage;
				HashMap<String,Object> map = new HashMap<>();
				map.put("requesttime", DateUtils.getCurrentDate());
				map.put("logintoken", MySharedPreference.get("userid","-1",activity));
				String content = AESUtil.Ase(map);
				String path = AppConfig.URL + "EditUserHeadImg?content=" + content
						+ "&versioncode=" + Tools.getVersion( MineInfor.this.activity)+ "&terminalType=2";
				System.out.println(">>" + path);
				String jsonString = post(updataImgPath, path);
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));
			} catch (Exception e) {
				e.printStackTrace();
				// A failed upload sends no message, so the indicator is closed here rather than in
				// jsonDecodep.
				dismissLoading();
			}
		}
	}
}
