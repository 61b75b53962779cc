/*
 * Hosts the app's bottom-tab shell. Six clickable frames each swap one fragment into frame_content
 * and mark their own icon and label as selected; each fragment is created once and afterwards only
 * hidden or shown. It also serves as the share hub: onCreate registers its Handler with
 * MyApplication, and a message with what 0 chooses WeChat friend, WeChat timeline, Weibo or QQ
 * sharing from the number in obj. Weibo results come back through onNewIntent and QQ results
 * through onActivityResult. At start it posts the app version to the server and may offer an
 * update dialog, and the back key needs two presses within two seconds to finish.
 */
package com.alvatix.youli;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.dialoglib.MyDialog;
import com.alvatix.dialoglib.MyDialogOnClick;
import com.alvatix.youli.constants.HYWeiboShareFunc;
import com.alvatix.youli.constants.ThreadManager;
import com.alvatix.youli.index.IndexFragment;
import com.alvatix.youli.mine.MineFragment;
import com.alvatix.youli.more.MoreFragment;
import com.alvatix.youli.nearby.NearByFragment;
import com.alvatix.youli.shop.NewShopFragment;
import com.alvatix.youli.specialty.SpecialtyFragment;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.Tools;
import com.alvatix.youli.wxapi.func.HYWXShareFunc;
import com.alvatix.youli.wxapi.func.ShareBean;
import com.alvatix.youli.wxapi.func.ShareType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse in onNewIntent can deliver share
 * results to onResponse, which ignores them.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, IWeiboHandler.Response {
	/**
	 * Tab containers numbered 1 to 6, paired with image_n and text_n; each click method sets
	 * exactly one number's triple selected and the other five unselected.
	 */
	private FrameLayout Frame1, Frame2, Frame3, Frame4, Frame5, Frame6;
	private TextView text_1, text_2, text_3, text_4, text_5, text_6;
	private ImageView image_1, image_2, image_3, image_4, image_5, image_6;
	/**
	 * Fragment currently shown in frame_content; it is null until the first switch, so the first
	 * switchContent call has nothing to hide.
	 */
	private Fragment mContent;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	/**
	 * Receives QQ share callbacks in doShareToQQ; it is null until onCreate creates it.
	 */
	ShareListener myListener;
	// 记住自己注册的appid
	public static  Tencent mTencent;
	public String mAppid = "";
	/**
	 * Link used by every share target; it is copied from AppConfig.shareUrl at the end of
	 * onCreate, so later changes to that static are not seen by this activity.
	 */
	String shareUrl = "";

	/**
	 * Bitmap passed to the WeChat and Weibo shares; onDestroy recycles it and clears it.
	 */
	Bitmap shareLogo;
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;

	int type = 1;
	/**
	 * Share dispatcher. MyApplication holds it from onCreate on, so any code that reads
	 * MyApplication.getIntance().getHandler() can request a share. Only what 0 is handled; every
	 * message also goes to super.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// obj must turn into an integer string: "1" shares to a WeChat friend, "2" to the
				// WeChat timeline, "3" to Weibo, and anything else, such as "4", to QQ. A
				// non-numeric string makes Integer.valueOf throw, and the Integer is unboxed for
				// each == test.
				if (Integer.valueOf(msg.obj.toString()) == 1) {
					// 朋友
					HYWXShareFunc.shareWX(MainActivity.this, ShareType.shareWechat,
							new ShareBean(shareUrl, R.drawable.icon_logo, AppConfig.shareTitle,AppConfig.shareContent, shareLogo));
				} else if (Integer.valueOf(msg.obj.toString()) == 2) {
					// 朋友圈
					HYWXShareFunc.shareWX(MainActivity.this, ShareType.shareTimeLine,
							new ShareBean(shareUrl, R.drawable.icon_logo, AppConfig.shareTitle,AppConfig.shareContent, shareLogo));
				} else if (Integer.valueOf(msg.obj.toString()) == 3) {
					// 微博
					shareWp();
				} else {
					shareToQQ();
				}

				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);

		// Fills the frame, image and text fields; the listener setup and clickIndexBtn below
		// dereference them, so this call must come first.
		initView();

		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 注册到新浪
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

		mAppid = AppConfig.mAppid;
		// Stored in a static field, so doShareToQQ in any instance uses the client created most
		// recently.
		mTencent = Tencent.createInstance(mAppid, this); // 这里传入的参数必须与申请的appid
														// 一致
		myListener = new ShareListener();

		Frame1.setOnClickListener(this);
		Frame2.setOnClickListener(this);
		Frame3.setOnClickListener(this);
		Frame4.setOnClickListener(this);
		Frame5.setOnClickListener(this);
		Frame6.setOnClickListener(this);
		// Publishes this handler to the whole app; onDestroy removes it only if it still belongs
		// to this instance.
		MyApplication.getIntance().setHandler(handler);

		// Shows the index tab on launch; mContent is still null here, so nothing is hidden.
		clickIndexBtn();
		shareUrl = AppConfig.shareUrl;
		// Starts the asynchronous version check; its callback may show a dialog after the tabs are
		// already visible.
		InspectVersion();
	}

	void initView() {
		Frame1 = (FrameLayout) findViewById(R.id.layout_1);
		Frame2 = (FrameLayout) findViewById(R.id.layout_2);
		Frame3 = (FrameLayout) findViewById(R.id.layout_3);
		Frame4 = (FrameLayout) findViewById(R.id.layout_4);
		Frame5 = (FrameLayout) findViewById(R.id.layout_5);
		Frame6 = (FrameLayout) findViewById(R.id.layout_6);

		image_1 = (ImageView) findViewById(R.id.image_1);
		image_2 = (ImageView) findViewById(R.id.image_2);
		image_3 = (ImageView) findViewById(R.id.image_3);
		image_4 = (ImageView) findViewById(R.id.image_4);
		image_5 = (ImageView) findViewById(R.id.image_5);
		image_6 = (ImageView) findViewById(R.id.image_6);

		text_1 = (TextView) findViewById(R.id.text_1);
		text_2 = (TextView) findViewById(R.id.text_2);
		text_3 = (TextView) findViewById(R.id.text_3);
		text_4 = (TextView) findViewById(R.id.text_4);
		text_5 = (TextView) findViewById(R.id.text_5);
		text_6 = (TextView) findViewById(R.id.text_6);
	}

	@Override
	public void onClick(View v) {
		// Dispatch goes by view id, not by position: layout_3 and layout_4 open the mine and more
		// tabs, while layout_5 and layout_6 open the shop and specialty tabs.
		switch (v.getId()) {
		case R.id.layout_1:
			clickIndexBtn();
			break;
		case R.id.layout_2:
			clickTypeBtn();
			break;
		case R.id.layout_5:
			clickShopBtn();
			break;
		case R.id.layout_6:
			clickSpecialtyBtn();
			break;
		case R.id.layout_3:
			clickMyBtn();
			break;
		case R.id.layout_4:
			clickMoreBtn();
			break;
		}
	}

	/**
	 * Shows IndexFragment, selects triple 1 and unselects the other five; the sibling click
	 * methods repeat this pattern for their own number, so adding a tab means updating every one
	 * of them.
	 */
	public void clickIndexBtn() {
		switchContent(IndexFragment.class);
		Frame1.setSelected(true);
		image_1.setSelected(true);
		text_1.setSelected(true);
		Frame2.setSelected(false);
		image_2.setSelected(false);
		text_2.setSelected(false);
		Frame3.setSelected(false);
		image_3.setSelected(false);
		text_3.setSelected(false);
		Frame4.setSelected(false);
		image_4.setSelected(false);
		text_4.setSelected(false);
		Frame5.setSelected(false);
		image_5.setSelected(false);
		text_5.setSelected(false);
		Frame6.setSelected(false);
		image_6.setSelected(false);
		text_6.setSelected(false);
	}

	/**
	 * Shows NearByFragment and selects triple 2 only.
	 */
	void clickTypeBtn() {
		switchContent(NearByFragment.class);
		Frame2.setSelected(true);
		image_2.setSelected(true);
		text_2.setSelected(true);
		Frame1.setSelected(false);
		image_1.setSelected(false);
		text_1.setSelected(false);
		Frame3.setSelected(false);
		image_3.setSelected(false);
		text_3.setSelected(false);
		Frame4.setSelected(false);
		image_4.setSelected(false);
		text_4.setSelected(false);
		Frame5.setSelected(false);
		image_5.setSelected(false);
		text_5.setSelected(false);
		Frame6.setSelected(false);
		image_6.setSelected(false);
		text_6.setSelected(false);
	}

	/**
	 * Shows MoreFragment and selects triple 4 only.
	 */
	void clickMoreBtn() {
		switchContent(MoreFragment.class);
		Frame4.setSelected(true);
		image_4.setSelected(true);
		text_4.setSelected(true);
		Frame1.setSelected(false);
		image_1.setSelected(false);
		text_1.setSelected(false);
		Frame2.setSelected(false);
		image_2.setSelected(false);
		text_2.setSelected(false);
		Frame3.setSelected(false);
		image_3.setSelected(false);
		text_3.setSelected(false);
		Frame5.setSelected(false);
		image_5.setSelected(false);
		text_5.setSelected(false);
		Frame6.setSelected(false);
		image_6.setSelected(false);
		text_6.setSelected(false);
	}

	/**
	 * Shows MineFragment and selects triple 3 only.
	 */
	void clickMyBtn() {
		switchContent(MineFragment.class);
		Frame1.setSelected(false);
		image_1.setSelected(false);
		text_1.setSelected(false);
		Frame2.setSelected(false);
		image_2.setSelected(false);
		text_2.setSelected(false);
		Frame3.setSelected(true);
		image_3.setSelected(true);
		text_3.setSelected(true);
		Frame4.setSelected(false);
		image_4.setSelected(false);
		text_4.setSelected(false);
		Frame5.setSelected(false);
		image_5.setSelected(false);
		text_5.setSelected(false);
		Frame6.setSelected(false);
		image_6.setSelected(false);
		text_6.setSelected(false);
	}

	/**
	 * Shows SpecialtyFragment and selects triple 6 only.
	 */
	void clickSpecialtyBtn() {
		switchContent(SpecialtyFragment.class);
		Frame1.setSelected(false);
		image_1.setSelected(false);
		text_1.setSelected(false);
		Frame2.setSelected(false);
		image_2.setSelected(false);
		text_2.setSelected(false);
		Frame3.setSelected(false);
		image_3.setSelected(false);
		text_3.setSelected(false);
		Frame4.setSelected(false);
		image_4.setSelected(false);
		text_4.setSelected(false);
		Frame5.setSelected(false);
		image_5.setSelected(false);
		text_5.setSelected(false);
		Frame6.setSelected(true);
		image_6.setSelected(true);
		text_6.setSelected(true);
	}

	/**
	 * Shows NewShopFragment and selects triple 5 only.
	 */
	void clickShopBtn() {
		switchContent(NewShopFragment.class);
		Frame1.setSelected(false);
		image_1.setSelected(false);
		text_1.setSelected(false);
		Frame2.setSelected(false);
		image_2.setSelected(false);
		text_2.setSelected(false);
		Frame3.setSelected(false);
		image_3.setSelected(false);
		text_3.setSelected(false);
		Frame4.setSelected(false);
		image_4.setSelected(false);
		text_4.setSelected(false);
		Frame5.setSelected(true);
		image_5.setSelected(true);
		text_5.setSelected(true);
		Frame6.setSelected(false);
		image_6.setSelected(false);
		text_6.setSelected(false);
	}

	/**
	 * Switches to a given fragment instance. A fragment not yet added goes in through replace,
	 * which removes whatever fragments sit in frame_content; one already added is only shown.
	 * Passing the current fragment does nothing.
	 */
	public void switchContent(Fragment to) {
		if (mContent != to) {
			android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(mContent).replace(R.id.frame_content, to)
						.commit(); // 隐藏当前的fragment，用下一个替换
			} else {
				transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
			mContent = to;
		}
	}

	/**
	 * 这里Fragment的切换使用了android.support.v4.app.FragmentTransaction，与常用的android
	 * .app.FragmentTransaction不 同，使用时需要特别注意
	 * 
	 * @param clazz
	 */
	public void switchContent(Class<? extends Fragment> clazz) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Fragments are tagged with their class name, so each tab class has at most one instance
		// in the manager, and a later visit reuses it with its state.
		Fragment userFragment = fm.findFragmentByTag(clazz.getName());
		if (userFragment == null) {
			try {
				// Needs a public no-argument constructor; if construction fails, the exception is
				// only printed and userFragment stays null.
				userFragment = clazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// Skips the hide when nothing is shown yet or when the same tab is clicked again, so a
		// repeated click only shows the current fragment.
		if (mContent != null && mContent != userFragment) {
			ft.hide(mContent);
		}
		if (!userFragment.isAdded()) { // 先判断是否被add过
			// This tag is what findFragmentByTag looks up on the next visit to the same tab.
			ft.add(R.id.frame_content, userFragment, clazz.getName());

		} else {
			ft.show(userFragment); // 隐藏当前的fragment，显示下一个
		}
		// commitAllowingStateLoss lets the switch go through even after the activity state has
		// been saved, but the change is then missing if that saved state is restored.
		ft.commitAllowingStateLoss();
		mContent = userFragment;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back event, down and up, is consumed by returning true, so the default finish
		// never runs. Only the first down of a press (repeat count 0) counts, so holding the key
		// does not trigger the exit check twice.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (event.getRepeatCount() == 0)) {
				openQiutDialog();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private void openQiutDialog() {
		// Example: with mExitTime 0, a press at 10,000 ms shows the toast and stores 10,000. A
		// second press at 11,500 ms is 1,500 ms later and finishes, while one at 12,500 ms would
		// only show the toast again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * QQ share callback: cancel and completion are ignored, and only the error message is printed.
	 */
	private class ShareListener implements IUiListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError e) {
			System.out.println(e.errorMessage);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tencent.onActivityResultData routes the QQ result to this new listener, which behaves
		// the same as the myListener field.
		ShareListener myListener = new ShareListener();
		Tencent.onActivityResultData(requestCode, resultCode, data, myListener);

		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared handler only if it is still this one, so a newer MainActivity that
		// registered its own handler keeps it.
		if (MyApplication.getIntance().getHandler() == handler) {
			MyApplication.getIntance().setHandler(null);
		}
		// Frees the share bitmap's pixels and nulls the field, so later code here never touches a
		// recycled bitmap.
		if (null != shareLogo) {
			if (!shareLogo.isRecycled()) {
				shareLogo.recycle();
				shareLogo = null;
			}
		}

	}

	@Override
	public void onResponse(BaseResponse baseResp) {

	}

	// 分享
	public void shareWp() {
		// Builds the Weibo share from the same title, content, link and logo that the WeChat
		// shares use, and passes this activity both as context and as the response handler.
		ShareBean shareBean = new ShareBean();
		shareBean.setDesc(AppConfig.shareContent);
		shareBean.setShare_icon(R.drawable.icon_logo);
		shareBean.setShareUrl(shareUrl);
		shareBean.setTitle(AppConfig.shareTitle);
		shareBean.setShareLogo(shareLogo);
		HYWeiboShareFunc.share(MainActivity.this, shareBean,MainActivity.this);
	}

	/**
	 * Builds the QQ share parameters: the link goes in targetUrl, and the picture is a remote
	 * address from AppConfig rather than the local bitmap.
	 */
	private void shareToQQ() {
		final Bundle params = new Bundle();
		// 标题
		params.putString("title", AppConfig.shareTitle);// 最多30个字符
		// 点击后跳转网页地址
		params.putString("targetUrl", shareUrl);// 最多40个字符
		// 描述
		params.putString("summary", AppConfig.shareContent);// 最多40个字符
		// 应用名称
		params.putString("appName", "友利用户端");
		// 图片连接
		params.putString("imageUrl", AppConfig.QQShare_Logo);
		// 分享到QQ 附加标志
		params.putInt("cflag", 0);
		// 分享操作要在主线程中完成
		doShareToQQ(params);

	}

	/**
	 * Posts to the main thread's handler so the share runs there even when called from another
	 * thread; it is skipped if mTencent was never created.
	 */
	public void doShareToQQ(final Bundle params) {
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (mTencent != null) {
					mTencent.shareToQQ(MainActivity.this, params, myListener);
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	/**
	 * Sends the version twice, AES-encrypted inside a map as content and in plain form as
	 * versioncode, together with terminalType 2, then decrypts the reply and branches on its
	 * status.
	 */
	private void InspectVersion() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams Params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("version", Tools.getVersion(this));
		String result = AESUtil.Ase(map);
		Params.add("content", result);
		Params.add("versioncode", Tools.getVersion(this));
		Params.add("terminalType", "2");
		System.out.println("---InspectVersion----http://203.0.113.32:8401/ApiV2/Interface/InspectVersion?" + Params);
		client.post(AppConfig.URL + "InspectVersion", Params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					// The reply body arrives encrypted; any failure in decrypting, parsing the
					// JSON or reading a field lands in the catch and is only printed.
					String data1 = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(data1);
					System.out.println(">>" + data1);
					int status = json.getInt("status");
					switch (status) {
					// Status 0 offers an update: confirming opens the store page in whatever app
					// handles ACTION_VIEW, and cancelling does nothing.
					case 0:
						new MyDialog(MainActivity.this, -1,"提示", "有新版本，是否更新？", null, "确定",
								"取消", 18, 16, "#333333", "#666666", "#40CDFF", "#666666", new MyDialogOnClick() {
							@Override
							public void sureOnClick(View v) {
								Uri uri = Uri.parse("http://zhushou.360.cn/detail/index/soft_id/3677600");  
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
								startActivity(intent);
							}
							
							@Override
							public void cancleOnClick(View v) {
								
							}
						}).show();
						break;
					// Any other status shows the server's result text as a toast.
					default:
						Tools.showToast(json.getString("result"), getApplicationContext());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A network or HTTP failure shows a busy-server toast and skips the check.
				Tools.showToast("服务器繁忙", getApplicationContext());
			}
		});

	}
}
