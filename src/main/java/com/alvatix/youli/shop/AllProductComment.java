/*
 * Shows a paged list of comments for one product, whose id comes from the launching Intent's "id"
 * extra. HY_init wires the pull-to-refresh list to an adapter backed by dateList and requests page
 * 1. Each request sends the page and product id encrypted, decrypts the reply, appends the parsed
 * comments and enables pull-up only when the server reports hasNext 1. Pull-down resets to page 1
 * with an empty list, pull-up asks for the next page, and a failed request steps the page back.
 * Each row shows avatar, nickname, rating, text and a nested grid of comment image thumbnails.
 */
package com.alvatix.youli.shop;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.AppConfig;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.shop.bean.MallProductCommentBean;
import com.alvatix.youli.utils.AESUtil;
import com.alvatix.youli.utils.MyGridView;
import com.alvatix.youli.utils.RoundImageView;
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

public class AllProductComment extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener
{
	/**
	 * Filled in by xUtils view injection from the layout rather than by findViewById.
	 */
	@ViewInject(R.id.refreahview)PullToRefreshLayout refreahview; 
	ListView listview;
	MyAdapter adapter;
	/**
	 * One-based number of the page last requested; onLoadMore raises it, onRefresh resets it, and
	 * both failure paths lower it, but only while it is above 1.
	 */
	int page = 1;
	/**
	 * The same list instance is handed to MyAdapter, so it must be mutated in place (addAll,
	 * clear) and never reassigned, or the adapter would keep showing the old list.
	 */
	List<MallProductCommentBean> dateList =  new ArrayList<MallProductCommentBean>();
	/**
	 * The base class uses activity and HY_R_layout_id, so both are set before any lifecycle hook
	 * runs.
	 */
	public AllProductComment()
	{
		activity = this;
		HY_R_layout_id = R.layout.activity_product_comment;
	}
	@Override
	public void HY_initWidgetAction()
	{
	}

	@Override
	public void HY_initLayoutParams()
	{
	}

	@Override
	protected void HY_init()
	{
		refreahview.setPullDownEnable(true);
		// Pull-up stays off until a response reports hasNext 1.
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();
		adapter = new MyAdapter(dateList);
		listview.setAdapter(adapter);
		GetMallProductCommentList();
	}

