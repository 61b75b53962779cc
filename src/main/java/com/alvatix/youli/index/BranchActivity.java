/*
 * Shows the branch list from BranchAdapter inside a pull-to-refresh layout with only pull-down
 * enabled. Refresh and load-more just reset or advance the page counter and report success to the
 * layout at once, so no data is requested here.
 */
package com.alvatix.youli.index;

import android.widget.ListView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.adaper.BranchAdapter;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 选择分院
 *
 */
public class BranchActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{
	ListView listview;
	BranchAdapter adapter;
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	/**
	 * Page counter: set to 1 by a refresh and increased by one on each load-more.
	 */
	int page=1;
	public BranchActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_branch;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		// The list is the layout's own pullable child, so it is taken from refreahview after
		// injection instead of being injected itself.
		listview=(ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);
		adapter=new BranchAdapter(activity);
		listview.setAdapter(adapter);
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}
	@Override
	public void onRefresh(
			PullToRefreshLayout pullToRefreshLayout) {
		page=1;
		// Tells the layout the refresh ended with SUCCEED, immediately after resetting the page.
		refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
	}

	@Override
	public void onLoadMore(
			PullToRefreshLayout pullToRefreshLayout) {
		page++;
		refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}
}
