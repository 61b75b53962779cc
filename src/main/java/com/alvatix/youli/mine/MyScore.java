/*
 * Shows the logged-in user's income summary and a paged list of income entries, and offers sharing
 * through WeChat, Weibo and QQ. Each resume requests user info and reloads page 1. Pull-down also
 * reloads page 1, and pull-up requests the next page; both fill the shared dateList that the inner
 * adapter renders. Every request encrypts a parameter map with AESUtil.Ase into one "content"
 * field, decrypts the reply and branches on its "status", where 0 means success. The share popup
 * records type before sharing, and the handler reads type and shareLogo to repeat the chosen
 * channel.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.constants.HYWeiboShareFunc;
import com.alvatix.youli.constants.ThreadManager;
import com.alvatix.youli.mine.bean.UserFeeBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.AsyncImageLoader;
import com.alvatix.youli.utils.DateUtils;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.RoundImageView;
import com.alvatix.youli.utils.Tools;
import com.alvatix.youli.wxapi.func.HYWXShareFunc;
import com.alvatix.youli.wxapi.func.ShareBean;
import com.alvatix.youli.wxapi.func.ShareType;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的积分
 * 
 * */
public class MyScore extends HY_BaseEasyActivity implements IWeiboHandler.Response, PullToRefreshLayout.OnPullListener {
	@ViewInject(R.id.refreahview) PullToRefreshLayout refreahview;
	MyAdapter adapter; ListView listview;
	@ViewInject(R.id.tv_fee2) TextView tv_fee2; //我的收入
	@ViewInject(R.id.img_head) RoundImageView img_head; //头像
	@ViewInject(R.id.tv_name) TextView tv_name; //昵称
	@ViewInject(R.id.tv_fee) TextView tv_fee;
	
