/*
 * Lets the user rate and review one mall order item, optionally with photos, and sends the review
 * to the server. HY_init reads the order as JSON from the launching intent, fills the product
 * header, and wires up the rating bar and the submit button. Photos come from the gallery or the
 * camera through a bottom popup and are kept as local paths in photoList, which the grid adapter
 * shows directly. On submit with photos, MyThreadp uploads them one at a time on a background
 * thread, MyHandlerp and handler chain each next upload on the main thread, and once every
 * returned URL is in urlList, CommentUserMallOrder posts the encrypted review.
 */
package com.alvatix.youli.mine;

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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.OrderDetailBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MyGridView;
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

/**
 * 商城订单评论
 */
public class CommentActivity extends HY_BaseEasyActivity {

	{
		// Set in an instance initializer so both fields hold their values at construction, before
		// onCreate and the HY_ hooks run.
		activity = this;
		HY_R_layout_id = R.layout.activity_comment;
	}

	@ViewInject(R.id.iv_logo)
	ImageView iv_logo;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv_size)
	TextView tv_size;
	@ViewInject(R.id.tv_num)
	TextView tv_num;
	@ViewInject(R.id.ed_content)
	EditText ed_content;
	@ViewInject(R.id.rating)
	RatingBar rating;
	/**
	 * Parsed from the "json" intent extra; stays null if parsing fails, since the exception is
	 * only printed.
	 */
	OrderDetailBean orderDtetail;
	MyAdapter3 adapter3;
	@ViewInject(R.id.gridview)
	MyGridView gridview;

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {

		// The adapter receives photoList itself, so additions in onActivityResult and removals by
		// the delete icon only need notifyDataSetChanged to appear.
		adapter3 = new MyAdapter3(activity, photoList);
		gridview.setAdapter(adapter3);

		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Keeps the latest rating as a float; CommentUserMallOrder rounds it, so 3.5 is
				// sent as "4".
				starnum = rating;
			}
		});

		try {
			Gson gson = new Gson();
			Type type = new TypeToken<OrderDetailBean>() {
			}.getType();
			// Any failure here, including a missing extra or a null field, is caught and printed,
			// which can leave the header views partly or wholly unfilled.
			orderDtetail = gson.fromJson(getIntent()
					.getStringExtra("json"), type);

			Tools.ImageLoaderShow(activity, orderDtetail
					.getProductlogo(), iv_logo);
			tv_name.setText(orderDtetail.getProductname());
			tv_fee.setText("￥" + orderDtetail.getSumprice());
			tv_num.setText("x" + orderDtetail.getBuycount());
			tv_size.setText(orderDtetail.getColorname() + " " + orderDtetail.getModelname());

		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty text stops submission; text made only of spaces passes this check.
				if (ed_content.getText().toString().equals("")) {
					showToast("请输入评价内容", activity);
					return;
				}
				// Cleared on every submit so URLs from an earlier, aborted upload round are not
				// sent again.
				urlList.clear();
				if (photoList == null || photoList.size() <= 0) {
					CommentUserMallOrder();
					return;
				}

				// The upload round starts at the first photo; jsonDecodep advances index after
				// each successful upload.
				index = 0;
				showLoading();
				MyThreadp mp = new MyThreadp();
				new Thread(mp).start();
			}
		});
	}

	/**
	 * State shared by the UI and the upload loop: starnum from the rating bar, photoList of local
	 * image paths, and urlList of server URLs in upload order.
	 */
	float starnum = 0;
	List<String> photoList = new ArrayList<String>();
	List<String> urlList = new ArrayList<String>();

	/**
	 * Grid adapter that shows one cell per photo plus a trailing add cell.
	 */
	class MyAdapter3 extends BaseAdapter {

		Activity activity;
		List<String> list;

		public MyAdapter3(Activity hostActivity, List<String> list) {
			activity = hostActivity;
			this.list = list;
		}

		public List<String> getList() {
			return list;
		}

		public void setList(List<String> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One extra cell for the add button; with 2 photos there are 3 cells, and position 2
			// is the add cell.
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HoldView holdView;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_photo, null);
				holdView = new HoldView();
				holdView.lay = (LinearLayout) convertView
						.findViewById(R.id.lay);
				holdView.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				holdView.rel = (RelativeLayout) convertView
						.findViewById(R.id.rel);
				holdView.iv_delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			// Each cell is square, a quarter of the screen width left after subtracting
			// Tools.dip2px(activity, 60); if those return 1080 and 180, each side is 225.
			ViewGroup.LayoutParams params = holdView.rel.getLayoutParams();
			params.width = (Tools.getScreenWidth(activity) - Tools.dip2px(
					activity, 60)) / 4;
			params.height = (Tools.getScreenWidth(activity) - Tools.dip2px(
					activity, 60)) / 4;
			holdView.rel.setLayoutParams(params);
			// All three parts are hidden first because a recycled view may still show another
			// position's state.
			holdView.iv1.setVisibility(View.GONE);
			holdView.lay.setVisibility(View.GONE);
			holdView.iv_delete.setVisibility(View.GONE);
			if (position < list.size()) {
				holdView.iv_delete.setVisibility(View.VISIBLE);
				holdView.iv1.setVisibility(View.VISIBLE);
				Tools.ImageLoaderShow(activity, "file:///" + list.get(position),
						holdView.iv1);
			} else {
				holdView.lay.setVisibility(View.VISIBLE);
			}

			holdView.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the view is bound; notifyDataSetChanged then
					// rebinds every cell so the later cells get their shifted positions.
					photoList.remove(position);
					notifyDataSetChanged();
				}
			});

			holdView.lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is built on first use and reused afterwards.
					if (photoPow == null) {
						initPopw(v);
					}
					photoPow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			});

			return convertView;
		}

		class HoldView {
			LinearLayout lay;
			ImageView iv1;
			RelativeLayout rel;
			ImageView iv_delete;
		}
	}

	/**
	 * Sends the review. It joins urlList into a comma-separated images string, so ["a","b"] gives
	 * "a,b" and an empty list gives "". It then packs the order id, login token, rounded stars and
	 * text into a map, encrypts the map with AESUtil.Ase into the single "content" parameter, and
	 * posts it. The reply is decrypted, and its status decides the outcome.
	 */
	private void CommentUserMallOrder() {
		String images = "";
		if (urlList != null && urlList.size() > 0) {
			images = urlList.get(0);
			for (int i = 1; i < urlList.size(); i++) {
				images += "," + urlList.get(i);
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("orderdetailid", getIntent().getStringExtra("orderdetailid"));
		// The login token sent is the stored "userid" value, or "-1" when none is saved.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		map.put("starnum", Math.round(starnum) + "");
		map.put("comment", ed_content.getText().toString());
		map.put("images", images);
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---CommentUserMallOrder----http://203.0.113.10:8401/ApiV2/Interface/CommentUserMallOrder?"
				+ params);
		client.post(AppConfig.URL + "CommentUserMallOrder?", params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							switch (json.getInt("status")) {
							// Status 0 shows a success toast and closes the screen; any other
							// status shows the server's "result" text and keeps the screen open
							// for another try.
							case 0:
								showToast("评价成功", activity);
								finish();
								break;

							default:
								showToast(json.getString("result"), activity);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after both a handled status and a parse failure, so an HTTP success
						// always ends the loading indicator started on the upload path.
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// An HTTP failure also ends the loading indicator; no retry is made.
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	PopupWindow photoPow;
	/**
	 * Request codes for startActivityForResult: PHOTOZOOM marks a gallery pick and PHOTOHRAPH a
	 * camera capture, and onActivityResult tells them apart by these values.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 4;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Holds the most recent image path; takePhoto overwrites it with the camera output file, and
	 * onActivityResult later reads it back.
	 */
	private String tmpImage = Environment.getExternalStorageDirectory()
			+ "/te.jpg";

	/**
	 * Builds the full-screen popup for choosing a photo source. Tapping the background or cancel
	 * dismisses it, and the other two options dismiss it and then start the camera or the gallery.
	 * The background drawable, together with outside-touchable and focusable, lets outside taps
	 * and the back key close it.
	 */
	void initPopw(View v) {
		View view = LayoutInflater.from(activity)
				.inflate(R.layout.popw_photo, null);
		view.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photoPow.dismiss();
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						photoPow.dismiss();
					}
				});
		view.findViewById(R.id.tv_take).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						photoPow.dismiss();
						takePhoto();
					}
				});
		view.findViewById(R.id.tv_select).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						photoPow.dismiss();
						getPhoto();
					}
				});
		photoPow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		photoPow.setOutsideTouchable(true);
		photoPow.setBackgroundDrawable(new BitmapDrawable());
		photoPow.setFocusable(true);
	}

	private void getPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType(IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The camera writes straight to a timestamped JPEG in the app's external cache
			// directory, passed as EXTRA_OUTPUT, so the returned intent carries no image and the
			// path must be kept in tmpImage.
			String fileDir = getExternalCacheDir(getApplicationContext());
			String fileName = (System.currentTimeMillis() + "");
			tmpImage = fileDir + File.separator + fileName + ".jpg";
			File file = new File(tmpImage);
			Uri uriTempFile = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile);
		} else {
			Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_LONG)
					.show();
			return;
		}
		startActivityForResult(intent, PHOTOHRAPH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, and nothing is added to photoList.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PHOTOZOOM) {
				if (data == null)
					return;
				Uri originalUri = data.getData();
				// The gallery's content Uri is resolved to a file path, because both the adapter
				// and the uploader work with file paths.
				tmpImage = Tools.getImageAbsolutePath(activity, originalUri);

				photoList.add(tmpImage);

				adapter3.notifyDataSetChanged();
			} else if (requestCode == PHOTOHRAPH) {
				// The camera file is recompressed into a new timestamped file through
				// Tools.compressImage, and the returned path is the one listed and uploaded.
				String fileDir = getExternalCacheDir(getApplicationContext());
				String file = fileDir + File.separator + System.currentTimeMillis() + ".jpg";
				tmpImage = Tools.compressImage(tmpImage, file, 100);

				photoList.add(tmpImage);
				adapter3.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns the external cache directory path, or null when the system reports none.
	 */
	public String getExternalCacheDir(Context context) {
		String path = null;
		File dir = context.getExternalCacheDir();
		if (dir != null) {
			path = dir.getPath();
		}
		return path;
	}

	/**
	 * Index in photoList of the photo being uploaded; -1 when no upload round is active.
	 */
	int index = -1;
	/**
	 * Main-thread step of the upload loop: what 0 starts the upload of photoList[index] on a new
	 * thread, and what 1 submits the review after the last upload.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyThreadp mp = new MyThreadp();
				new Thread(mp).start();
				break;
			case 1:
				CommentUserMallOrder();
				break;
			}
		}

	};

	/**
	 * Uploads photoList[index] after a one-second pause and hands the raw reply to myHandlerp on
	 * the main thread; index is only read here and is changed on the main thread between uploads.
	 */
	class MyThreadp implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				String file = photoList.get(index);
				String path = AppConfig.URL + "UploadTheImages?pictype=1";
				System.out.println(">>" + path);
				String jsonString = post(file, path);
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));
			} catch (Exception e) {
				e.printStackTrace();
				// 网络错误交给主线程，按上传失败提示
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, ""));
			}
		}
	}

	/**
	 * Blocking multipart POST of one file under the form field "img". It returns the body as UTF-8
	 * text, or "" when there is no body, and must run off the main thread. Each call creates its
	 * own client and shuts it down at the end.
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
		client.getConnectionManager().shutdown();
		return json;
	}

	private MyHandlerp myHandlerp = new MyHandlerp();

	class MyHandlerp extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				jsonDecodep((String) msg.obj);
				break;
			}
		}
	}

	/**
	 * Handles each upload reply. With status 0, the returned imgurlforsubmit is appended to
	 * urlList and index moves on: with 3 photos, index goes 0→1→2 with further uploads, and after
	 * the third reply it reaches 3, so the review is sent. Any other status, or a reply that is
	 * not valid JSON such as the "" sent after a network error, ends the round, resets index and
	 * closes the loading indicator.
	 */
	private void jsonDecodep(String jsonString) {
		try {
			System.out.println(">>>>json>>>>" + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			int code = jsonObject.getInt("status");
			switch (code) {
			case 0:
				index++;
				urlList.add(jsonObject.getString("imgurlforsubmit"));

				if (index < photoList.size()) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
				break;
			default:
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

}