	/**
	 * Fetches the current page and appends its comments to dateList, so the caller sets page (and
	 * clears the list on refresh) before calling.
	 */
	void GetMallProductCommentList()
	{
		refreahview.setVisibility(View.VISIBLE);
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("page", page + "");
		map.put("productid", getIntent().getStringExtra("id"));
		// page and productid travel together in one encrypted "content" field, while versioncode
		// and terminalType are sent in plain form.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetMallProductCommentList----http://203.0.113.10:8401/ApiV2/Interface/GetMallProductCommentList?" + params);
		client.post(AppConfig.URL + "GetMallProductCommentList", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				try
				{
					// Any failure to decrypt or parse falls into the catch below, which treats the
					// page as not loaded.
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					// Status 0 carries the comment array in "result"; any other status carries a
					// message in "result", shown as a toast.
					switch (json.getInt("status"))
					{
					case 0:
						int hasNext = json.getInt("hasNext");
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the generic element type so Gson
						// can build MallProductCommentBean objects.
						Type type = new TypeToken<ArrayList<MallProductCommentBean>>()
						{
						}.getType();
						ArrayList<MallProductCommentBean> list = gson.fromJson(json.getString("result"), type);
						// Pages accumulate: page 1 with 10 comments and then page 2 with 10
						// comments leave 20 rows.
						dateList.addAll(list);
						if(hasNext == 1){
							refreahview.setPullUpEnable(true);
						}else{
							refreahview.setPullUpEnable(false);
						}
						adapter.notifyDataSetChanged();
						break;
					default:
						Tools.showToast(json.getString("result"), getApplicationContext());
						break;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					// Rolling back lets the next pull-up retry the same page: if page 3 fails,
					// page returns to 2 and the next onLoadMore asks for 3 again.
					if (page > 1) page--;
				}
				// Both indicators are finished whichever gesture started the request, so neither
				// stays spinning.
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				Tools.showToast("服务器繁忙", getApplicationContext());
				// Same rollback as the parse-error path, so a failed load-more is retried on the
				// next pull-up.
				if (page > 1) page--;
				dismissLoading();
				refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value)
	{
		

	}

	@Override
	protected void HY_activity_return(Map<String, String> value)
	{
	

	}

	class MyAdapter extends BaseAdapter
	{
		List<MallProductCommentBean> list;

		public MyAdapter(List<MallProductCommentBean> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{

			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			HoldView holdView;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_product_comment, null);
				holdView = new HoldView();
				holdView.iv1 = (RoundImageView) convertView.findViewById(R.id.iv1);
				holdView.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holdView.rating = (RatingBar) convertView.findViewById(R.id.rating);
				holdView.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				holdView.gridview = (MyGridView) convertView.findViewById(R.id.gridview);
				convertView.setTag(holdView);
			} else
			{
				holdView = (HoldView) convertView.getTag();
			}
			Tools.ImageLoaderShow(activity, list.get(position).getHeadImgUrl(), holdView.iv1);
			holdView.tv1.setText(list.get(position).getNickName());
			holdView.tv2.setText(list.get(position).getComment());
			// commentGrade is text and must parse as a float, or Float.valueOf throws.
			holdView.rating.setRating(Float.valueOf(list.get(position).getCommentGrade()));
			
			// A new image adapter is built on every bind because a recycled row may now show a
			// different comment's images.
			MyAdapter3 adapter3 = new MyAdapter3(activity,  list.get(position).getCommentImages());
			holdView.gridview.setAdapter(adapter3);
			return convertView;
		}

		class HoldView
		{
			RoundImageView iv1;
			TextView tv1;
			RatingBar rating;
			TextView tv2;
			MyGridView gridview;
		}

	}
	/**
	 * Shows a list of image URLs as square thumbnails; the list must not be null since getCount
	 * calls size on it.
	 */
	class MyAdapter3 extends BaseAdapter
	{
		Activity activity;
		List<String> list;

		public MyAdapter3(Activity activity, List<String> list)
		{
			this.activity = activity;
			this.list = list;
		}

		public List<String> getList()
		{
			return list;
		}

		/**
		 * Replaces the URL list and redraws the grid at once.
		 */
		public void setList(List<String> list)
		{
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{

			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			HoldView holdView;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_photo, null);
				holdView = new HoldView();
				holdView.lay = (LinearLayout) convertView.findViewById(R.id.lay);
				holdView.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				holdView.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
				holdView.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(holdView);
			} else
			{
				holdView = (HoldView) convertView.getTag();
			}
			// four thumbnails per row
			ViewGroup.LayoutParams linearParams = holdView.rel.getLayoutParams();
			// Screen width less a 60 dp margin, split four ways: if dip2px returns 180 on a 1080
			// px wide screen, each cell is (1080-180)/4 = 225 px.
			linearParams.width = (Tools.getScreenWidth(activity) - Tools.dip2px(activity, 60)) / 4;
			linearParams.height = (Tools.getScreenWidth(activity) - Tools.dip2px(activity, 60)) / 4;
			holdView.rel.setLayoutParams(linearParams);
			// item_photo also has the other views; here only the image is shown, and lay and the
			// delete icon are hidden.
			holdView.iv1.setVisibility(View.VISIBLE);
			holdView.lay.setVisibility(View.GONE);
			holdView.iv_delete.setVisibility(View.GONE);
			Tools.ImageLoaderShow(activity, list.get(position), holdView.iv1);
			return convertView;
		}

		class HoldView
		{
			LinearLayout lay;
			ImageView iv1;
			ImageView iv_delete;
			RelativeLayout rel;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
	{
		// Resetting page and clearing the list before the request makes page 1 replace, not
		// extend, what is shown.
		page = 1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		GetMallProductCommentList();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
	{
		page++;
		GetMallProductCommentList();
	}
}