	/**微博分享	 */
	private IWeiboShareAPI mWeiboShareAPI;	
	/**************** QQ分享相关的参数 ****************/
	ShareListener myListener;
	public static Tencent mTencent;  
	public String mAppid = "";  
	/**
	 * Bitmap handed to every share bean; onDestroy recycles it.
	 */
	Bitmap shareLogo;
	/**
	 * Share channel chosen in the popup: 1 WeChat friend, 2 WeChat timeline, 3 Weibo, anything
	 * else QQ, as the handler below branches.
	 */
	int type=1;
	String shareUrl="";
	/**
	 * Both fields belong to HY_BaseEasyActivity and are set here, before any lifecycle callback
	 * runs.
	 */
	public MyScore(){
		activity = this;
		HY_R_layout_id =R.layout.mine_score;
	}
	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// The same API object is used again in onNewIntent to route Weibo replies to onResponse.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		  /**************** qq share *******************/
        mAppid=AppConfig.mAppid;
        // mTencent is static, so every MyScore instance shares the most recently created client.
        mTencent = Tencent.createInstance(mAppid, getApplicationContext());
        myListener = new ShareListener();
		//初始化刷新控件
		refreahview.setPullDownEnable(true);
		// Pull-up stays off until a page reply reports a hasNext other than "0".
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView)refreahview.getPullableView();
		listview.setDividerHeight(0);
		// The adapter keeps the same dateList reference, so rows change only by editing dateList
		// and then calling notifyDataSetChanged.
		adapter = new MyAdapter(activity, dateList);
		listview.setAdapter(adapter);
		shareUrl= AppConfig.shareUrl;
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
		GetUserInfo(); //获取用户信息，收入积分
		//获取收入积分列表
		page=1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		GetUserFee();
	}
	/**
	 * 1-based page sent as "page"; onLoadMore raises it before the request, and failures lower it
	 * again but never below 1.
	 */
	int page=1;
	ArrayList<UserFeeBean> dateList = new ArrayList<UserFeeBean>();
	//获取收入积分列表
	private void GetUserFee() {
		showLoading();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime",DateUtils.getCurrentDate());
		map.put("page",page+"");
		map.put("actiontype","0");
		map.put("feetype", "3");
		// With no stored "userid" the token sent is "-1". Only the map is encrypted; versioncode
		// and terminalType travel as plain parameters.
		map.put("logintoken",MySharedPreference.get("userid", "-1", activity));
		String content=AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));//版本号
		params.add("terminalType", "2");//android
		System.out.println("---GetUserFee----http://203.0.113.10:8401/ApiV2/Interface/GetUserFee?"+params);
		client.post(AppConfig.URL + "GetUserFee?", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try{
					String result = AESUtil.decrypt(responseBody);
					JSONObject json=new JSONObject(result);
					System.out.println(">>"+result );
					int status = json.getInt("status");
					switch (status) {
					case 0: //请求成功
						// Decides whether another page may be loaded; for example, "0" on page 3
						// disables pull-up so no page 4 request is made.
						if(json.getString("hasNext").equals("0")){
							refreahview.setPullUpEnable(false);
						}else{
							refreahview.setPullUpEnable(true);
						}
						String ret= json.getString("result");
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<UserFeeBean>>() {}.getType();
						ArrayList<UserFeeBean> list = gson.fromJson(ret, type);
						// Appends rather than replaces, so page 1 loads depend on callers clearing
						// dateList first. If ret parses to null, addAll throws and the catch rolls
						// page back.
						dateList.addAll(list);
						adapter.notifyDataSetChanged();
						
						break;
					default:
						showToast(json.getString("result"), activity); break;
					}
					
				}catch(Exception e){e.printStackTrace(); if (page > 1) page--;}
				// Runs after every outcome of the try, including a non-zero status, so both the
				// loading dialog and the pull indicators are closed.
				dismissLoading();
				//刷新完毕
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Undoes onLoadMore's increment so the next pull-up asks for the same page; a
				// failure while fetching page 3 leaves page at 2.
				if (page > 1) page--;
				showToast("服务器繁忙", activity);
				dismissLoading();
				//刷新完毕
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
			
		} );
		
	}
	/**获取用户信息  */
	private void GetUserInfo() {
		showLoading();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime",DateUtils.getCurrentDate());
		map.put("logintoken",MySharedPreference.get("userid", "-1", activity));
		String content=AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));//版本号
		params.add("terminalType", "2");//android
		System.out.println("---GetUserInfo----http://203.0.113.10:8401/ApiV2/Interface/GetUserInfo?"+params);
		client.post(AppConfig.URL + "GetUserInfo?", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try{
					String result = AESUtil.decrypt(responseBody);
					JSONObject json=new JSONObject(result);
					System.out.println(">>"+result );
					int status = json.getInt("status");
					switch (status) {
					case 0: //请求成功
						JSONObject jsonObject = json.getJSONObject("result");
						// Amounts are shown with a " 元" suffix. A missing key throws JSONException
						// and leaves the later fields unchanged, because the catch only logs.
						tv_fee2.setText(jsonObject.getString("score")+" 元");
						Tools.ImageLoaderShow(activity, jsonObject.getString("headimgurl"), img_head);
						tv_name.setText(jsonObject.getString("nickname"));

						//待结算积分
						tv_fee.setText(jsonObject.getString("onlinescore")+" 元");
						break;
					default:
						showToast(json.getString("result"), activity); break;
					}
				}catch(Exception e){e.printStackTrace();}
				dismissLoading();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		} );	
	}


	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Same reset as onResume: back to page 1 with an empty list before fetching.
		page=1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		GetUserFee();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances first so the request asks for the next page; GetUserFee's error paths undo
		// this.
		page = page+1;
		GetUserFee();
	}
	@OnClick(R.id.lay_share) void lay_share(View v){
		// Built lazily on the first tap and reused afterwards.
		if(sharePopw==null)initPoPw();
		sharePopw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	
	PopupWindow sharePopw;
	void initPoPw(){
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_share, null);
		
		view.findViewById(R.id.lay_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each option stores type before sharing, so a later message 0 to the handler
				// replays the same channel.
				type=1;
				sharePopw.dismiss();
				HYWXShareFunc.shareWX(activity, ShareType.shareWechat, new ShareBean(shareUrl, R.drawable.icon_logo, AppConfig.shareTitle, AppConfig.shareContent, shareLogo));
			}
		});
		
		view.findViewById(R.id.lay_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				type=2;
				sharePopw.dismiss();
				HYWXShareFunc.shareWX(activity, ShareType.shareTimeLine, new ShareBean(shareUrl, R.drawable.icon_logo, AppConfig.shareTitle, AppConfig.shareContent, shareLogo));
			}
		});
		view.findViewById(R.id.lay_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				type=3;
				sharePopw.dismiss();
				shareWp();
			}
		});
		view.findViewById(R.id.lay_4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				type=4;
				sharePopw.dismiss();
				shareToQQ();
			}
		});
		view.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sharePopw.dismiss();
			}
		});
		// Sized to the whole screen; the background view "lay" dismisses the popup on a tap
		// outside the options.
		sharePopw = new PopupWindow(view,Tools.getScreenWidth(activity),Tools.getScreenHeight(activity));
		// A background drawable together with focusable and outside-touchable lets back presses
		// and outside touches dismiss the popup on older Android releases.
		sharePopw.setBackgroundDrawable(new BitmapDrawable());    
		sharePopw.setFocusable(true);
		sharePopw.setOutsideTouchable(true);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles at most once, and skips the recycle when the bitmap is null or already
		// recycled.
		if(shareLogo!=null){
			if(!shareLogo.isRecycled()){
				shareLogo.recycle();
				shareLogo=null;
			}
		}
	}
	public void shareWp(){
		ShareBean shareBean = new ShareBean();
		shareBean.setDesc(AppConfig.shareContent);
		shareBean.setShare_icon(R.drawable.icon_logo);
		shareBean.setShareUrl(shareUrl);
		shareBean.setTitle(AppConfig.shareTitle);
		shareBean.setShareLogo(shareLogo);
		// The activity is passed both as context and as the response handler.
		HYWeiboShareFunc.share(MyScore.this, shareBean, MyScore.this);;
	}
	/**分享到qq */
	private void shareToQQ() {
		final Bundle params = new Bundle();
		params.putString("title", AppConfig.shareTitle);
		params.putString("targetUrl",shareUrl);
		params.putString("summary",  AppConfig.shareContent);
		params.putString("appName", "友利用户端");
		params.putString("imageUrl",AppConfig.QQShare_Logo);
		params.putInt("cflag",  0);
		doShareToQQ(params);
	}
	public void doShareToQQ(final Bundle params) {
		// Posts to the handler from ThreadManager.getMainHandler; the null check skips the share
		// if mTencent was never created.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(MyScore.this, params, myListener);
				}
			}
		});	
		
	}

	private class ShareListener implements IUiListener {
		@Override
		public void onCancel() {
		}
		@Override
		public void onComplete(Object response) {
		}
		@Override
		public void onError(UiError uiError) {
			System.out.println(uiError.errorMessage);
		}

	}
	
	Drawable drawable;
	/**
	 * When loadDrawable returns a cached image, drawable is set and message 0 is sent at once.
	 * Otherwise this returns null and relies on the callback to set drawable and send the message.
	 */
	private Drawable loadImage(String ImageUrl, Activity activity) {
		drawable = null;
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		Drawable cacheImage = asyncImageLoader.loadDrawable(activity, ImageUrl,new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if(imageDrawable != null){
					drawable = imageDrawable;
					handle.sendEmptyMessage(0);
				}
			}
		});
		if(cacheImage != null){
			drawable = cacheImage;
			handle.sendEmptyMessage(0);
		}
		return drawable;
	}
	
	//分享图片下载完毕，按分享类型分享
	Handler handle = new Handler(){
		// sharePopw must already exist when message 0 arrives, since it is dismissed
		// unconditionally. Any type other than 1, 2 or 3 falls through to the QQ branch.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //分享
				
				if(drawable!=null){
					Drawable2Bitmap(drawable);
				}
				sharePopw.dismiss();
				if(type==1){ //微信好友
					HYWXShareFunc.shareWX(activity, ShareType.shareWechat, new ShareBean(shareUrl, R.drawable.icon_logo, AppConfig.shareTitle, AppConfig.shareContent, shareLogo));
				}else if(type==2){ //微信朋友圈
					HYWXShareFunc.shareWX(activity, ShareType.shareTimeLine, new ShareBean(shareUrl, R.drawable.icon_logo, AppConfig.shareTitle, AppConfig.shareContent, shareLogo));
				}else if(type==3){//微博
					shareWp();
				}else{//QQ
					shareToQQ();
				}
				
				break;

			default:
				break;
			}
			
		};
		
	};
	/**
	 * Drawable转换成Bitmap
	 * @param d Drawable
	 * @return Bitmap Bitmap
	 * */
	public Bitmap Drawable2Bitmap(Drawable d)
	{
	  // Sizes the bitmap to the drawable's intrinsic size, so a 120×80 drawable yields 120×80.
	  // Drawables without an intrinsic size report -1, and createBitmap rejects non-positive
	  // sizes.
	  int w = d.getIntrinsicWidth();
	  int h = d.getIntrinsicHeight();
	  // Opaque drawables use RGB_565 at two bytes per pixel instead of four, since no alpha
	  // channel is needed.
	  Bitmap bitmap = Bitmap.createBitmap(w, h, d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
	  Canvas canvas = new Canvas(bitmap);
	  d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()); 
	  d.draw(canvas);
	  return bitmap;
	}

	
	
	
	class MyAdapter extends BaseAdapter{
		public MyAdapter(Activity activity,ArrayList<UserFeeBean> list){
			this.activity = activity;
			this.list = list;
		}
		Activity activity;
		ArrayList<UserFeeBean> list;

		@Override
		public int getCount() {
			// The count follows the shared dateList, so it changes as soon as the activity clears
			// or extends that list.
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			HoldView holdView = null;
			// View-holder pattern: only newly inflated rows look up the three TextViews; recycled
			// rows get them back from the tag.
			if(view == null){
				view =  LayoutInflater.from(activity).inflate(R.layout.item_mine_score, null);
				holdView = new HoldView();
				holdView.tv_fee = (TextView)view.findViewById(R.id.tv_fee);
				holdView.tv_title = (TextView)view.findViewById(R.id.tv_title);
				holdView.tv_time = (TextView)view.findViewById(R.id.tv_time);
				view.setTag(holdView);
			}else{
				holdView = (HoldView)view.getTag();
			}
			
			String title = list.get(position).getTitle();
			// replaceAll treats its first argument as a regex. This literal contains no special
			// characters, so every occurrence is replaced; a null title would throw here.
			title	= title.replaceAll("积分", "现金券");
			holdView.tv_fee.setText(list.get(position).getFee());
			holdView.tv_title.setText(title);
			holdView.tv_time.setText(list.get(position).getCreatetime());
			
			return view;
		}
		class HoldView{
			TextView tv_fee,tv_title,tv_time;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands Weibo's reply to onResponse, which ignores it.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 ShareListener myListener = new ShareListener();
		// Passes the QQ result to a fresh ShareListener, which only prints errors.
		Tencent.onActivityResultData(requestCode, resultCode, data, myListener);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
