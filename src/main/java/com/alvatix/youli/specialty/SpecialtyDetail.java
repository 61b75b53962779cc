/*
 * Shows one shop product and lets a signed-in user pick a size and/or color, then add it to the
 * cart or buy it directly. HY_init calls GetMallProductDetail, which fills the page, the tag lists
 * and classestype from one encrypted response. The buy and cart buttons open a popup through
 * initPopw. Tag selections there go through the Handler to GetMallProductPriceDetail, which sets
 * the price entry id, stock and price for the chosen combination. The popup's confirm button sends
 * the quantity num with that id to AddUserMallProudctCart or to DirectPurchaseActivity. These
 * steps share the selection fields, and every request resets them first, so a request still in
 * flight leaves the popup unable to confirm.
 */
package com.alvatix.youli.specialty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.login.LoginActivity;
import com.alvatix.youli.shop.AllProductComment;
import com.alvatix.youli.shop.DirectPurchaseActivity;
import com.alvatix.youli.shop.ShoppingCart;
import com.alvatix.youli.shop.bean.ColorListBean;
import com.alvatix.youli.shop.bean.ModelnumberListBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MyPagerGalleryView;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialtyDetail extends HY_BaseEasyActivity{
	
	/**
	 * Image carousel started with the product's image URLs, switching every 3000 ms and drawing
	 * its dot indicators into ll_overlayout.
	 */
	@ViewInject(R.id.gallery)
	 MyPagerGalleryView gallery;
	
	@ViewInject(R.id.rating)
	RatingBar rating;
	
	@ViewInject(R.id.tv_rating)
	TextView tv_rating;
	
	@ViewInject(R.id.tv_commentcount)
	TextView tv_commentcount;
	
	
	@ViewInject(R.id.tv_num)
	TextView tv_num;
	
	@ViewInject(R.id.tv_fee1)
	TextView tv_fee1;
	
	@ViewInject(R.id.tv_fee2)
	TextView tv_fee2;
	
	/**
	 * Shown when the product's isgenuinearticle flag is "1", otherwise made INVISIBLE so it still
	 * takes up its space.
	 */
	@ViewInject(R.id.lay_isgenuinearticle)
	LinearLayout lay_isgenuinearticle;
	
	@ViewInject(R.id.ll_overlayout)
	LinearLayout ll_overlayout;
	
	@ViewInject(R.id.tv_city)
	TextView tv_city;
	
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	
	@ViewInject(R.id.webview)
	WebView webview;
	
	@ViewInject(R.id.ll_back)
	LinearLayout llback;

	List<String> TagsList=new ArrayList<>();
	
	/**
	 * Views inside the spec popup; they are only assigned when initPopw inflates it, and later
	 * price lookups write into them.
	 */
	TextView tv_price,tv_size,tv_num2;
	
	PopupWindow popw;
	
	/**
	 * Product id from the launching intent's "id" extra; it is sent to the price lookup and passed
	 * on to the comment and purchase screens.
	 */
	String productid="";
	
	ImageView iv_logo;
	
	/**
	 * Starts as the product's main logo; a successful price lookup replaces it with the logo of
	 * the chosen spec, which is then passed to the purchase screen.
	 */
	String productlogo="";
	
	String productprice="";
	
	
	LayoutInflater mInflater;
	
	TagFlowLayout flowlayout1,flowlayout2;
	
	/**
	 * Server value that decides which tag groups the popup shows and which selections must be made
	 * before a price lookup is sent.
	 */
	String classestype="";
	
	/**
	 * Filled from the detail response; a tag's position in its TagFlowLayout is its index in the
	 * matching list.
	 */
	List<ColorListBean> colorList=new ArrayList<>();
	List<ModelnumberListBean> modelnumberList=new ArrayList<>();
	
	/**
	 * "0" means nothing is chosen; both ids are always sent to the price lookup, so a product with
	 * no variants is looked up with "0"/"0".
	 */
	String modelid="";
	String colorid="";
	
	/**
	 * Stock of the chosen spec; it caps num in the popup.
	 */
	int stockcount=0;
	
	/**
	 * Price entry id of the chosen spec. An empty value means no valid spec is chosen; the cart
	 * and purchase calls send it as the item to buy.
	 */
	String productproceid="";
	
	/**
	 * True only after a price lookup for the current selection has returned status 0; the popup
	 * buttons refuse to act while it is false.
	 */
	boolean isHsa=false;
	
	
	/**
	 * Base price shown on the page, in tv_fee1.
	 */
	String productprice2="";
	

	/**
	 * Delivery fee from the detail response, passed unchanged to DirectPurchaseActivity.
	 */
	String deliveryprice="";
	
	/**
	 * Quantity chosen in the popup; initPopw resets it to 1 and the buttons keep it between 1 and
	 * stockcount.
	 */
	int num=1;
	
	/**
	 * Display names of the chosen color and model; they build tv_size and the "size" extra for the
	 * purchase screen.
	 */
	String colorName="";
	String modelName="";
	
	
	
	
	
	
	/**
	 * Stores this instance and the layout resource in inherited fields before the activity is
	 * created.
	 */
	public SpecialtyDetail() {
		activity=this;
		HY_R_layout_id = R.layout.activity_specialty_detail;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	
	
	
	
	
	
	
	
	

	@Override
	public void HY_initLayoutParams() {
	}
	

	/**
	 * Reads the product id, sets up the description WebView, starts the detail request and links
	 * the comment area to the full comment list.
	 */
	@Override
	protected void HY_init() {
		
		mInflater = LayoutInflater.from(activity);
		
		productid=getIntent().getStringExtra("id");
		
		// JavaScript is turned on and a single-column layout is used, so the description page
		// wraps to the screen width.
		WebSettings settings = webview.getSettings();  
		settings.setJavaScriptEnabled(true);//设置能够解析Javascript  
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		webview.setWebViewClient(new WebViewClient(){
			
			// Every link followed inside the description is loaded in this same WebView instead of
			// being handed to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				view.loadUrl(url);
			    return true;
			}
			
			// On any certificate error the load is cancelled, so such a page stays blank.
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
			@Override 
			public void onPageStarted(WebView view, String url, 
					Bitmap favicon) { 
				super.onPageStarted(view, url, favicon); 
				System.out.println(">>>url>>"+url);
			} 
			
			@Override 
			public void onPageFinished(WebView view, String url) { 
				super.onPageFinished(view, url); 

			} 
			
		});

		
	
		// Runs asynchronously; the views filled here are empty until the response arrives.
		GetMallProductDetail();
		
		
		
		
		// Opens the list of all comments for the same product id.
		findViewById(R.id.lay_comment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, AllProductComment.class);
				intent.putExtra("id", productid);
				startActivity(intent);
			}
		});
		
		
		
		
	}
	
	
	

	/**
	 * Posts the product and special ids and fills the page from the reply. The reply's "result" is
	 * an array of Key/Value pairs: "modelnumberList", "colorList" and "productDetail".
	 */
	private void GetMallProductDetail(){
		showLoading();
		
		
		
		AsyncHttpClient client = new AsyncHttpClient();  
		RequestParams params = new RequestParams();
		HashMap<String, Object>map=new HashMap<>();
		
		
		
		
		map.put("productid",getIntent().getStringExtra("id"));
		map.put("specialId",getIntent().getStringExtra("specialId"));
		// The detail request is sent without a login token.
		map.put("logintoken", "");
		
		// The whole parameter map is encrypted into the single "content" field; the reply is
		// decrypted the same way in onSuccess.
		String content=AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
	    params.add("terminalType", "2");
  
	    
	    System.out.println("---GetMallProductDetail----http://203.0.113.10:8401/ApiV2/Interface/GetMallProductDetail?"+params);
	  
	    client.post(AppConfig.URL + "GetMallProductDetail", params,new AsyncHttpResponseHandler() {  

	        @Override  
	        public void onSuccess(int statusCode, Header[] headers,  
	                byte[] responseBody) {  
	            try {
					// Any parse or decrypt failure jumps to the catch, leaves the fields filled so
					// far in place, and still reaches dismissLoading.
					String result=AESUtil.decrypt(responseBody);
					JSONObject json=new JSONObject(result);
					System.out.println(">>"+result);
					int status=json.getInt("status");
					
					switch (status) {
					case 0:
						JSONObject jsonObject;
						
						Gson gson=new Gson();
						
						JSONArray jsonArray=json.getJSONArray("result");
						
						// Entries are matched by their "Key", so their order only matters for the
						// early exit below.
						for(int i=0;i<jsonArray.length();i++){
							
							jsonObject=jsonArray.getJSONObject(i);
							
							if(jsonObject.getString("Key").equals("modelnumberList")){
								Type type=new TypeToken<ArrayList<ModelnumberListBean>>(){}.getType();
								modelnumberList=gson.fromJson(jsonObject.getString("Value"), type);
							}
							if(jsonObject.getString("Key").equals("colorList")){
								Type type=new TypeToken<ArrayList<ColorListBean>>(){}.getType();
								colorList=gson.fromJson(jsonObject.getString("Value"), type);
							}
							
							
							
							if(jsonObject.getString("Key").equals("productDetail")){
								
								JSONObject productDetail=jsonObject.getJSONObject("Value");
								
								// Collects the image URLs into an array for the carousel; an empty
								// array gives an empty carousel.
								JSONArray jsonArray2=productDetail.getJSONArray("imagearray");
								
								String[]pictures=new String[jsonArray2.length()];
								
								for(int k=0;k<jsonArray2.length();k++){
									pictures[k]=jsonArray2.getString(k);
								}
								
								gallery.start(activity, pictures, null, 3000, ll_overlayout, R.drawable.dot_focused, R.drawable.dot_normal);
								
								
								deliveryprice=productDetail.getString("deliveryprice");

								tv_name.setText(productDetail.getString("productname"));
								
								// Stock and delivery fee share one line, for example "库存：12
								// 快递：￥8".
								tv_num.setText("库存："+productDetail.getString("stockcount")+"       快递：￥"+productDetail.getString("deliveryprice"));
								
								productprice2=productDetail.getString("productprice");

								tv_fee1.setText("￥"+productprice2);

								tv_fee2.setText("");
								
								productlogo=productDetail.getString("productlogo");
								
								productprice=productDetail.getString("productprice");
								
								
								if(productDetail.getString("isgenuinearticle").equals("1")){//是否正品 是1 否0
									
									lay_isgenuinearticle.setVisibility(View.VISIBLE);
									
								}else{
									lay_isgenuinearticle.setVisibility(View.INVISIBLE);
								}
								
								tv_city.setText(productDetail.getString("Producer"));
								
								// The grade string is parsed as a float for the bar; a non-numeric
								// grade throws and skips every later field of this entry.
								rating.setRating(Float.valueOf(productDetail.getString("productgrade")));
								
								tv_rating.setText(productDetail.getString("productgrade"));
								
								tv_commentcount.setText(productDetail.getString("commentcount")+"人评价");
								
								productprice=productDetail.getString("productprice");
								
								webview.loadUrl(productDetail.getString("productdescurl"));
								
								classestype=productDetail.getString("classestype");//商品分类 0无 1尺码 2颜色 3颜色尺码
								
								// A product without variants needs no tag choice, so both ids are
								// fixed at "0". When logged in, its price is fetched at once and
								// the loop goes on; when not, the loop ends here, and any entries
								// after productDetail are not read.
								if(classestype.equals("0")){
									colorid="0";
									modelid="0";
									if(!MySharedPreference.get("userid","-1", activity).equals("-1")){
										GetMallProductPriceDetail();
										continue;
									}
									break;
								}
								
								
								
								
							}
						}
			
					break;
					default:
						// A non-zero status carries the server's message in "result", which is
						// shown as is.
						Tools.showToast(json.getString("result"), getApplicationContext());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on success and after a caught exception alike, so the loading indicator is
				// always closed.
				dismissLoading();
	        }  

	        @Override  
	        public void onFailure(int statusCode, Header[] headers,  
	                byte[] responseBody, Throwable error) {  
	        	// Network or HTTP failure shows a generic busy message.
	        	Tools.showToast("服务器繁忙", getApplicationContext());
	        	dismissLoading();
	        } 
	        
	    });  
		
	}
	
	
	

	/**
	 * Adds num units of the chosen price entry to the user's cart. On success it clears the spec
	 * id and opens the cart screen.
	 */
	private void AddUserMallProudctCart(){
		showLoading();
		
		
		
		AsyncHttpClient client = new AsyncHttpClient();  
		RequestParams params = new RequestParams();
		HashMap<String, Object>map=new HashMap<>();
		
		
		
		
		
		// The stored user id is sent as the login token; callers have already checked that it is
		// not "-1".
		map.put("logintoken",MySharedPreference.get("userid","-1", activity));
		map.put("priceid",productproceid);
		map.put("bookcount",num+"");
		
		
		
	
		
		String content=AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
	    params.add("terminalType", "2");
  
	    
	    System.out.println("---AddUserMallProudctCart----http://203.0.113.10:8401/ApiV2/Interface/AddUserMallProudctCart?"+params);
	  
	    client.post(AppConfig.URL + "AddUserMallProudctCart", params,new AsyncHttpResponseHandler() {  

	        @Override  
	        public void onSuccess(int statusCode, Header[] headers,  
	                byte[] responseBody) {  
	            try {
					String result=AESUtil.decrypt(responseBody);
					JSONObject json=new JSONObject(result);
					System.out.println(">>"+result);
					int status=json.getInt("status");
					
					switch (status) {
					
					case 0:
											
							// Clearing the id means a second confirm needs a new price lookup.
							productproceid="";
							Tools.showToast("添加成功", getApplicationContext());
							
							Intent intent=new Intent(activity, ShoppingCart.class);
							startActivity(intent);
												
					break;
					default:
						Tools.showToast(json.getString("result"), getApplicationContext());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissLoading();
	        }  

	        @Override  
	        public void onFailure(int statusCode, Header[] headers,  
	                byte[] responseBody, Throwable error) {  
	        	Tools.showToast("服务器繁忙", getApplicationContext());
	        	dismissLoading();
	        } 
	        
	    });  
		
	}
	
	
	
	
	
	/**
	 * Fetches price, stock and logo for the current colorid/modelid pair and updates the popup.
	 */
	private void GetMallProductPriceDetail(){
		// Resetting before the request means the popup cannot confirm until this reply succeeds.
		isHsa=false;
		productproceid="";
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();  
		RequestParams params = new RequestParams();
		HashMap<String, Object>map=new HashMap<>();
		
		
		
		
		
		map.put("logintoken",MySharedPreference.get("userid","-1", activity));
		
		
		map.put("colorid",colorid);
		map.put("modelid",modelid);
		map.put("productid",productid);
		
		
		
		
		
		String content=AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
	    params.add("terminalType", "2");
  
	    
	    System.out.println("---GetMallProductPriceDetail----http://203.0.113.10:8401/ApiV2/Interface/GetMallProductPriceDetail?"+params);
	  
	    client.post(AppConfig.URL + "GetMallProductPriceDetail", params,new AsyncHttpResponseHandler() {  

	        @Override  
	        public void onSuccess(int statusCode, Header[] headers,  
	                byte[] responseBody) {  
	            try {
					String result=AESUtil.decrypt(responseBody);
					JSONObject json=new JSONObject(result);
					System.out.println(">>"+result);
					int status=json.getInt("status");
					
					switch (status) {
					
					
					case 0:
										// Only the first element of "result" is used; an empty
										// array throws, and isHsa then stays true with the old
										// stock and id.
										isHsa=true;										
					JSONArray jsonArray=json.getJSONArray("result");
							
							// For example, stockcount "5" lets num go up to 5.
							stockcount=Integer.valueOf(jsonArray.getJSONObject(0).getString("stockcount"));
							
							productproceid=jsonArray.getJSONObject(0).getString("productproceid");
							
							productlogo=jsonArray.getJSONObject(0).getString("productlogo");
							Tools.ImageLoaderShow(activity, jsonArray.getJSONObject(0).getString("productlogo"),iv_logo);
							tv_price.setText("￥"+jsonArray.getJSONObject(0).getString("theprice"));
							
						
					break;
					default:
						// A combination the server rejects falls back to the base logo and price
						// and asks the user to choose again.
						Tools.ImageLoaderShow(activity, productlogo,iv_logo);
						Tools.showToast(json.getString("result"), getApplicationContext());
						tv_price.setText("￥"+productprice);
						tv_size.setText("请选择规格");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissLoading();
	        }  

	        @Override  
	        public void onFailure(int statusCode, Header[] headers,  
	                byte[] responseBody, Throwable error) {  
	        	Tools.showToast("服务器繁忙", getApplicationContext());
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
	
	
	/**
	 * tv1 adds to the cart (action 1); tv2 and lay_size buy directly (action 2). All three send a
	 * signed-out user to LoginActivity instead.
	 */
	@OnClick({R.id.tv1,R.id.tv2,R.id.lay_size})
	void OnClick(View view){
		switch (view.getId()) {
		case R.id.tv1:
			if(MySharedPreference.get("userid","-1", activity).equals("-1")){
				Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				break;
			}
			 // The price request is started before initPopw, which resets isHsa and the id. The
			 // reply is handled on the main thread only after this click returns, so it lands in
			 // the popup's views and its values win.
			 if(classestype.equals("0")){//0无 1尺码 2颜色 3颜色尺码 
				 colorid="0";
				 modelid="0";
				 GetMallProductPriceDetail();
			 }
			initPopw(view, 1);
			break;
		case R.id.tv2:
			if(MySharedPreference.get("userid","-1", activity).equals("-1")){
				Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				break;
			}
			if(classestype.equals("0")){//0无 1尺码 2颜色 3颜色尺码 
				colorid="0";
				modelid="0";
				GetMallProductPriceDetail();
			}
			
			initPopw(view, 2);
			break;
		case R.id.lay_size:
			if(MySharedPreference.get("userid","-1", activity).equals("-1")){
				Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				break;
			}
			if(classestype.equals("0")){//0无 1尺码 2颜色 3颜色尺码 
				colorid="0";
				modelid="0";
				GetMallProductPriceDetail();
			}
			
			initPopw(view, 2);
			
			
			break;

		default:
			break;
		}
	}

	
	
	/**
	 * Builds and shows the spec popup for one action (1 = cart, 2 = direct purchase). It resets
	 * every selection field each time, so a popup never inherits an earlier choice.
	 */
	void initPopw(View parent,int action){
		
		num=1;
		
		modelid="0";
		colorid="0";
		colorName="";
		modelName="";
		productproceid="";
		isHsa=false;
		
		if(classestype.equals("2")){
			modelid="0";
		}
		if(classestype.equals("1")){
			colorid="0";
		}
		
		
		// Copied to a final local so the confirm listener can tell which action opened the popup.
		final int a=action;
		
		final View view = LayoutInflater.from(activity).inflate(R.layout.popw_detail_size, null);
		
		view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popw.dismiss();
			}
		});
		
		
		iv_logo=(ImageView)view.findViewById(R.id.iv_logo);
		Tools.ImageLoaderShow(activity, productlogo,iv_logo);
		
		tv_num2=(TextView)view.findViewById(R.id.tv_num);
		
		tv_price=(TextView)view.findViewById(R.id.tv_price);
		tv_price.setText("￥"+productprice);
		
		tv_size=(TextView)view.findViewById(R.id.tv_size);
		
		
		
		
		
		// Confirm checks, in order: a successful lookup, a chosen price entry, and enough stock.
		view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isHsa){
					showToast("没有当前规格的产品", activity);
					return;
				}
				if(productproceid.equals("")){
					showToast("请选择颜色规格", activity);
					return;
				}
				if(num>stockcount){
					showToast("库存不足", activity);
					return;
				}
				
				// For example, a popup opened from tv1 with num 2 sends bookcount "2" to the cart
				// request.
				if(a==1){
					AddUserMallProudctCart();
				}
				if(a==2){
					
					
					Intent intent=new Intent(activity, DirectPurchaseActivity.class);
					intent.putExtra("deliveryprice",deliveryprice);
					intent.putExtra("size",colorName+modelName);
					intent.putExtra("logo",productlogo);
					intent.putExtra("id", productid);
					intent.putExtra("num",num+"");
					intent.putExtra("productproceid",productproceid);
					intent.putExtra("name", tv_name.getText().toString());
					intent.putExtra("fee",tv_price.getText().toString());
					// Request code 11 identifies the purchase screen's result; the id is then
					// cleared so the same choice is not sent twice.
					startActivityForResult(intent, 11);
					
					productproceid="";
					
					
					
				}
				
				
				popw.dismiss();
				
				
				
				
				
			}
		});
		
		
		// Increase stops exactly at stockcount; with stock 3, num goes 1, 2, 3 and the next tap
		// shows the low-stock message.
		view.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isHsa){
					showToast("没有当前规格的产品", activity);
					return;
				}
				if(num==stockcount){
					showToast("库存不足", activity);
					return;
				}
				num++;
				tv_num2.setText(num+"");
			}
		});
		
		// Decrease never goes below 1.
		view.findViewById(R.id.tv_readuce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isHsa){
					showToast("没有当前规格的产品", activity);
					return;
				}
				if(num==1){
					return;
				}
				num--;
				tv_num2.setText(num+"");
			}
		});
		
		
		
		
		RelativeLayout rel=(RelativeLayout)view.findViewById(R.id.rel);
		ViewGroup.LayoutParams params=rel.getLayoutParams();
		// Panel height is half the screen plus 45 converted by Tools.dip2px; on a 1920-pixel
		// screen that is 960 plus that value.
		params.height=Tools.getScreenHeight(activity)/2+Tools.dip2px(activity, 45);
		rel.setLayoutParams(params);
		
		
		// The model (size) group shows for classestype 1 or 3; the color group below shows for 2
		// or 3.
		LinearLayout lay1=(LinearLayout)view.findViewById(R.id.lay1);
		lay1.setVisibility(View.GONE);
		if(classestype.equals("1")||classestype.equals("3")){
			lay1.setVisibility(View.VISIBLE);
		}
		
		
		LinearLayout lay2=(LinearLayout)view.findViewById(R.id.lay2);
		lay2.setVisibility(View.GONE);
		if(classestype.equals("2")||classestype.equals("3")){
			lay2.setVisibility(View.VISIBLE);
		}
	
	

		flowlayout1=(TagFlowLayout)view.findViewById(R.id.flowlayout1);
		
		// Each model becomes a text tag inflated from tag_tv, labelled with its name.
		flowlayout1.setAdapter(new TagAdapter<ModelnumberListBean>(modelnumberList)  
        {  
            @Override  
            public View getView(FlowLayout parent, int position,ModelnumberListBean s)  
            {  
                TextView tv = (TextView) mInflater.inflate(R.layout.tag_tv,  
                		flowlayout1, false);
                tv.setText(s.getModelnumbername());  
                return tv;  
            }  
        });  
		
		flowlayout1.setOnSelectListener(new TagFlowLayout.OnSelectListener()  
        {  
            @Override  
            public void onSelected(Set<Integer> selectPosSet)  
            {
            	// If several tags are selected, the last one iterated sets the id and name.
            	for (Integer it : selectPosSet)  
            	{  
            		modelid=modelnumberList.get(it).getModelnumberid();
            		modelName=modelnumberList.get(it).getModelnumbername();
                }
            	
            	// Deselecting every tag clears this dimension, the spec id and the shown price.
            	if(selectPosSet.size()==0){
            		productproceid="";
            		modelid="0";
            		modelName="";
            		Tools.ImageLoaderShow(activity, productlogo,iv_logo);
            		tv_price.setText("￥");
            		tv_size.setText("请选择规格");
            	}
            	
            	// A lookup is queued only when every dimension this product needs has a choice.
            	// With classestype 3, picking a model before a color sends nothing; picking the
            	// color then sends it.
            	if(classestype.equals("1")&&!modelid.equals("0")&&!modelid.equals("")){
            		handler.sendEmptyMessage(0);
            	}else if(classestype.equals("3")&&!colorid.equals("0")&&!colorid.equals("")&&!modelid.equals("0")&&!modelid.equals("")){
            		handler.sendEmptyMessage(0);
            	}
            	
            	
            	
            }  
        });  
		
				
		
		flowlayout2=(TagFlowLayout)view.findViewById(R.id.flowlayout2);
		
		flowlayout2.setAdapter(new TagAdapter<ColorListBean>(colorList)  
        {  
            @Override  
            public View getView(FlowLayout parent, int position,ColorListBean s)  
            {  
                TextView tv = (TextView) mInflater.inflate(R.layout.tag_tv,  
                		flowlayout2, false);  
                tv.setText(s.getColorname());  
                return tv;  
            }  
        });  
		
		
		
		flowlayout2.setOnSelectListener(new TagFlowLayout.OnSelectListener()  
        {  
            @Override  
            public void onSelected(Set<Integer> selectPosSet)  
            {
            	// Same handling as the model tags, applied to colorList, colorid and colorName.
            	for (Integer it : selectPosSet)  
                {  
            		colorid=colorList.get(it).getColorid();
            		colorName=colorList.get(it).getColorname();
                }
            	
            	if(selectPosSet.size()==0){
            		productproceid="";
            		colorid="0";
            		colorName="";
            		Tools.ImageLoaderShow(activity, productlogo,iv_logo);
            		tv_price.setText("￥");
            		tv_size.setText("请选择规格");
            	}
            	
            	// With classestype 2 a chosen color alone starts the lookup; with 3 a model is
            	// needed as well.
            	if(classestype.equals("2")&&!colorid.equals("0")&&!colorid.equals("")){
            		handler.sendEmptyMessage(0);
            	}else if(classestype.equals("3")&&!colorid.equals("0")&&!colorid.equals("")&&!modelid.equals("0")&&!modelid.equals("")){
            		handler.sendEmptyMessage(0);
            	}
            	
            	
            }  
        });  
		
		
		// The popup fills the screen and is anchored at the bottom; the background drawable and
		// focusability let it receive key and outside-touch events.
		popw = new PopupWindow(view,Tools.getScreenWidth(activity),Tools.getScreenHeight(activity));
		popw.setBackgroundDrawable(new BitmapDrawable());
		popw.setFocusable(true);
		popw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	

	
	/**
	 * Created on the main thread, so tag callbacks reach it through the main message queue and it
	 * starts the price lookup there.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The label shows the color alone, the model alone, or both on two lines, for example
			// "Red" and "XL" give "Red\nXL".
			tv_size.setText(colorName);
			if(colorName.equals("")){
				tv_size.setText(modelName);
			}else if(!modelName.equals("")){
				tv_size.setText(colorName+"\n"+modelName);
			}
			
			GetMallProductPriceDetail();
			
		};
	};
	
	
}
