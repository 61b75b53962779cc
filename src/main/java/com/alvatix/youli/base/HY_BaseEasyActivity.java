/*
 * Abstract base for the app's portrait, title-less screens. onCreate applies the window feature,
 * theme and layout chosen in subclass fields, then calls the subclass hooks in a fixed order:
 * layout params, then widget actions, then HY_init when the network is up or HY_no_network_todo
 * when it is not. On creation each instance registers with EventBus and MyActivityManager;
 * onDestroy unregisters it. This lets PostActivityMessage events sent through postActivity
 * refresh, finish or return any open screen by its class. The navigation helpers compare a target
 * class's static HY_request_login flag with HY_is_login before starting it, and a counter shared
 * by showLoading and dismissLoading keeps one spinner up across nested requests.
 */
package com.alvatix.youli.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bugtags.library.Bugtags;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.youli.R;
import com.alvatix.youli.utils.MyActivityManager;
import com.alvatix.youli.utils.PostActivityMessage;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class HY_BaseEasyActivity extends Activity {
	public Activity activity;

	// 事件编号
	public static int ACTIVITY_REFRESH = -999;
	public static int ACTIVITY_FINISH = -888;
	public static int ACTIVITY_RETURN = -777;
	
	public static int BAR_FILL = -99;
	public static int BAR_NO = -88;

	/**
	 * Number of showLoading calls not yet matched by a dismissLoading call. The dialog closes only
	 * when the last one is dismissed.
	 */
	int totalDialog = 0;

	/**
	 * One Toast shared by every screen through showToast, so a new message replaces the one on
	 * screen instead of queueing behind it.
	 */
	public static Toast mToast;

	public CircularProgressDialog loadingDialog;
	
	/** 此Activity所使用的layout布局ID */
	public int HY_R_layout_id;

	/** 是否属于需登录的Activity */
	public boolean HY_request_login = false;
	
	/** is have bar */
	public boolean hasBar = true;
	
	public int barStyle = BAR_FILL;
	
	/**是否透明*/
	public boolean isSwitch = false;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("HY_Base_onCreate", "this activity is in the base onCreate");
		
		// This must run before any content is added, so it comes before super.onCreate and
		// setContentView. Requesting a window feature after content exists throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		
		//注册事件
		EventBus.getDefault().register(this);
		
		// 设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// isSwitch and HY_R_layout_id are read during onCreate, so a subclass must set them before
		// calling super.onCreate, for example in field initializers. The theme is applied before
		// setContentView so that the inflated views use it.
		if(isSwitch) {
			setTheme(R.style.myTransparent);
			
		}else {
			
			setTheme(R.style.AppTheme);
		}

		setContentView(HY_R_layout_id);
		
		// ViewUtils.inject runs after setContentView so the views it looks up exist. It also runs
		// before HY_initLayout and HY_initWidgetAction, so both hooks can already use injected
		// fields.
		loadingDialog = new CircularProgressDialog(activity);

		// 初始化xUtils控件
		ViewUtils.inject(activity);
		
		// 初始化UI界面布局
		HY_initLayout();
		// 初始化控件的动作
		HY_initWidgetAction();

		// 判断网络状态
		if (HY_isNetWork()) {
			
			// 实现主程序
			HY_activity_to_do();
		} else {
			// 没有网络要做的事情，请务必重写这个函数，方便相应修改
			HY_no_network_todo();
		}

		// Added only after all subclass hooks have returned. finish and onDestroy each remove it
		// again.
		MyActivityManager.getInstance().addActivity(this);

		Log.w("onCreate",
				"Setting the HY_activity_is_begin is false,sign this activity is not begin");

	}
	
	// 子类使用此函数一次性设置所有UI，进行UI初始化，主要进行控件的属性设置（颜色，大小，背景）
	public abstract void HY_initLayoutParams();

	/**
	 * Overriding this without calling super skips HY_initLayoutParams.
	 */
	public void HY_initLayout() {
		Log.v("HY_initLayout", "this is begin layout");
		HY_initLayoutParams();
	}
	
	/**
	 * Returns true without adding any items, so the options menu is created empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}

	// 子类使用此函数一次性添加所有UI控件的监听器
	public abstract void HY_initWidgetAction();

	// 判断网络状态，请勿重写
	protected boolean HY_isNetWork() {
		return Tools.isNetworkAvailable(getApplicationContext());
	}

	// 子类使用此函数实现界面初始化工作
	protected abstract void HY_init();

	// 有网络时执行的主程序，子类可重写
	public void HY_activity_to_do() {
		// Runs HY_init. An override that does not call super loses that call.
		Log.v("HY_activity_to_do", "this activity is in the main todo");
		HY_init();
	}
	
	// 子类可重写此函数实现登录状态时的处理，当然可以什么都不做
	public boolean HY_is_login() {
		// Defaults to not logged in, so every target whose HY_request_login reads true is blocked
		// until a subclass overrides this.
		return false;
	}
	
	// 子类可重写此函数实现未登录时要做的事情，当然可以什么都不做
	public void HY_not_login_todo() {
	}

	/**
	 * 当网络不可用时如何实现，请务必重写这个函数，方便相应修改；当然，可以什么也不做
	 * */
	public void HY_no_network_todo() {
		Toast.makeText(getApplicationContext(), "网络无连接，请检查！",
				Toast.LENGTH_SHORT).show();
	}
	
	

	/**
	 * Takes a View so a layout's onClick attribute can bind to it.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Each call raises the count, but only a call made while the dialog is hidden shows it.
	 * Example: two overlapping requests give a count of 2 with one dialog on screen.
	 */
	public void showLoading() {
		totalDialog++;
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");
			
		}
	}

	/**
	 * Closes the dialog only for the last open request. With a count of 2, the first call just
	 * lowers it to 1; the second call sees 1, dismisses the dialog and leaves 0.
	 */
	public void dismissLoading() {
		if (totalDialog <= 1) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		totalDialog--;
	}

	/** 处理发给本界面的事件（刷新、结束、返回） */
	public void onEventMainThread(PostActivityMessage m) {
		// Acts only when this screen's exact runtime class is in the array, so a subclass of a
		// listed class does not match. The outer break handles duplicate entries once. Type codes
		// other than the three cases are ignored.
		for(int i = 0;i < m.getClassTypeArray().length;i ++) {
			if(m.getClassTypeArray()[i] == activity.getClass()) {
				int type = m.getType();
				switch (type) {
				// 更新当前Activity
				case -999:
					HY_activity_refresh(m.getValue());
					break;
					// 结束当前Activity
				case -888:
					finish();
					break;
					// 返回当前Activity
				case -777:
					HY_activity_return(m.getValue());
					break;
				}
				break;
			}
		}

	}

	/** 重写这个函数，在activity刷新自己本身 */
	protected abstract void HY_activity_refresh(Map<String,String> value);

	/** 重写这个函数，在activity通知自己需要返回程序 */
	protected abstract void HY_activity_return(Map<String,String> value);
	
	/**
	 * 通过EventBus发送事件
	 * 
	 * @param classTypeArray
	 * @param type
	 * @param m
	 */
	public void postActivity(Class<?>[] classTypeArray,int type,Map<String,String> m) {
		// EventBus delivers the message to every registered screen, and each one decides by class
		// in onEventMainThread. All matching screens receive the same message object, including
		// its map.
		EventBus event = EventBus.getDefault();
		PostActivityMessage m1 = new PostActivityMessage(classTypeArray,type,m);
		event.post(m1);
	}

	public static void showToast(String text, Activity act) {

		// The first call creates the Toast with the passing activity's application context. Later
		// calls reuse it and change only the text and duration.
		if (mToast == null) {
			mToast = Toast.makeText(act.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}

		mToast.show();
	}

	public static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate. Without it, EventBus would keep a reference to
		// the destroyed screen and keep delivering events to it.
		MyActivityManager.getInstance().removeActivity(this);
		//取消事件监听
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void finish() {
		// Removed from MyActivityManager as soon as finish is requested, before onDestroy removes
		// it again.
		MyActivityManager.getInstance().removeActivity(this);
		super.finish();
	}

	/**
	 * 自带Bundle的Activity跳转
	 * 
	 * @param intentActivity
	 * @param bundle
	 */
	public void mStartActivity(Class<?> intentActivity, Bundle bundle) {
		// Refuses to navigate only when the target declares HY_request_login as true and
		// HY_is_login returns false. In that case HY_not_login_todo runs and no Intent is built.
		if (getIsRequireLogin(intentActivity) && !HY_is_login()) {
			HY_not_login_todo();
		} else {
			Intent intent = new Intent(activity, intentActivity);
			intent.putExtras(bundle);
			super.startActivity(intent);
		}
	}

	/**
	 * 不带Bundle的Activity跳转
	 * 
	 * @param intentActivity
	 */
	public void mStartActivity(Class<?> intentActivity) {
		if (getIsRequireLogin(intentActivity) && !HY_is_login()) {
			HY_not_login_todo();
		} else {
			Intent intent = new Intent(activity, intentActivity);

			super.startActivity(intent);
		}
	}

	/**
	 * 不带Bundle的有返回值的Activity跳转
	 * 
	 * @param intentActivity
	 * @param requestCode
	 */
	public void mStartActivityForResult(Class<?> intentActivity, int requestCode) {
		if (getIsRequireLogin(intentActivity) && !HY_is_login()) {
			HY_not_login_todo();
		} else {
			Intent intent = new Intent(activity, intentActivity);
			super.startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * 带Bundle的有返回值的Activity跳转
	 * @param intentActivity
	 * @param requestCode
	 * @param bundle
	 */
	public void mStartActivityForResult(Class<?> intentActivity, int requestCode,Bundle bundle) {
		if (getIsRequireLogin(intentActivity) && !HY_is_login()) {
			HY_not_login_todo();
		} else {
			Intent intent = new Intent(activity, intentActivity);
			intent.putExtras(bundle);
			super.startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * Looks only at fields declared directly on the target class, so the HY_request_login field
	 * inherited from this base never counts; a target has to declare its own. Any reflection error
	 * is printed and the loop continues, which leaves the result false.
	 */
	boolean getIsRequireLogin(Class<?> intentActivity) {
		// 先调用getDeclaredFields()方法，返回一个Field的数组
		Field[] fields = intentActivity.getDeclaredFields();

		// 默认不需要登录
		boolean f_value = false;

		// 遍历Field对象的每一个元素，寻找目标，返回结果
		for (Field f : fields) {
			// 如果找到了HY_request_login字段
			if ("HY_request_login".equals(f.getName())) {
				// 获取该字段的值
				try {
					// 传入的不是实例，只有静态字段能读出值，否则抛出异常
					f_value = f.getBoolean(f.getName());
					// Stops at the first match that can be read. A read that fails falls through,
					// and the method returns false.
					break;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return f_value;
	}
	
	/**
	 * Bugtags and JPush are notified on each resume here and on each pause in onPause, so their
	 * calls stay paired with the activity lifecycle.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		//Bugtags功能
		Bugtags.onResume(this);
		
		// 极光推送功能
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		//Bugtags功能
		Bugtags.onPause(this);
		
		// 极光推送功能
		JPushInterface.onPause(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Every touch is reported to Bugtags before normal dispatch. The framework's return value
		// is passed back unchanged.
		Bugtags.onDispatchTouchEvent(this, ev);
		
		return super.dispatchTouchEvent(ev);
	}
}
