/*
 * Collects a cooperation application (invitation code, name, phone, area, address and photos of
 * both sides of an ID card) and forwards it as intent extras to CooperateLevel. The area comes
 * from a wheel popup that stores the chosen ids as strings. The photos come from one shared popup
 * that offers camera or gallery. cardType records which photo slot opened the popup, and
 * onActivityResult uses it to send the resulting path to tmpImage1 and iv1 or to tmpImage2 and
 * iv2. submit blocks with a toast until the required fields and both photo paths are non-empty.
 */
package com.alvatix.youli.cooperate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.selectarealib.SelectAreaWheelPopW;
import com.alvatix.selectarealib.SelectAreaWheelPopWOnClick;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.utils.MyActivityManager;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.Map;

public class ApplyCooperate extends HY_BaseEasyActivity {
	@ViewInject(R.id.ed_name1)
	EditText ed_name1;
	@ViewInject(R.id.ed_name2)
	EditText ed_name2;
	@ViewInject(R.id.ed_phone)
	EditText ed_phone;
	@ViewInject(R.id.tv_city)
	TextView tv_city;

	@ViewInject(R.id.ed_address)
	EditText ed_address;

	@ViewInject(R.id.iv1)
	ImageView iv1;
	@ViewInject(R.id.iv2)
	ImageView iv2;

	/**
	 * Reused for every area selection; getInstance is called with the activity before each show.
	 */
	SelectAreaWheelPopW popW = new SelectAreaWheelPopW();

	/**
	 * Created on the first photo tap and reused for both photo slots after that.
	 */
	PopupWindow photoPow;

	
	/**
	 * Holds the most recent captured or picked image path. takePhoto overwrites it before
	 * launching the camera, and each result overwrites it again.
	 */
	private String tmpImage = Environment.getExternalStorageDirectory()+"/te.jpg";
	/**
	 * Front and back ID photo paths. Each stays empty until a result arrives for its slot, which
	 * is what submit checks.
	 */
	private String tmpImage1 = "";
	private String tmpImage2 = "";
	
    /**
     * Set together by the area popup. submit treats an empty provinceid as meaning no area has
     * been chosen.
     */
    String provinceid ="";
    String cItyid ="";
    String regionid ="";
	
	/***** 相片处理 *************/
	public static final int NONE = 0;// 手动选择
	/**
	 * Request code for the gallery pick in getPhoto, matched again in onActivityResult.
	 */
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECTIFIED = "image/*";
	/**
	 * Request code for the camera capture in takePhoto.
	 */
	public static final int PHOTOHRAPH = 4;// 摄影
	
	
	/**
	 * 0 selects the front slot and 1 the back slot. photo1 and photo2 set it before showing the
	 * shared popup.
	 */
	int cardType = 0;
	
	
	/**
	 * Sets the base class's activity reference and layout id when the object is constructed.
	 */
	public ApplyCooperate() {
		this.activity = this;
		this.HY_R_layout_id = R.layout.activity_apply_cooperate;
	}

