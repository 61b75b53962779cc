/*
 * Builds the "more" page and wires each row to an action: a version check, clearing the cache
 * after a confirm dialog, calling the service phone, opening WebViewActivity with a title and URL,
 * and opening SuggestActivity. The version row runs InspectVersion, which posts the AES-packed
 * current version to AppConfig.URL. On status 0 it offers a dialog that opens a download page in
 * the browser. showLoading and dismissLoading share the totalDialog counter, so every showLoading
 * must be paired with one dismissLoading, and both response callbacks do this.
 */
package com.alvatix.youli.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.dialoglib.MyDialog;
import com.alvatix.dialoglib.MyDialogOnClick;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.MyApplication;
import com.alvatix.youli.R;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 更多
 */
public class MoreFragment extends Fragment { 
	/**
	 * Created in onCreateView, so showLoading and dismissLoading must not run before the view
	 * exists.
	 */
	public CircularProgressDialog loadingDialog;
    TextView tv_version;
    /**
     * Number of showLoading calls not yet dismissed; the spinner hides only on the last dismiss.
     * For two requests the counter goes to 2, the first dismiss leaves it at 1 with the spinner
     * showing, and the second hides it and drops the counter to 0.
     */
    int totalDialog = 0;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.activity_more, null);
        loadingDialog = new CircularProgressDialog(getActivity());
        
        
        tv_version = (TextView)view.findViewById(R.id.tv_version);
        // Shows the "版本号" prefix followed by the value from Tools.getVersion; tapping the label
        // starts the version check.
        tv_version.setText("版本号"+Tools.getVersion(getActivity()));
        tv_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InspectVersion();
			}
		});
        
        
        // The cache is cleared only from the dialog's confirm button; cancel does nothing.
        view.findViewById(R.id.lay_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyDialog mydialog = new MyDialog(getActivity(), -1,
						"提示", "您确定要清除所有缓存数据吗？",
						null, "清除", "取消", 18, 16, "#333333", "#666666",
						"#40CDFF", "#666666", new MyDialogOnClick() {
							@Override
							public void sureOnClick(View view) {
								Tools.clearCache(getActivity());
							}
							@Override
							public void cancleOnClick(View view) { }
						});
				mydialog.show();
			}
		});
        
        view.findViewById(R.id.lay_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Takes the phone from the loaded app list when there is one, otherwise calls
				// whatever AppConfig.ServicePhone already holds.
				if(MyApplication.getIntance().getAppList()!=null){
					AppConfig.ServicePhone = MyApplication.getIntance().getAppList().getTelphone();
				}
				Tools.Call(getActivity(), AppConfig.ServicePhone);
			}
		});
        
        view.findViewById(R.id.lay_instructions).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// WebViewActivity is given "title" and "url" extras; before the app list is loaded
				// the url is an empty string, and the two rows below follow the same pattern.
				Intent intent = new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("title", "使用说明");
				if(MyApplication.getIntance().getAppList()!=null){
					intent.putExtra("url", MyApplication.getIntance().getAppList().getInstructions());
				}else{
					intent.putExtra("url", "");
				}
				startActivity(intent);
			}
		});
        
        view.findViewById(R.id.lay_rule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("title", "现金券规则");
				if(MyApplication.getIntance().getAppList()!=null){
					intent.putExtra("url", MyApplication.getIntance().getAppList().getIntegralrule());
				}else{
					intent.putExtra("url", "");
				}
				startActivity(intent);
			}
		});
        
        view.findViewById(R.id.lay_suggest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),SuggestActivity.class);
				startActivity(intent);
			}
		});
        
        view.findViewById(R.id.lay_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("title", "关于我们");
				if(MyApplication.getIntance().getAppList()!=null){
					intent.putExtra("url", MyApplication.getIntance().getAppList().getAboutus());
				}else{
					intent.putExtra("url", "");
				}
				startActivity(intent);
			}
		});
        
      
        
        return view;
	}
    
    
    /**
     * The version goes out twice, inside the encrypted content map and as plain versioncode, with
     * terminalType "2". The reply is decrypted and read as JSON: status 0 raises the update
     * dialog, and any other status shows the server's "result" text in a toast.
     */
    private void InspectVersion(){
    	showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
	    HashMap<String, Object> map = new HashMap<String, Object>();
	    map.put("version", Tools.getVersion(getActivity()));
	    String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(getActivity()));
		params.add("terminalType", "2");
	    System.out.println("---InspectVersion----http://203.0.113.10:8401/ApiV2/Interface/InspectVersion?"+params );
		client.post(AppConfig.URL + "InspectVersion", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Tools.showToast("服务器繁忙",getActivity());
				dismissLoading();
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						// getString throws if "url" is absent, which sends control to the catch,
						// so no dialog appears.
						json.getString("url");
	        	        MyDialog mydialog = new MyDialog(getActivity(), -1, "提示",
	        	                "有新版本，是否更新？", null, "确定", "取消", 18, 16,
	        	                "#333333", "#666666", "#40CDFF", "#666666",
	        	                new MyDialogOnClick() {
	        	                    @Override
	        	                    public void sureOnClick(View view) {
	        	                    	// The confirm button always opens this fixed page,
	        	                    	// whatever the response contains.
	        	                    	Uri uri = Uri.parse("http://zhushou.360.cn/detail/index/soft_id/3677600");
	        	    	                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        	    	                getActivity().startActivity(intent);
	        	                    }
	        	                    
									@Override
									public void cancleOnClick(View arg0) {										
									}
	        	                });
	        	        mydialog.show();
						break;
					default:
						Tools.showToast(json.getString("result"),getActivity());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try/catch so the spinner count is released even when decryption
				// or JSON parsing fails.
				dismissLoading();
			}
		});
    }
    
    
	/**
	 * Increments the counter on every call, but shows and recolors the dialog only if it is not
	 * already visible.
	 */
	public void showLoading() {
		totalDialog++;
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");
		}
	}

	/**
	 * Hides the dialog only when this is the last pending call (counter at 1 or below), then
	 * decrements. An extra call without a matching show drives the counter negative.
	 */
	public void dismissLoading() {
		if(totalDialog<=1){
			if (loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
		totalDialog--;
	}
	
    
}
