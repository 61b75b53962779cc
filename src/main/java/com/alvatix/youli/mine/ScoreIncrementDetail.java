/*
 * Shows the detail of one score product whose id arrives as the intent extra id. HY_init fires a
 * single encrypted detail request. A successful reply fills the text and image views, keeps a few
 * fields and loads the product description page into the WebView. Togo forwards those kept fields
 * with the id to ScoreIncrementDetailTwo, so they are empty strings if it is pressed before the
 * reply arrives.
 */
package com.alvatix.youli.mine;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 增值选购详情
 */
public class ScoreIncrementDetail extends HY_BaseEasyActivity  {
	@ViewInject(R.id.webview_wdzz)WebView webview_wdzz;
	@ViewInject(R.id.iv1)ImageView iv1;
	@ViewInject(R.id.iv2)ImageView iv2;
	@ViewInject(R.id.tv1)TextView tv1;
	@ViewInject(R.id.tv2)TextView tv2;
	@ViewInject(R.id.tv3)TextView tv3;
	@ViewInject(R.id.tv4)TextView tv4;
	@ViewInject(R.id.tv5)TextView tv5;
	@ViewInject(R.id.tv6)TextView tv6;
	@ViewInject(R.id.tv7)TextView tv7;
	{
		// Set in an instance initializer, so both are assigned during construction, before any
		// lifecycle callback.
		activity=this;
		HY_R_layout_id = R.layout.activity_score_increment_detail;
	}
	/**
	 * These fields are copied from the detail reply, stay empty until it succeeds and are read by
	 * Togo when it builds the next intent.
	 */
	String productLogo = "";
	String productName = "";
	String supplierName = "";
	String agreementUrl = "";
	String fBasePrice = "";
	String ProductDescUrl = "";
	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		GetMotorScoreProductDetail();
	}
	
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick(R.id.lay_zzb)
	void save(View view){
	}
	/**马上投资*/
	@OnClick(R.id.btn_mstz)
	void Togo(View view){
		Intent intent = new Intent(activity, ScoreIncrementDetailTwo.class);
		// The id extra received by this screen is passed on under the different key productId.
		intent.putExtra("productId", getIntent().getStringExtra("id"));
		intent.putExtra("productLogo", productLogo);
		intent.putExtra("productName", productName);
		intent.putExtra("supplierName", supplierName);
		intent.putExtra("agreementUrl", agreementUrl);
		intent.putExtra("fBasePrice", fBasePrice);
		startActivity(intent);
	}
	/**我的指值*/
	@OnClick(R.id.lay_my)
	void mine(View view){
	}
	/** 增值商品详情 */
	private void GetMotorScoreProductDetail() {
		showLoading();// 加载动画
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The product id is read from the intent here; if the extra is missing, getStringExtra
		// returns null and the map holds null under Id.
		map.put("Id",getIntent().getStringExtra("id"));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetMotorScoreProductDetail----http://203.0.113.1:8401/ApiV2/Interface/"
				+ "GetMotorScoreProductDetail?" + params);
		client.post(AppConfig.URL + "GetMotorScoreProductDetail", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								// Most values come from result.detail, while the agreement URL is
								// read from result itself as motorScoreAgreementUrl.
								JSONObject result1 = json
										.getJSONObject("result");
								JSONObject detail = result1
										.getJSONObject("detail");
								tv1.setText(detail.getString("ProductName"));
								tv2.setText(detail.getString("SupplierName"));
								Tools.ImageLoaderShow(activity, detail.getString("ProductLogo"), iv1);
								Tools.ImageLoaderShow(activity, detail.getString("ProductImage"), iv2);
								tv3.setText(detail.getString("FHence"));
								tv4.setText(detail.getString("AddStandard"));
								tv5.setText(detail.getString("FDays"));
								tv6.setText(detail.getString("FBasePrice"));
								tv7.setText(detail.getString("Appreciation"));
								productLogo = detail.getString("ProductLogo");
								productName = detail.getString("ProductName");
								supplierName = detail.getString("SupplierName");
								agreementUrl = result1.getString("motorScoreAgreementUrl");
								fBasePrice = detail.getString("FBasePrice");
								ProductDescUrl = detail.getString("ProductDescUrl");
								// Settings are applied before loadUrl so the description page
								// loads with JavaScript and DOM storage already on.
								initWeb(webview_wdzz);
								webview_wdzz.loadUrl(ProductDescUrl);
								break;

							default:
								Tools.showToast(json.getString("result"),
										activity);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A decrypt or parse failure also shows the busy toast, so the user
							// sees the same message as for a network failure.
							Tools.showToast("服务器繁忙", activity);
						}
						// Placed after the try, so loading is dismissed on every reply, whether it
						// parsed or not.
						dismissLoading();

						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Tools.showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});

	}
	/**
	 * Configures the given WebView for the description page: zoom allowed without on-screen
	 * controls, page fitted to the screen width, and DOM storage and JavaScript turned on.
	 */
	private void initWeb(WebView webview1) {
		webview1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview1.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview1.getSettings().setSupportZoom(true);//支持缩放
		webview1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		webview1.getSettings().setDomStorageEnabled(true);
		webview1.getSettings().setAppCacheEnabled(true);// 缓存
		webview1.getSettings().setBuiltInZoomControls(false);// 不显示缩放按钮
		webview1.getSettings().setDisplayZoomControls(false);// 不显示缩放按钮
		webview1.getSettings().setUseWideViewPort(true);
		webview1.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview1.getSettings().setLoadWithOverviewMode(true);
		// 上面两个属性是让图片大小和整个手机屏幕都适应
		webview1.getSettings().setDomStorageEnabled(true);
		webview1.getSettings().setJavaScriptEnabled(true);
	}
	
}
