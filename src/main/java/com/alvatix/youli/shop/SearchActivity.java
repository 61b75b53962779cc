/*
 * Runs a keyword product search with two-column, paged results and keeps a browsing history of
 * opened products. The search button and pull-down reset page to 1 and call GetMallProductList,
 * which sends the keyword and page and appends the decoded results to dateList. The adapter shares
 * dateList, so it picks up changes on notifyDataSetChanged. Opening a product from a result saves
 * it to historyList, which is persisted as JSON under "history", reloaded in onResume and drawn as
 * clickable rows by addItems.
 */
package com.alvatix.youli.shop;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.shop.bean.MallProductListBean;
import com.alvatix.youli.specialty.SpecialtyDetail;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MySharedPreference;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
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

public class SearchActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {
	ListView listview;
	/**
	 * Holds the same list object as dateList, so dateList.clear and addAll change what it shows.
	 */
	SpecialtyAdapter adapter;
	@ViewInject(R.id.clear)
	LinearLayout clear;
	@ViewInject(R.id.text)
	LinearLayout text;
	@ViewInject(R.id.go_back)
	LinearLayout go_back;
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	@ViewInject(R.id.ed_content)
	EditText ed_content;
	{
		// Instance initializer, so the layout id and activity are set during construction, before
		// any lifecycle callback runs.
		HY_R_layout_id = R.layout.search;
		activity = this;
	}
	@Override
	protected void HY_activity_return(Map<String, String> param) {
	}
	@Override
	protected void HY_init() {
		
		 
		// Clears the history rows, the in-memory list and the stored copy together, storing an
		// empty JSON array rather than removing the key.
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				text.removeAllViews();
				historyList.clear();
				MySharedPreference.save("history", new Gson().toJson(historyList), activity);
			}
		});
		go_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.set).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty keyword only shows a toast and sends no request.
				if(ed_content.getText().toString().equals(""))
					showToast("请输入", activity);
				else {
					// a new search starts from the first page with an empty list
					page=1;
					dateList.clear();
					adapter.notifyDataSetChanged();
					GetMallProductList();
				}
			
			}
		});
		refreahview.setPullDownEnable(true);
		// Pull-up stays off until a response reports hasNext == 1.
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();
		adapter = new SpecialtyAdapter(dateList);
		listview.setAdapter(adapter);
	}
	@Override
	public void HY_initLayoutParams() {
		
	}
	@Override
	public void HY_initWidgetAction() {
		 
	}
	@Override
	protected void HY_activity_refresh(Map<String, String> param) {
		
	}
	/**
	 * Replaced wholesale in onResume; click handlers read this field at click time, so they see
	 * the current list.
	 */
	List<MallProductListBean> historyList = new ArrayList<MallProductListBean>();
	@Override
	public void onResume() {
		super.onResume();
		// The results list stays hidden until a search starts, leaving the history rows on screen.
		refreahview.setVisibility(View.GONE);
		try {
			// The default is the JSON of an empty list, so a first run parses to an empty history
			// instead of null.
			String json=MySharedPreference.get("history", new Gson().toJson(new ArrayList<MallProductListBean>()), activity);
			Type listType = new TypeToken<ArrayList<MallProductListBean>>(){}.getType();  
			historyList=new Gson().fromJson(json, listType);
			addItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	void  addItems(){
		text.removeAllViews();
		for (int i = 0; i < historyList.size(); i++) {
			 
			View v=View.inflate(this, R.layout.history_record, null);
			final TextView type=(TextView) v.findViewById(R.id.type);
			type.setText(historyList.get(i).getProductname());
			// The tag keeps the row's position so the click handler can find its product after the
			// loop ends.
			type.setTag(i);
			type.setOnClickListener(new  OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SpecialtyDetail.class);
					// Opening a product from history does not call saveList, so the history order
					// does not change.
					intent.putExtra("id", historyList.get(Integer.valueOf(type.getTag().toString())).getProductid());
					startActivity(intent);
				}
			});
			text.addView(v);
		}
	}
	/**
	 * Page number sent with each request; it starts at 1 and is rolled back when a load fails.
	 */
	int page=1;
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page=1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		GetMallProductList();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances before the request; a failed or unparsable response moves it back so the same
		// page is asked for again.
		page=page+1;
		GetMallProductList();
	}
	
	List<MallProductListBean> dateList = new ArrayList<MallProductListBean>();
	void GetMallProductList() {
		// Shows the results list, which onResume hid.
		refreahview.setVisibility(View.VISIBLE);
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("seachKey", ed_content.getText().toString());
		map.put("page", page+"");
		
		// Keyword and page are passed through AESUtil.Ase into one "content" field; the response
		// body is decoded with AESUtil.decrypt.
		String content = AESUtil.Ase(map);
		params.add("content", content);// 数据
		params.add("versioncode", Tools.getVersion(this));
		params.add("terminalType", "2");
		System.out.println("---GetMallProductList ----http://203.0.113.10:8401/ApiV2/Interface/GetMallProductList?" + params);
		client.post(AppConfig.URL + "GetMallProductList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String text = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(text);
							System.out.println(">>"+text);
							int status = json.getInt("status");
							switch (status) {
							// Status 0 is success: "result" holds the product array and "hasNext"
							// says whether another page exists.
							case 0:
								int hasNext=json.getInt("hasNext");
								Gson gson = new Gson();
								Type listType = new TypeToken<ArrayList<MallProductListBean>>(){}.getType();  
								ArrayList<MallProductListBean> list=gson.fromJson(json.getString("result"), listType);
								dateList.addAll(list);
								if (hasNext==1)
									refreahview.setPullUpEnable(true);
								else
									refreahview.setPullUpEnable(false);
							adapter.notifyDataSetChanged();
								break;
							// Any other status shows the server's "result" text as a message, and
							// the list stays as it was.
							default:
								Tools.showToast(json.getString("result"),
										getApplicationContext());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A parse error also rolls the page back, but never below 1.
							if (page > 1) page--;
						}
						// Both finish calls run whatever gesture started the request, so neither
						// spinner stays open.
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						dismissLoading();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Tools.showToast("服务器繁忙", getApplicationContext());
						if (page > 1) page--;
						dismissLoading();
						refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}

				});
	}
	 
	/**
	 * Shows two products per row: row n holds items 2n and 2n+1 of the shared list.
	 */
	class SpecialtyAdapter extends     BaseAdapter {
		List<MallProductListBean> list=new ArrayList<MallProductListBean>();
		public SpecialtyAdapter(List<MallProductListBean> list) {
			this.list=list;
		}
		@Override
		public int getCount() {
			// Rounds up so an odd final item gets its own row, e.g. 5 items give 5/2 + 1 = 3 rows.
			int count=list.size() % 2 == 0 ?list.size() / 2:list.size() / 2 + 1;
			return count;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		 
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position,  View convertView,ViewGroup parent) {
			final int index=position*2;
			final int index1=index+1;
			final HoldView holdview;
			// Views are reused: the holder is built once per inflated row and read back from the
			// tag after that.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_specialty, null);
				holdview=new HoldView();
				holdview.iv1=(ImageView)convertView.findViewById(R.id.iv1);
				holdview.iv2=(ImageView)convertView.findViewById(R.id.iv2);
				holdview.lay1=(LinearLayout)convertView.findViewById(R.id.lay1);
				holdview.lay2=(LinearLayout)convertView.findViewById(R.id.lay2);
				holdview.tv_name1=(TextView)convertView.findViewById(R.id.tv_name1);
				holdview.tv_name2=(TextView)convertView.findViewById(R.id.tv_name2);
				holdview.tv_num1=(TextView)convertView.findViewById(R.id.tv_num1);
				holdview.tv_num2=(TextView)convertView.findViewById(R.id.tv_num2);
				
				holdview.tv_pay1=(TextView)convertView.findViewById(R.id.tv_pay1);
				holdview.tv_pay2=(TextView)convertView.findViewById(R.id.tv_pay2);
				
				holdview.tv_price11=(TextView)convertView.findViewById(R.id.tv_price11);
				holdview.tv_price12=(TextView)convertView.findViewById(R.id.tv_price12);
				holdview.tv_price21=(TextView)convertView.findViewById(R.id.tv_price21);
				holdview.tv_price22=(TextView)convertView.findViewById(R.id.tv_price22);
				convertView.setTag(holdview);
			} else {
				holdview=(HoldView) convertView.getTag();
			}
			
			// Square images: half the screen width minus a 5dp gap, e.g. 1080px wide with 5dp =
			// 15px gives (1080 - 15) / 2 = 532px high.
			int ww=(Tools.getScreenWidth(activity)-Tools.dip2px(activity, 5))/2;
			ViewGroup.LayoutParams params=holdview.iv1.getLayoutParams();
			params.height=ww;
			holdview.iv1.setLayoutParams(params);
			// Both images get the same params object taken from iv1, so they always share one
			// height.
			holdview.iv2.setLayoutParams(params);
			// Listeners are set again on every call because a reused row may have shown other
			// items; they capture this row's indices.
			holdview.lay1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the product to history before opening its detail screen.
					saveList(list.get(index));
					Intent intent = new Intent(activity, SpecialtyDetail.class);
					intent.putExtra("id", list.get(index).getProductid());
					startActivity(intent);
				}
			});
			Tools.ImageLoaderShow(activity, list.get(index).getProductlogo(), holdview.iv1);
			
			holdview.tv_name1.setText(list.get(index).getProductname());
			holdview.tv_num1.setText("库存："+list.get(index).getStockcount());
			holdview.tv_pay1.setText(list.get(index).getSalecount()+"人付款");
			holdview.tv_price11.setText("￥"+list.get(index).getProductprice());
			holdview.tv_price12.setText("");
			// Only the last row of an odd-sized list has no second item.
			if (index1<list.size()) {
				holdview.tv_pay2.setText(list.get(index1).getSalecount()+"人付款");
				holdview.tv_num2.setText("库存："+list.get(index1).getStockcount());

				Tools.ImageLoaderShow(activity, list.get(index1).getProductlogo(), holdview.iv2);
				
				holdview.tv_name2.setText(list.get(index1).getProductname());
				holdview.tv_price21.setText("￥"+list.get(index1).getProductprice());
				holdview.tv_price22.setText("");
				holdview.lay2.setVisibility(View.VISIBLE);
				holdview.lay2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveList(list.get(index1));
						Intent intent = new Intent(activity, SpecialtyDetail.class);
						intent.putExtra("id", list.get(index1).getProductid());
						startActivity(intent);
					}
				});
				
			}
			else { 
					// INVISIBLE rather than GONE keeps the first item at half width; the old lay2
					// listener stays but cannot be seen or tapped.
					holdview.lay2.setVisibility(View.INVISIBLE);		
			}
			
			return convertView;
		}
		 class HoldView {
			ImageView iv1,iv2;
			LinearLayout lay1,lay2;
			TextView tv_name1,tv_name2,tv_num1,tv_num2,tv_pay1,tv_pay2,tv_price11,tv_price12,tv_price21,tv_price22;
			
			
			
		}
	}
	
	
	 /**
	  * Adds a product to history once, matched by product id; a repeat is ignored and does not
	  * move to the end.
	  */
	 void saveList(MallProductListBean  mallProductListBean){
		 
		boolean  ishas=false;
		for (int i = 0; i < historyList.size(); i++) {
			if (historyList.get(i).getProductid().equals(mallProductListBean.getProductid())) {
				ishas=true;
				break;
			}
		}
		if (!ishas) {
			historyList.add(mallProductListBean);
			 
			// Persists the whole list each time, so the stored JSON always mirrors historyList.
			MySharedPreference.save("history", new Gson().toJson(historyList), activity);
		}
		
	}
}
