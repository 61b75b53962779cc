/*
 * Shows a partner's profile (invitation code, name, phone, area, address and two ID-card images)
 * and lets the user edit and save it. On resume, when not in edit mode, it loads the level list,
 * then the user info, and then checkLevel works out the upgrade levels and the area text; these
 * run as a chain of callbacks. The edit toggle unlocks the fields, and leaving edit mode saves.
 * The save goes through the async form client when no new local image is chosen, and through a
 * background thread with a multipart post when one is. The photo popup, onActivityResult and the
 * isuploadimg flags share state through tmpImage, tmpImage1/tmpImage2 and cardType.
 */
package com.alvatix.youli.cooperate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.selectarealib.SelectAreaWheelPopW;
import com.alvatix.selectarealib.SelectAreaWheelPopWOnClick;
import com.alvatix.selectarealib.bean.City;
import com.alvatix.selectarealib.bean.Province;
import com.alvatix.selectarealib.bean.Region;
import com.alvatix.selectarealib.utils.GetProvince;
import com.alvatix.selectarealib.utils.GetRegion;
import com.alvatix.youli.MyApplication;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.CooperateLevelBean;
import com.alvatix.youli.sortlistview.GetCity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

public class CooperateInfo extends HY_BaseEasyActivity {

	public static final int NONE = 0;
	/** 拍照 */
	public static final int PHOTOHRAPH = 4;
	/** 拍照结果 */
	public static final int PHOTORESOULT = 3;
	/**
	 * MIME type given to the gallery pick intent in getPhoto.
	 */
	public static final String IMAGE_UNSPECTIFIED = "image/*";
	/**
	 * Request code for the gallery pick; onActivityResult tells it apart from PHOTOHRAPH.
	 */
	public static final int PHOTOZOOM = 2;

	/**
	 * Holds the invitation code; edit() never toggles it, so it stays read-only and is only passed
	 * on to CooperateLevel.
	 */
	@ViewInject(R.id.ed_name1)
	TextView ed_name1;

	@ViewInject(R.id.ed_name2)
	EditText ed_name2;

	@ViewInject(R.id.ed_phone)
	TextView ed_phone;

	@ViewInject(R.id.tv_city)
	TextView tv_city;

	@ViewInject(R.id.ed_address)
	EditText ed_address;

	@ViewInject(R.id.iv1)
	ImageView iv1;

	@ViewInject(R.id.iv2)
	ImageView iv2;

	@ViewInject(R.id.tv_edit)
	TextView tv_edit;

	/**
	 * Built lazily by initPopw on the first photo tap and then reused for both images; cardType
	 * decides which image a result goes to.
	 */
	PopupWindow photoPow;
	/**
	 * Area ids are kept as strings; they come from GetUserInfo or the area picker, and checkLevel
	 * parses them with Integer.valueOf to match the local area tables.
	 */
	String provinceid = "";
	String cItyid = "";
	String regionid = "";

	/**
	 * Each slot holds either the server image value from GetUserInfo or a local file path after a
	 * pick; the matching isuploadimg flag tells which.
	 */
	private String tmpImage1 = "";
	private String tmpImage2 = "";

	/** 等级列表 */
	List<CooperateLevelBean> dateList = new ArrayList<CooperateLevelBean>();

	/** 用户原有等级 */
	String partnerclassname = "";

	/**
	 * Area wheel picker, created once and shown from selectCity only in edit mode.
	 */
	SelectAreaWheelPopW popW = new SelectAreaWheelPopW();

	/** 图片路径 */
	private String tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";

	/** 当前操作照片类型 */
	int cardType = 0;

	/** 是否可以编辑 */
	boolean isEdit = false;

	String img = "";
	String img2 = "";

	/** 是否上传了图片 */
	String isuploadimg = "";
	/**
	 * "1" means the slot's path is a local file to send as a multipart part; "" means it holds the
	 * server value, sent as a plain field.
	 */
	String isuploadimg2 = "";

