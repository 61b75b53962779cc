/*
 * Shows a pull-to-refresh list filled with fifteen fixed placeholder rows, topped by a tappable
 * header that opens MeAccountActivity. Pull-down is enabled, but onRefresh ends at once with
 * SUCCEED, and pull-up loading is turned off.
 */
package com.alvatix.youli.mine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Map;

public class FootCountActivity extends HY_BaseEasyActivity implements
		PullToRefreshLayout.OnPullListener {
	{
		activity=this;
		HY_R_layout_id = R.layout.activity_foot_count;
	}
	
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	
	ListView listView;
	
	/**
	 * Starts this screen from any Context; the intent carries no extras.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, FootCountActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		initView();
	}

	private void initView() {
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		
		// The list is the view supplied by the PullToRefreshLayout, so the header and the adapter
		// are attached to it rather than to a separately inflated list.
		listView=(ListView)refreahview.getPullableView();
		listView.setDividerHeight(0);
		
		View view=getLayoutInflater().inflate(R.layout.activity_foot_count_head, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeAccountActivity.startActivity(FootCountActivity.this);
			}
		});
		// The header is added before setAdapter, which older Android versions require for list
		// headers.
		listView.addHeaderView(view);
		
		ArrayList<String> arraylist=new ArrayList<String>();
		for (int i = 0; i < 15; i++) {
			arraylist.add("列表"+i);
		}
		MyAdapter myAdapter=new MyAdapter(arraylist);
		listView.setAdapter(myAdapter);
		
	}

	private void initEvent() {
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Both finish calls are made so the layout leaves whichever pull state it is in; no data
		// is reloaded.
		refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
	}
	
	class MyAdapter extends BaseAdapter{

		ArrayList<String> arraylist;
		
		public MyAdapter(ArrayList<String> list){
			this.arraylist=list;
		}
		
		@Override
		public int getCount() {
			return arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			return arraylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyViewHolder myViewHolder;
			if (convertView==null) {
				convertView=getLayoutInflater().inflate(R.layout.item_foot_count, parent,false);
				myViewHolder=new MyViewHolder();
				myViewHolder.tvlevel=(TextView)convertView.findViewById(R.id.tv_level);
				convertView.setTag(myViewHolder);
			}else {
				myViewHolder=(MyViewHolder)convertView.getTag();
			}
			// Rows are numbered from 1 by adapter position, which does not count the header; the
			// placeholder strings themselves are never shown.
			myViewHolder.tvlevel.setText((position+1)+"");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row taps only log the position under the "aa" tag.
					Log.e("aa", position+"");
				}
			});
			return convertView;
		}
		
		class MyViewHolder{
			TextView tvlevel;
		}
	}
	
}
