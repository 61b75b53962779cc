/*
 * Shares a web page card to Weibo from an activity. share creates and registers the share API,
 * then passes the intent that started the activity to the SDK so a share result coming back
 * reaches the caller's handler. It builds a multi-message whose only media object comes from
 * getWebpageObj. The request is sent with auth info built from Constants and any saved access
 * token. Only completion shows a toast; the error and cancel callbacks do nothing.
 */
package com.alvatix.youli.constants;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.alvatix.youli.wxapi.func.ShareBean;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class HYWeiboShareFunc {
	
	/**
	 * Replaced on every share call, so it always holds the instance created by the most recent
	 * share.
	 */
	private static  IWeiboShareAPI mWeiboShareAPI = null;
	
	public static void share(final Activity activity, ShareBean shareBean, IWeiboHandler.Response response) {
		//创建一个分享实例对象
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, Constants.APP_KEY);
		mWeiboShareAPI.registerApp();
		
		
		//由于是跳到第三方之后跳回到SDK中来，所以数据传输是收在activity被激活intent里面的		(如果用到此方法对象的话，是放在SDK操作的时候在其他页面操作)
		if (activity.getIntent() != null) {
			mWeiboShareAPI.handleWeiboResponse(activity.getIntent(), response); // 当前应用唤起微博分享后，返回当前应用
		}
		
		// 1. 初始化微博的分享消息 
		//multipart形式（更新为分享文字，图片，等多条消息到微博）
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// The card is the only part of the message; no separate text or image object is set.
		weiboMessage.mediaObject = getWebpageObj(activity, shareBean);
		
		// 2. 初始化从第三方到微博的消息请求 
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
		AuthInfo authInfo = new AuthInfo(activity, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(activity.getApplicationContext());
		// An empty string is passed when no token has been saved.
		String mToken = "";
		if (token != null) {
			mToken = token.getToken();
		}
		
		mWeiboShareAPI.sendRequest(activity, request, authInfo, mToken, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				
			}
			
			/**
			 * @Description 认证完成后回调
			 */
			@Override
			public void onComplete(Bundle bundle) {
				Toast.makeText(activity.getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * @Description  创建多媒体（网页）消息对象
	 */
	private static WebpageObject getWebpageObj(Activity activity, ShareBean shareBean) {
		WebpageObject mediaObject = new WebpageObject();
		// 用来唯一标识一个多媒体内容
		mediaObject.identify = Utility.generateGUID();
		//设置网页的标题
		mediaObject.title = shareBean.getTitle();
		//设置网页的描述
		mediaObject.description = shareBean.getDesc();
		//设置图片
		Bitmap bitmap = null;
		// A bitmap supplied in the bean takes precedence. Otherwise the bean's resource id is
		// decoded, so every bean needs one or the other for the thumbnail.
		if(shareBean.getShareLogo()==null){
			bitmap = BitmapFactory.decodeResource(activity.getResources(), shareBean.getShare_icon());
		}else {
			bitmap = shareBean.getShareLogo();
		}
		mediaObject.setThumbImage(bitmap);
		//设置网页调转的URL
		mediaObject.actionUrl = shareBean.getShareUrl();
		//设置默认显示的文字
		mediaObject.defaultText = shareBean.getTitle();
		return mediaObject;
	}
	
}
