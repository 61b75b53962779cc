/*
 * Holds app-wide state and runs startup. onCreate sets up location, maps, crash reporting and
 * push, publishes itself through getIntance(), and then fetches the server's app config. Screens
 * share data through its getters and setters, such as the share Handler that MainActivity
 * registers and clears, the chosen city and province, popups, and an AppBean filled by the config
 * request. getIntance() returns null until onCreate assigns applicationContext, and getVersion
 * depends on that assignment.
 */
package com.alvatix.youli;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.bugtags.library.BugtagsOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.index.bean.AppBean;
import com.alvatix.youli.location.LocationService;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.DateUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyApplication extends Application {
	boolean isEdit=false;
	/**
	 * Set by MainActivity in its onCreate and cleared in its onDestroy; null whenever no
	 * MainActivity has registered one.
	 */
	Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Static singleton reference, assigned partway through onCreate.
	 */
	static MyApplication applicationContext;
	public LocationService locationService;

	/**
	 * synchronized only guards this read; before onCreate assigns the field, it returns null.
	 */
	public static synchronized MyApplication getIntance() {
		return applicationContext;
	}

	/**
	 * Filled from the GetAppConfig response; it stays null if that request fails or returns a
	 * nonzero status.
	 */
	AppBean appList;

	public AppBean getAppList() {
		return appList;
	}

	public void setAppList(AppBean appList) {
		this.appList = appList;
	}

	public boolean isDownLoad() {
		return downLoad;
	}

	public void setDownLoad(boolean downLoad) {
		this.downLoad = downLoad;
	}

	boolean downLoad;
	/**
	 * City and province selection shared between screens; null until some screen sets them.
	 */
	String cityid;
	String provinceid;
	String cityname;

	public String getCityid() {

		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	/**
	 * Views shared across screens through the application object; nothing in this class creates
	 * them or reads them.
	 */
	public LinearLayout container;
	public PopupWindow popw1;
	public PopupWindow popw2;

	public LinearLayout getContainer() {
		return container;
	}

	public void setContainer(LinearLayout container) {
		this.container = container;
	}

	public PopupWindow getPopw1() {
		return popw1;
	}

	public void setPopw1(PopupWindow popw1) {
		this.popw1 = popw1;
	}

	public PopupWindow getPopw2() {
		return popw2;
	}

	public void setPopw2(PopupWindow popw2) {
		this.popw2 = popw2;
	}

	

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		/***
         * 初始化定位sdk，建议在Application中创建
         */
        locationService = new LocationService(getApplicationContext());
        // applicationContext is assigned only after the location service and this SDK start, so
        // anything that reaches getIntance() during these calls gets null.
        SDKInitializer.initialize(this);
        
		applicationContext = this;
		new BugtagsOptions.Builder().
				trackingLocation(true).//是否获取位置
				trackingCrashLog(true).//是否收集crash
				trackingConsoleLog(true).//是否收集console log
				trackingUserSteps(true).//是否收集用户操作步骤
				crashWithScreenshot(true).//收集crash时是否添加屏幕快照
				build();

		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush

		GetAppConfig();
	}
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersion() {
		// Reads versionName through applicationContext, so it works only after onCreate has
		// assigned it; if the package lookup fails, it returns the can_not_find_version_name
		// string instead.
		try {
			PackageManager manager = applicationContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(applicationContext.getPackageName(), 0);
			String versionName = info.versionName;
			return versionName;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return applicationContext.getString(R.string.can_not_find_version_name);

	}
	
	/**
	 * Posts the current time, AES-encrypted, with the version and terminalType 2; on status 0 the
	 * reply's result object fills AppBean and two AppConfig statics.
	 */
	private void GetAppConfig() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams Params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime",DateUtils.getCurrentDate());
		String result = AESUtil.Ase(map);
		Params.add("content", result);
		Params.add("versioncode", getVersion());
		Params.add("terminalType", "2");
		System.out.println("---GetAppConfig----http://203.0.113.32:8401/ApiV2/Interface/GetAppConfig?" + Params);
		client.post(AppConfig.URL + "GetAppConfig?", Params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String data1 = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(data1);
					System.out.println(">>" + data1);
					int status = json.getInt("status");

					switch (status) {
					case 0:
						Gson gson = new Gson();
						Type type = new TypeToken<AppBean>() {
						}.getType();
						// result is a JSON object; getString returns its JSON text, which Gson
						// then parses into AppBean.
						AppBean list = gson.fromJson(json.getString("result"), type);
						// If downloadurl or scorepaymentratio is missing, getString throws before
						// setAppList runs, so appList keeps its previous value. AppConfig.shareUrl
						// changes here only when the reply arrives, which may be after
						// MainActivity has already copied it.
						AppConfig.shareUrl = json.getJSONObject("result").getString("downloadurl");
						AppConfig.scorepaymentratio = json.getJSONObject("result").getString("scorepaymentratio");
						MyApplication.getIntance().setAppList(list);
						break;
					// Nonzero statuses, like request failures, leave the config unchanged.
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});

	}

}
