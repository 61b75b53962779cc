/*
 * Fragment counterpart of the activity bases. onCreateView inflates HY_R_layout_id with no parent,
 * runs HY_initLayout, injects views into this fragment with ViewUtils, and runs
 * HY_initWidgetAction. It then creates the loading dialog on the host activity and takes either
 * the online path through HY_init or the offline HY_no_network_todo. The mStartActivity helpers
 * use the same reflection check on a target's static HY_request_login flag. Unlike the activity
 * bases, it registers with neither EventBus nor MyActivityManager. Resume and pause are reported
 * to Bugtags and, under one fixed page name, to Umeng analytics.
 */
package com.alvatix.youli.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public abstract class HY_BaseEasyFragment extends Fragment  {

	/** 此Fragment所使用的layout布局ID */
	public int HY_R_layout_id;
	
	public Activity activity;

	/** 是否属于需登录的界面 */
	public boolean HY_request_login = false;

	public CircularProgressDialog loadingDialog;

	/**
	 * Counts open showLoading calls so that nested requests share one dialog.
	 */
	int totalDialog = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化布局
		View view = inflater.inflate(HY_R_layout_id, null);
		
		// Runs before ViewUtils.inject, so fields filled by injection are still unset while
		// HY_initLayoutParams runs.
		HY_initLayout();
		// 初始化xUtils控件
		ViewUtils.inject(this, view);
		// 初始化控件的动作
		HY_initWidgetAction();

		// Created only after HY_initWidgetAction has returned, so showLoading works from HY_init
		// onward but not during the earlier hooks.
		loadingDialog = new CircularProgressDialog(getActivity());
		
		// 判断网络状态
		if (HY_isNetWork()) {
			// 实现主程序
			HY_activity_to_do();
		} else {
			// 没有网络要做的事情，请务必重写这个函数，方便相应修改
			HY_no_network_todo();
		}
		Log.w("onCreate",
				"Setting the HY_activity_is_begin is false,sign this activity is not begin");
		return view;
	}
	
	// 自定义Toast
	public void showToast(String data) {

		// Uses the host activity as the context, so the fragment must be attached.
		Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
	}
	
	public void back(View v) {
		// Finishes the host through the activity field, not through getActivity().
		activity.finish();
	}

	/**
	 * Same counting as in the activity bases: only the first of several overlapping calls shows
	 * the dialog.
	 */
	public void showLoading() {
		totalDialog++;
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");
			
		}
	}

	public void dismissLoading() {
		// The dialog closes when the count is 1 or less before the decrement. For example, 2
		// becomes 1 with the dialog still showing, then 1 closes it and leaves 0.
		if (totalDialog <= 1) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		totalDialog--;
	}
	
	// 子类使用此函数一次性设置所有UI，进行UI初始化，主要进行控件的属性设置（颜色，大小，背景）
	public abstract void HY_initLayoutParams();

	// 在子类的HY_initLayout中初始化本activity的所有布局数据
	public void HY_initLayout() {
		Log.v("HY_initLayout", "this is begin layout");
		HY_initLayoutParams();
	}

	// 子类使用此函数一次性添加所有UI控件的监听器
	public abstract void HY_initWidgetAction();

	// 判断网络状态，请勿重写
	protected boolean HY_isNetWork() {
		// Needs an attached fragment, because getActivity() supplies the context.
		return Tools.isNetworkAvailable(this.getActivity()
				.getApplicationContext());
	}

	// 子类使用此函数实现界面初始化工作
	protected abstract void HY_init();

	// 有网络时执行的主程序，子类可重写
	public void HY_activity_to_do() {
		Log.v("HY_activity_to_do", "this activity is in the main todo");
		HY_init();
	}
	
	// 子类可重写此函数实现登录状态时的处理，当然可以什么都不做
	public boolean HY_is_login() {
		return false;
	}
	
	// 子类可重写此函数实现未登录时要做的事情，当然可以什么都不做
	public void HY_not_login_todo() {
		
	}

	/**
	 * 当网络不可用时如何实现，请务必重写这个函数，方便相应修改；当然，可以什么也不做
	 * */
	public void HY_no_network_todo() {
		Toast.makeText(getActivity().getApplicationContext(), "网络无连接，请检查！",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		Bugtags.onResume(getActivity());
		// Every fragment reports the same page name, so analytics counts them all as one page.
		// Start and end stay paired through onResume and onPause.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		Bugtags.onPause(getActivity());
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * Fragment has no dispatchTouchEvent of its own, so this runs only when called explicitly. It
	 * reports the event to Bugtags and then forwards it to the host activity.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Bugtags.onDispatchTouchEvent(getActivity(), ev);
		return getActivity().dispatchTouchEvent(ev);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 自带Bundle的Activity跳转
	 * 
	 * @param intentActivity
	 * @param bundle
	 */
	public void mStartActivity(Class<?> intentActivity, Bundle bundle) {
		// Navigates only when the target does not require login or HY_is_login returns true;
		// otherwise HY_not_login_todo runs. The Intent's context is the activity field.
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
			// Started through Fragment.startActivityForResult, so the result comes back to this
			// fragment's onActivityResult.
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
	 * Same lookup as in the activity bases: only fields declared on the target class are checked,
	 * and any reflection failure leaves the result false.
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
}
