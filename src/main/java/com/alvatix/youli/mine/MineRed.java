/*
 * Shows a pull-to-refresh list of red-packet rows built from six empty placeholder strings, so the
 * list always renders six copies of the item layout and binds no data to them. HY_init sets up the
 * refresh layout, takes its inner ListView and attaches an adapter that reads the same list
 * instance the activity holds. A pull-down only resets the page counter to 1 and at once reports a
 * finished refresh; no request is made.
 */
package com.alvatix.youli.mine;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 红包
 */
public class MineRed extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreahview;
    ListView listview;
    MyAdapter adapter;
    /**
     * Starts at 1 and goes back to 1 on every pull-down.
     */
    int page = 1;
    List<String> list = new ArrayList<>();

    public MineRed() {
        activity = this;
        HY_R_layout_id = R.layout.mine_red;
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
        // Only pull-down is enabled, and no code in this class turns pull-up back on.
        refreahview.setPullUpEnable(false);
        refreahview.setOnPullListener(this);
        // The pullable child of the refresh layout is cast to ListView, so the layout must host a
        // ListView or this cast throws ClassCastException.
        listview = (ListView) refreahview.getPullableView();
        listview.setDividerHeight(0);

        // 占位数据
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");

        // The adapter keeps a reference to this same list, so later changes to it appear after
        // notifyDataSetChanged.
        adapter = new MyAdapter(activity, list);
        listview.setAdapter(adapter);
    }

    private void addBottomView() {
        View bottomView = LayoutInflater.from(activity).inflate(R.layout.mine_red_bottom, null);
        listview.addFooterView(bottomView);
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        page++;
        refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }

    class MyAdapter extends BaseAdapter {

        Activity activity;
        List<String> list;

        public MyAdapter(Activity activity, List<String> list) {
            this.activity = activity;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when no recycled view is offered; a recycled view is returned
            // unchanged because no row shows per-position data.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_red, null);

            }

            return convertView;
        }

        class HoldView {

        }
    }

}
