/*
 * Shows a list of partner levels, each row with a background image, logo, title and join fee, and
 * opens LevelIntroduct for the row that is tapped. HY_init picks the data source: a JSON list
 * passed in the intent when "from" is 1, otherwise an encrypted POST to GetPartnerClassList. Both
 * paths fill dateList and then call addItem to build the rows. The three fixed rows (rel_tong,
 * rel_yin, rel_jin) do not carry their own data; they find the loaded row whose title matches
 * theirs and click it, so they only act once dateList has been shown.
 */
package com.alvatix.youli.cooperate;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.mine.bean.CooperateLevelBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MyActivityManager;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 合伙人等级选择
 */
public class CooperateLevel extends HY_BaseEasyActivity{
	
	@ViewInject(R.id.lay_item)
	LinearLayout lay_item;
	@ViewInject(R.id.rel_tong)
	RelativeLayout rel_tong;
	@ViewInject(R.id.rel_yin)
	RelativeLayout rel_yin;
	@ViewInject(R.id.rel_jin)
	RelativeLayout rel_jin;
	
	/**
	 * from is copied from the intent in HY_init and forwarded to LevelIntroduct; dateList is
	 * replaced wholesale on each load and is read by index inside the row click handlers.
	 */
	int from=0,level=0;
	List<CooperateLevelBean> dateList=new ArrayList<CooperateLevelBean>();
	
	
	/**
	 * Sets the inherited activity reference and the layout resource the base class works with.
	 */
	public CooperateLevel(){
		activity=this;
		HY_R_layout_id=R.layout.activity_cooperate_level;
	}
    @Override
	public void HY_initWidgetAction() {
	}
    @Override
	public void HY_initLayoutParams() {
	}
	@Override
	protected void HY_init() {
		MyActivityManager.getInstance().addActivity(activity);
		from = getIntent().getIntExtra("from",0);
		level = getIntent().getIntExtra("level", 1);
		if(from==1){
			try {
				Gson gson = new Gson();
				// An anonymous TypeToken keeps the generic element type, so Gson builds
				// CooperateLevelBean objects rather than maps.
				Type type = new TypeToken<ArrayList<CooperateLevelBean>>(){}.getType();
				dateList = gson.fromJson(getIntent().getStringExtra("list"), type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			addItem();
		}else{
			GetPartnerClassList();
		}

	}
	
	
	/**
	 * 显示列表
	 */
	void addItem(){
		// Clearing first lets addItem run again after a reload without duplicating rows.
		lay_item.removeAllViews();
		for(int i=0;i<dateList.size();i++){
			View view=LayoutInflater.from(activity).inflate(R.layout.cooperate_level, null);
			// The row's position is stored as its tag; the click handler reads it back to pick the
			// matching bean from dateList.
			view.setTag(Integer.valueOf(i));
			ImageView iv_back=(ImageView) view.findViewById(R.id.iv_back);
			Tools.ImageLoaderShow(activity, dateList.get(i).getPartnerbackground(), iv_back);
			ImageView iv_level=(ImageView) view.findViewById(R.id.iv_level);
			Tools.ImageLoaderShow(activity, dateList.get(i).getPartnerlogo(), iv_level);
			TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
			// The displayed title has one phrase swapped for another; openLevel compares against
			// this displayed text, not the raw class name.
			tv_title.setText(dateList.get(i).getPartnerclassname().replace("合伙人", "城市达人"));
			TextView tv_tong=(TextView) view.findViewById(R.id.tv_tong);
			tv_tong.setText(dateList.get(i).getJoinfee());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index=Integer.valueOf(view.getTag().toString());
					Intent intent=new Intent(activity,LevelIntroduct.class);
					intent.putExtra("title", dateList.get(index).getPartnerclassname().replace("合伙人", "城市达人"));
					intent.putExtra("fee", dateList.get(index).getJoinfee());
					intent.putExtra("partnerclassid", dateList.get(index).getPartnerclassid());
					intent.putExtra("from",from);
					// Besides the level's own fields, the applicant's form values received by this
					// activity (invitation code, name, phone, region ids, address, images and
					// upload flags) are passed on unchanged.
					intent.putExtra("invitationcode",getIntent().getStringExtra("invitationcode"));
					intent.putExtra("invitationcode",getIntent().getStringExtra("invitationcode"));
					intent.putExtra("name",getIntent().getStringExtra("name"));
					intent.putExtra("phone",getIntent().getStringExtra("phone"));
					intent.putExtra("provinceid",getIntent().getStringExtra("provinceid"));
					intent.putExtra("cItyid",getIntent().getStringExtra("cItyid"));
					intent.putExtra("regionid",getIntent().getStringExtra("regionid"));
					intent.putExtra("address",getIntent().getStringExtra("address"));
					intent.putExtra("img",getIntent().getStringExtra("img"));
					intent.putExtra("img2",getIntent().getStringExtra("img2"));
					intent.putExtra("isuploadimg",getIntent().getStringExtra("isuploadimg"));
					intent.putExtra("isuploadimg2",getIntent().getStringExtra("isuploadimg2"));
					intent.putExtra("note", dateList.get(index).getPartnernote());
					intent.putExtra("des",dateList.get(index).getPartnerdesc());
					startActivity(intent);
				}
						
			});
			lay_item.addView(view);
		}
	}
	/**
	 * 获取等级列表
	 */
	private void GetPartnerClassList(){
		showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
    	// The login token is the stored "userid", or "-1" when none is saved; the whole map is
    	// encrypted into a single "content" parameter.
    	map.put("logintoken",MySharedPreference.get("userid", "-1", activity));
        String content = AESUtil.Ase(map);
        params.add("content", content);
        System.out.println("---GetPartnerClassList----http://203.0.113.32:8401/ApiV2/Interface/GetPartnerClassList?");
        client.post(AppConfig.URL + "GetPartnerClassList?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            	try {
            		// The response body is encrypted too and must decrypt to JSON with an int
            		// "status" and a "result" field.
            		String result = AESUtil.decrypt(arg2);
					JSONObject json=new JSONObject(result);
					System.out.println(">>"+result);
					int status=json.getInt("status");
					switch (status) {
					// Status 0 means "result" holds the level array; any other status means
					// "result" is a message to show the user.
					case 0:
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<CooperateLevelBean>>(){}.getType();
						dateList = gson.fromJson(json.getString("result"), type);
						addItem();
						break;
					default:
						showToast(json.getString("result"), activity);
						break;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// Decryption, JSON and parse errors all end here, after which the loading
					// indicator is still dismissed below.
					showToast("服务器繁忙", activity);
				}
            	dismissLoading();
            }
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            	showToast("服务器繁忙", activity);
            	dismissLoading();
            }
        });
	}
	/**
	 * 点击事件
	 * @param view
	 */
	@OnClick(R.id.rel_tong)
	void tong(View view){
		// The intent is never started; it only carries the title that openLevel looks up.
		Intent intent=new Intent(activity,LevelIntroduct.class);
		intent.putExtra("title","铜牌城市达人");
		intent.putExtra("type", 1);
		openLevel(intent.getStringExtra("title"));
	}
	@OnClick(R.id.rel_yin)
	void yin(View view){
		Intent intent=new Intent(activity,LevelIntroduct.class);
		intent.putExtra("title","银牌城市达人");
		intent.putExtra("type", 2);
		openLevel(intent.getStringExtra("title"));
	}
	@OnClick(R.id.rel_jin)
	void jin(View view){
		Intent intent=new Intent(activity,LevelIntroduct.class);
		intent.putExtra("title","金牌城市达人");
		intent.putExtra("type", 3);
		openLevel(intent.getStringExtra("title"));
	}
	/** A fixed row opens the loaded level of its title (with its fee, description and notes). */
	void openLevel(String title){
		// Each row whose title text equals the given title is clicked, which sends its own level
		// data. If no row matches, for example because the list has not loaded yet, nothing
		// happens.
		for(int i=0;i<lay_item.getChildCount();i++){
			if(((TextView) lay_item.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(title))
				lay_item.getChildAt(i).performClick();
		}
	}
	@Override
	protected void HY_activity_refresh(
			Map<String, String> paramsAsUrlPrams) {
	}
	@Override
	protected void HY_activity_return(
			Map<String, String> paramsAsUrlPrams) {
	}
}
