/*
 * Shows a score-history list inside a pull-to-refresh layout, filled locally with ten strings "0"
 * to "9" rather than loaded from a server. HY_init sets up the list and its adapter. Pull-down and
 * pull-up both finish their indicators at once without changing any data. Tapping a row only logs
 * its position.
 */
package com.alvatix.youli.mine;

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

/**积分历史
 */
public class ScoreHistoryActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener, View.OnClickListener {

	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	private ListView listView;
	public ScoreHistoryActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_score_history;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		// Only pull-down is offered; pull-up stays disabled.
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listView = (ListView) refreahview.getPullableView();
		// The rows are the strings "0" through "9", built here with no request.
		ArrayList<String> arraylist = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			arraylist.add("" + i);
		}
		MyAdapter mAdapter = new MyAdapter(arraylist);
		listView.setDividerHeight(0);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Ends both indicators immediately, since there is nothing to load.
		refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
	}

	class MyAdapter extends BaseAdapter {
		ArrayList<String> arraylist;

		public MyAdapter(ArrayList<String> arraylist) {
			this.arraylist = arraylist;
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
			if (convertView == null) {
				// Inflating with the parent but without attaching lets the row take its layout
				// params from the ListView.
				convertView = getLayoutInflater().inflate(R.layout.item_score, parent, false);
				myViewHolder = new MyViewHolder();
				myViewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
				convertView.setTag(myViewHolder);
			} else {
				myViewHolder = (MyViewHolder) convertView.getTag();
			}
			myViewHolder.tvCount.setText(arraylist.get(position));
			// The listener is replaced on every bind so it captures the current position. A row
			// recycled from position 4 to position 7 then logs 7 under the tag "aa".
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.e("aa", position+"");
				}});
			return convertView;
		}

		class MyViewHolder {
			TextView tvCount;
		}
	}
}