	@Override
	protected void HY_init() {
		MyActivityManager.getInstance().addActivity(activity);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> result) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> dic) {

	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	public void HY_initWidgetAction() {
		
		
		
	}

	@OnClick(R.id.bt_submit)
	void submit(View v) {
		// Checks run in form order and return at the first failure, so one tap shows at most one
		// toast. ed_name1 is never checked, so an empty invitation code is forwarded as is.
		if (ed_name2.getText().toString().equals("")) {
			Tools.showToast("请输入姓名", getApplicationContext());
			return;
		}
		if (ed_phone.getText().toString().equals("")) {
			Tools.showToast("请输入手机号", getApplicationContext());
			return;
		}
		if (provinceid.equals("")) {
			Tools.showToast("请选择地区", getApplicationContext());
			return;
		}
		if (ed_address.getText().toString().equals("")) {
			Tools.showToast("请输入详细地址", getApplicationContext());
			return;
		}
		
		if (ed_address.getText().toString().equals("")) {
			Tools.showToast("请输入详细地址", getApplicationContext());
			return;
		}
		if (tmpImage1.equals("")) {
			Tools.showToast("请上传身份证正面照", getApplicationContext());
			return;
		}
		if (tmpImage2.equals("")) {
			Tools.showToast("请上传身份证反面照", getApplicationContext());
			return;
		}
		// CooperateLevel receives local file paths in img and img2, from set to 0, and both
		// isuploadimg extras as empty strings.
		Intent intent = new Intent(activity, CooperateLevel.class);
		intent.putExtra("from", 0);

		intent.putExtra("invitationcode", ed_name1.getText().toString());
		intent.putExtra("name", ed_name2.getText().toString());
		intent.putExtra("phone", ed_phone.getText().toString());
		intent.putExtra("provinceid", provinceid);
		intent.putExtra("cItyid", cItyid);
		intent.putExtra("regionid", regionid);
		intent.putExtra("address", ed_address.getText().toString());
		intent.putExtra("img", tmpImage1);
		intent.putExtra("img2", tmpImage2);
		intent.putExtra("isuploadimg", "");
		intent.putExtra("isuploadimg2", "");
		
		intent.putExtra("invitationcode", ed_name1.getText().toString());
		
		startActivity(intent);
	}

	@OnClick(R.id.tv_city)
	void selectCity(View v) {
		
		// Hides the soft keyboard through ed_phone's window before the wheel popup opens.
		Tools.HideKeyboard(ed_phone);
		popW.getInstance(this.activity);
		popW.showPopw(v, new SelectAreaWheelPopWOnClick() {

			@Override
			public void cancleOnClick() {

			}

			@Override
			public void sureOnClick(int provinceId, int cityId, int regionId,
					String provinceName,String cityName, String regionName) {
				
				// For example, ids 11, 1101 and 110101 are stored as "11", "1101" and "110101".
				// The label joins the three names with no separator.
				tv_city.setText(provinceName + cityName +regionName); 
				provinceid = provinceId+"";
				cItyid = cityId+"";
				regionid = regionId+"";
				
			}
		});
	}

	@OnClick(R.id.ll_photo1)
	void photo1(View v) {
		cardType = 0;
		// Setting cardType before showing the shared popup is what sends the later result to the
		// right slot.
		if (photoPow == null) {
			initPopw(v);
		}
		photoPow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		
	}

	@OnClick(R.id.ll_photo2)
	void photo2(View v) {
		cardType =1;
		if (photoPow == null) {
			initPopw(v);
		}
		photoPow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	void initPopw(View v) {
		LayoutInflater lif = LayoutInflater.from(activity);
		View popwView = lif.inflate(R.layout.popw_photo, null);
		// Tapping the lay view closes the popup without choosing a source.
		popwView.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				photoPow.dismiss();
			}
		});
		popwView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				photoPow.dismiss();
			}
		});
		popwView.findViewById(R.id.tv_take).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The popup is dismissed before the camera or gallery activity is started.
				photoPow.dismiss();
				takePhoto();
			}
		});
		popwView.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				photoPow.dismiss();
				getPhoto();
			}
		});

		// The popup fills the screen. It is focusable and outside-touchable and has a background
		// drawable set.
		photoPow = new PopupWindow(popwView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		photoPow.setOutsideTouchable(true);
		photoPow.setBackgroundDrawable(new BitmapDrawable());
		photoPow.setFocusable(true);
	}

	
	
	/*************************** 相片处理 ***************************************/
	
	/**
	 * 从相册获取
	 */
	private void getPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(IMAGE_UNSPECTIFIED);
		// The gallery returns its choice as a content URI in the result intent.
		startActivityForResult(intent, PHOTOZOOM);
	}
	
	/*
	 * 从相机获取
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 获取缓存目录
			String imgCacheDir = getExternalCacheDir(getApplicationContext());
			// 设置照片文件名
			String name = "" + System.currentTimeMillis();
			// For a time of 123456 ms the path becomes the cache directory plus /123456.jpg.
			// EXTRA_OUTPUT makes the camera write there, and onActivityResult reads the path back
			// from tmpImage.
			tmpImage = imgCacheDir + File.separator + name+".jpg";
			File file = new File(tmpImage);
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} else {
			// Without mounted storage there is no file for the photo, so the camera is not launched.
			Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_LONG).show();
			return;
		}
		startActivityForResult(intent, PHOTOHRAPH);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, leaves both slots unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PHOTOZOOM) {	//从相册获取处理
				  if (data != null) {
					  Uri uri = data.getData();
					  tmpImage = Tools.getImageAbsolutePath(activity, uri)	;
					  if(cardType ==1){
						  Tools.ImageLoaderShow(activity, "file://"+tmpImage, iv2);
						  tmpImage2 = tmpImage;
					  }else{
						  Tools.ImageLoaderShow(activity, "file://"+tmpImage, iv1);
						  tmpImage1 = tmpImage;
					  }
				  }
			}  
			else if (requestCode == PHOTOHRAPH) { //拍照处理
				//设置文件保存路径
				String imgCacheDir = getExternalCacheDir(getApplicationContext());
	            // This local variable hides the field of the same name and only names the target
	            // of the compressed copy.
	            String  tmpImage1 = imgCacheDir + File.separator + System.currentTimeMillis() + ".jpg";
	            //压缩图片
	            tmpImage  = Tools.compressImage(tmpImage, tmpImage1, 100);
				if(cardType ==1){
					 Tools.ImageLoaderShow(activity, "file://"+tmpImage, iv2);
					 tmpImage2 = tmpImage;
				 }else{
					 Tools.ImageLoaderShow(activity, "file://"+tmpImage, iv1);
					 // this. is required here because the local tmpImage1 above hides the field.
					 this.tmpImage1 = tmpImage;
				 }
			}
		}
		
	}
	
	/**
	 * Returns null when the context has no external cache directory.
	 */
	public String getExternalCacheDir(Context context) {
		String cacheDir = null;
		File file = context.getExternalCacheDir();
		if (file != null) cacheDir = file.getPath();
		return cacheDir;
	}
	
	
}