	/** 可选用户等级 */
	List<CooperateLevelBean> list = new ArrayList<CooperateLevelBean>();

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Edit mode lives in MyApplication, so it is read here and again in onResume rather than
		// trusted from this field alone.
		isEdit = MyApplication.getIntance().isEdit();
	}

	{
		// Instance initializer, run during construction, so activity and the layout id are already
		// set when lifecycle methods such as HY_init run.
		activity = this;
		HY_R_layout_id = R.layout.activity_cooperate_info;
	}

	@OnClick(R.id.tv_ok)
	void submit(View v) {
		// Opens CooperateLevel with from=1 and the current form values; img/img2 may be server
		// values or local paths, depending on whether a new image was picked.
		Intent intent = new Intent(activity, CooperateLevel.class);
		intent.putExtra("from", 1);
		intent.putExtra("invitationcode", ed_name1.getText().toString());
		intent.putExtra("name", ed_name2.getText().toString());
		intent.putExtra("phone", ed_phone.getText().toString());
		intent.putExtra("provinceid", provinceid);
		intent.putExtra("cItyid", cItyid);
		intent.putExtra("regionid", regionid);
		intent.putExtra("address", ed_address.getText().toString());
		intent.putExtra("img", tmpImage1);
		intent.putExtra("img2", tmpImage2);
		intent.putExtra("invitationcode", ed_name1.getText().toString());
		// The eligible levels computed by checkLevel travel as Gson JSON, so the receiver must
		// parse them back as a list of CooperateLevelBean.
		intent.putExtra("list", new Gson().toJson(list));
		startActivity(intent);
	}

	@ViewInject(R.id.tv_ok)
	TextView tv_ok;

	/** 编辑 */
	@OnClick(R.id.tv_edit)
	void edit(View v) {
		// Flips the mode and stores it application-wide, so onResume skips the reload while the
		// user is editing.
		isEdit = !isEdit;
		MyApplication.getIntance().setEdit(isEdit);
		if (isEdit) {
			tv_edit.setText("保存");
			ed_name2.setEnabled(true);
			ed_name2.setFocusable(true);
			ed_name2.setFocusableInTouchMode(true);
			ed_name2.requestFocus();

			ed_phone.setEnabled(true);
			ed_phone.setFocusable(true);
			ed_phone.setFocusableInTouchMode(true);
			// Each requestFocus moves focus on, so after all three calls ed_address ends up
			// focused.
			ed_phone.requestFocus();

			ed_address.setEnabled(true);
			ed_address.setFocusable(true);
			ed_address.setFocusableInTouchMode(true);
			ed_address.requestFocus();
		} else {
			tv_edit.setText("编辑");
			ed_name2.setEnabled(false);
			ed_name2.setFocusable(false);
			ed_name2.setFocusableInTouchMode(false);

			ed_phone.setEnabled(false);
			ed_phone.setFocusable(false);
			ed_phone.setFocusableInTouchMode(false);

			ed_address.setEnabled(false);
			ed_address.setFocusable(false);
			ed_address.setFocusableInTouchMode(false);

			// Both flags empty means no new local image, so the plain async form post is enough;
			// otherwise the multipart path in MyThreadp sends the files.
			if (isuploadimg.equals("") && isuploadimg2.equals("")) {
				EditUserPartnerInfo();
			} else {
				showLoading();
				// The upload runs off the main thread because post() uses the blocking
				// HttpClient.execute; its result comes back through myHandlerp.
				MyThreadp thread = new MyThreadp();
				new Thread(thread).start();
			}
		}
	}

	/** 分装用户可选等级 */
	void checkLevel() {

		// If partnerclassname matches no level, fee stays 0 and every level with a positive join
		// fee is offered.
		double fee = 0;
		list = new ArrayList<CooperateLevelBean>();
		try {
			for (int i = 0; i < dateList.size(); i++) {
				// Finds the join fee of the user's current level by exact name match; the first
				// match wins.
				if (partnerclassname.equals(dateList.get(i).getPartnerclassname())) {
					// joinfee is parsed as a double; a non-numeric value throws, is caught below,
					// and leaves list holding only the levels added before the failure.
					fee = Double.valueOf(dateList.get(i).getJoinfee());
					break;
				}
			}

			for (int i = 0; i < dateList.size(); i++) {
				// Strictly greater: with fees 100, 300 and 500 and a current fee of 300, only the
				// 500 level is kept, and levels with an equal fee are left out.
				if (fee < Double.valueOf(dateList.get(i).getJoinfee())) {
					list.add(dateList.get(i));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The upgrade button shows only when at least one higher level exists.
		tv_ok.setVisibility(View.GONE);
		if (list != null && list.size() > 0) {
			tv_ok.setVisibility(View.VISIBLE);
		}

		List<String> provincelist = new ArrayList<>();
		List<String> cityList = new ArrayList<>();
		List<String> regionList = new ArrayList<>();

		// Local area tables that turn the stored ids back into names.
		List<City> citys = new GetCity().getCity(activity);
		List<Province> provinces = new GetProvince().getProvinces(activity);
		List<Region> regions = new GetRegion().getRegion(activity);

		String address = "";
		// Names are appended in province, city, region order; a level whose id matches nothing
		// adds no text, so the shown address can be partial.
		for (int i = 0; i < provinces.size(); i++) {
			if (provinces.get(i).getProvinceid() == Integer.valueOf(provinceid))
				address = provinces.get(i).getProvincename();
		}
		for (int i = 0; i < citys.size(); i++) {
			if (citys.get(i).getCityid() == Integer.valueOf(cItyid))
				address = address + citys.get(i).getCityname();
		}
		for (int i = 0; i < regions.size(); i++) {
			if (regions.get(i).getRegionid() == Integer.valueOf(regionid))
				address = address + regions.get(i).getRegionname();
		}
		tv_city.setText(address);
	}

	@Override
	protected void HY_activity_return(Map<String, String> map) {

	}

	@Override
	public void onResume() {
		super.onResume();
		isEdit = MyApplication.getIntance().isEdit();
		if (!isEdit) {
			GetPartnerClassList();
		}
	}

	/**
	 * 获取用户信息
	 */
	private void GetUserInfo() {
		// The login token comes from the "userid" preference (default "-1") and is encrypted
		// together with the request time into the single content parameter.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");

		System.out.println("---GetUserInfo----http://203.0.113.10:8401/ApiV2/Interface/GetUserInfo?" + params);
		client.post(AppConfig.URL + "GetUserInfo?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decrypted first; status 0 carries a result object, and any other
					// status carries a message string that is shown as a toast.
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						JSONObject jsonObject = json.getJSONObject("result");
						ed_name1.setText(jsonObject.getString("PartnerInvitationCode"));
						ed_name2.setText(jsonObject.getString("PartnerName"));
						ed_phone.setText(jsonObject.getString("PartnerPhone"));
						ed_address.setText(jsonObject.getString("PartnerAddress"));

						// Ids are stored as strings exactly as the server sends them, which
						// checkLevel later parses.
						provinceid = jsonObject.getString("PartnerProvinceID");
						cItyid = jsonObject.getString("PartnerCItyID");
						regionid = jsonObject.getString("PartnerRegionId");

						tmpImage1 = jsonObject.getString("PartnerIDCardImage");
						Tools.ImageLoaderShow(activity, tmpImage1, iv1);
						tmpImage2 = jsonObject.getString("PartnerIDCardImage2");
						Tools.ImageLoaderShow(activity, tmpImage2, iv2);
						// 图片已是服务器地址，不再作为本地文件上传
						isuploadimg = "";
						isuploadimg2 = "";

						// checkLevel needs both this name and dateList; dateList was filled
						// earlier by GetPartnerClassList, which is why this method is called only
						// from that success path.
						partnerclassname = jsonObject.getString("partnerclassname");
						checkLevel();
						break;
					default:
						showToast(json.getString("result"), activity);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try, so the loading indicator closes even when parsing fails.
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

	/**
	 * 修改用户信息
	 */
	private void EditUserPartnerInfo() {
		// Used only when neither isuploadimg flag is set, so img/img2 carry the server values
		// unchanged.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("phone", ed_phone.getText().toString());
		map.put("name", ed_name2.getText().toString());
		map.put("address", ed_address.getText().toString());
		map.put("provinceid", provinceid);
		map.put("cityid", cItyid);
		map.put("regionid", regionid);
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		map.put("img", tmpImage1);
		map.put("img2", tmpImage2);

		String content = AESUtil.Ase(map);
		params.add("content", content);

		System.out.println("---EditUserPartnerInfo----http://203.0.113.10:8401/ApiV2/Interface/EditUserPartnerInfo?" + params);
		client.post(AppConfig.URL + "EditUserPartnerInfo?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject jsonObject = new JSONObject(result);
					System.out.println(">>" + result);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						showToast("修改成功", activity);
						break;
					default:
						showToast(jsonObject.getString("result"), activity);
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

	/**
	 * Created during construction with the no-argument Handler constructor, so it binds to the
	 * constructing thread's Looper and handleMessage runs there.
	 */
	private MyHandlerp myHandlerp = new MyHandlerp();

	class MyHandlerp extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// MyThreadp always posts what 0 with the raw response string as obj.
			if (msg.what == 0) {
				String jsonString = (String) msg.obj;
				jsonDecodep(jsonString);
			}
		}
	}

	class MyThreadp implements Runnable {

		@Override
		public void run() {
			try {
				// Waits one second before reading the fields and building the request.
				Thread.sleep(1000);
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("phone", ed_phone.getText().toString());
				map.put("name", ed_name2.getText().toString());
				map.put("address", ed_address.getText().toString());
				map.put("provinceid", provinceid);
				map.put("cityid", cItyid);
				map.put("regionid", regionid);
				map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
				// An unchanged image is sent as its server value in img; a new one sends only
				// isuploadimg=1, and the file itself goes in the multipart body built by post().
				if (isuploadimg.equals("")) {
					map.put("img", tmpImage1);
				} else {
					map.put("isuploadimg", "1");
				}
				if (isuploadimg2.equals("")) {
					map.put("img2", tmpImage2);
				} else {
					map.put("isuploadimg2", "1");
				}

				String content = AESUtil.Ase(map);

				// The encrypted content goes in the query string, while the body carries only the
				// file parts.
				String path = AppConfig.URL + "EditUserPartnerInfo?" + "content=" + content;
				System.out.println(">>" + path);

				String jsonString = post(path);
				// Hands the response to the handler so it is decrypted and shown off this thread.
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));

			} catch (Exception e) {
				e.printStackTrace();
				dismissLoading();
			}
		}
	}

	/**
	 * Sends a multipart POST that has one part per image flagged "1" (none if neither is flagged)
	 * and returns the response body as UTF-8 text, or "" when there is no entity.
	 */
	private String post(String path) throws Exception {
		// 第一步：创建HttpClient对象
		HttpClient httpCient = new DefaultHttpClient();
		httpCient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		// 第二步：创建代表请求的对象,参数是访问的服务器地址
		HttpPost httpPost = new HttpPost(path);

		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = null;
		if (isuploadimg.equals("1")) {
			File file1 = new File(tmpImage1);
			cbFile = new FileBody(file1);
			mpEntity.addPart("img", cbFile);
		}
		if (isuploadimg2.equals("1")) {
			File file2 = new File(tmpImage2);
			cbFile = new FileBody(file2);
			mpEntity.addPart("img2", cbFile);
		}

		httpPost.setEntity(mpEntity);
		HttpResponse httpResponse = httpCient.execute(httpPost);
		HttpEntity resEntity = httpResponse.getEntity();

		String json = "";
		if (resEntity != null) {
			json = EntityUtils.toString(resEntity, "utf-8");
		}
		// Consumes the entity and shuts down the connection manager, since a new client is created
		// for every call.
		if (resEntity != null) {
			resEntity.consumeContent();
		}
		httpCient.getConnectionManager().shutdown();
		return json;
	}

	/** json解析 */
	private void jsonDecodep(String json) {

		try {
			System.out.println(">>>>json>>>>" + json);
			// The response text is turned back into bytes so it passes through the same decrypt
			// call as the async handlers.
			String result = AESUtil.decrypt(json.getBytes());
			System.out.println(">>" + result);
			JSONObject jsonObject = new JSONObject(result);

			int code = jsonObject.getInt("status");
			switch (code) {
			case 0:
				Tools.showToast("修改成功", activity);
				break;
			default:
				Tools.showToast(jsonObject.getString("result"), activity);
				break;
			}

			dismissLoading();
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoading();
		}
	}

	/**
	 * 获取合作级别列表
	 */
	private void GetPartnerClassList() {
		// First step of the load chain: levels first, then GetUserInfo, then checkLevel.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetPartnerClassList----http://203.0.113.10:8401/ApiV2/Interface/GetPartnerClassList?" + params);
		client.post(AppConfig.URL + "GetPartnerClassList?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<CooperateLevelBean>>() {
						}.getType();
						// Replaces dateList with the server's list; checkLevel reads it once the
						// user info arrives.
						dateList = gson.fromJson(json.getString("result"), type);
						GetUserInfo();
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

	/** 选择城区 */
	@OnClick(R.id.lr_market)
	void selectCity(View v) {

		if (isEdit) {
			Tools.HideKeyboard(ed_phone);
			// Prepares the picker with this activity before it is shown.
			popW.getInstance(activity);
			popW.showPopw(v, new SelectAreaWheelPopWOnClick() {

				@Override
				public void sureOnClick(int provinceId, int cityId, int regionId, String provinceName, String cityName,
						String regionName) {
					// Picker ids replace the server ones and are sent with the next save; the
					// label is rebuilt from the picker's names, not from the local tables.
					tv_city.setText(provinceName + cityName + regionName);
					provinceid = provinceId + "";
					cItyid = cityId + "";
					regionid = regionId + "";
				}

				@Override
				public void cancleOnClick() {

				}
			});
		}
	}

	/** 照片1 */
	@OnClick(R.id.iv1)
	void photo1(View v) {

		if (isEdit) {
			// cardType 0 sends the result to iv1 and tmpImage1; photo2 sets 1 for iv2 and
			// tmpImage2.
			cardType = 0;
			// The popup is created once and shared by both images.
			if (photoPow == null)
				initPopw(v);
			photoPow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	/** 照片2 */
	@OnClick(R.id.iv2)
	void photo2(View v) {

		if (isEdit) {
			cardType = 1;
			if (photoPow == null)
				initPopw(v);
			photoPow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	void initPopw(View v) {

		View view = LayoutInflater.from(activity).inflate(R.layout.popw_photo, null);
		// Tapping the full-screen backdrop just closes the popup.
		view.findViewById(R.id.lay).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoPow.dismiss();

			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoPow.dismiss();

			}
		});
		view.findViewById(R.id.tv_take).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoPow.dismiss();
				// The popup closes before the camera starts, so it is not left open on return.
				takePhoto();
			}
		});
		view.findViewById(R.id.tv_select).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoPow.dismiss();
				getPhoto();
			}
		});
		// Full-screen popup; its own layout supplies the visible sheet and the backdrop.
		photoPow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		photoPow.setOutsideTouchable(true);
		// A non-null background, together with focusable and outside-touchable, is what lets the
		// back key and outside taps dismiss the popup on Android.
		photoPow.setBackgroundDrawable(new BitmapDrawable());
		photoPow.setFocusable(true);
	}

	/**
	 * 从相册获取图片
	 */
	private void getPhoto() {
		// Lets the user pick any image; the Uri comes back in onActivityResult under PHOTOZOOM.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(IMAGE_UNSPECTIFIED);
		startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is offered only when external storage is mounted; otherwise a toast is shown
		// and nothing starts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			String imgCacheDir = getExternalCacheDir(getApplicationContext());
			String name = "" + System.currentTimeMillis();
			// The output path is remembered in tmpImage because, with EXTRA_OUTPUT set, the camera
			// result carries no path and onActivityResult reads this field.
			tmpImage = imgCacheDir + File.separator + name + ".jpg";
			File file = new File(tmpImage);
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} else {
			Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_LONG).show();
			return;
		}
		startActivityForResult(intent, PHOTOHRAPH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results change nothing, so the flags and paths keep their earlier
		// values.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PHOTOZOOM) {
				if (data != null) {
					Uri uri = data.getData();
					tmpImage = Tools.getImageAbsolutePath(activity, uri);
					if (cardType == 1) {// 背面
						isuploadimg2 = "1";
						Tools.ImageLoaderShow(activity, "file://" + tmpImage, iv2);
						tmpImage2 = tmpImage;
					} else {// 正面
						isuploadimg = "1";
						Tools.ImageLoaderShow(activity, "file://" + tmpImage, iv1);
						tmpImage1 = tmpImage;
					}
				}
			}
			// 压缩拍照得到的图片
			else if (requestCode == PHOTOHRAPH) {
				String imgCacheDir = getExternalCacheDir(getApplicationContext());
				// This local name hides the field tmpImage1, which is why the field is assigned
				// through this. below.
				String tmpImage1 = imgCacheDir + File.separator + System.currentTimeMillis() + ".jpg";
				// Compresses the camera file into a new cache file (quality argument 100) and uses
				// the returned path from then on.
				tmpImage = Tools.compressImage(tmpImage, tmpImage1, 100);
				if (cardType == 1) {// 背面
					isuploadimg2 = "1";
					this.tmpImage2 = tmpImage;
					Tools.ImageLoaderShow(activity, "file://" + tmpImage, iv2);
				} else {// 正面
					isuploadimg = "1";
					Tools.ImageLoaderShow(activity, "file://" + tmpImage, iv1);
					this.tmpImage1 = tmpImage;
				}
			}
		}
	}

	/**
	 * 获取外部缓存目录
	 * 
	 * @param context
	 * @return
	 */
	public String getExternalCacheDir(Context context) {
		// Returns null when the context reports no external cache directory.
		File file = context.getExternalCacheDir();
		String path = null;
		if (file != null) {
			path = file.getPath();
		}
		return path;
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> map) {
	}

}
