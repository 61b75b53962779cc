/*
 * Shows a two-column grid of string entries inside a pull-to-refresh list, with a four-tab sort
 * bar above it. The constructor hands the layout id to the base activity. HY_init fills a
 * six-entry list, wires the pull listener and attaches the adapter to the refresh layout's inner
 * ListView. Each tab click greys all tabs through resetView, then highlights one and sets type and
 * price. Both pull callbacks end at once with success and fetch nothing.
 */
package com.alvatix.youli.sepcialty;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpecialtyList extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

    @ViewInject(R.id.iv1)
    ImageView iv1;
    @ViewInject(R.id.iv2)
    ImageView iv2;
    @ViewInject(R.id.iv31)
    ImageView iv31;
    @ViewInject(R.id.iv32)
    ImageView iv32;
    @ViewInject(R.id.iv4)
    ImageView iv4;
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv3)
    TextView tv3;
    @ViewInject(R.id.tv4)
    TextView tv4;
    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreahview;
    /**
     * Taken from refreahview in HY_init rather than injected, so it is null until HY_init runs.
     */
    ListView listview;
    SpecialtyAdapter adapter;
    int page = 1;
    /**
     * Each string fills one grid cell, two per row; the adapter holds this same list object.
     */
    List<String> dateList = new ArrayList<>();
    /**
     * Selected tab, 1 to 4; it starts at 1 to match the first tab.
     */
    int type = 1;
    /**
     * Price-order flag for tab 3, 0 or 1; every other tab sets it back to 0.
     */
    int price = 0;

    public SpecialtyList() {
        activity = this;
        HY_R_layout_id = R.layout.activity_specialty_list;
    }

    @Override
    public void HY_initWidgetAction() {
    }

    @Override
    public void HY_initLayoutParams() {
    }

    @Override
    protected void HY_init() {
        // Six entries give three full rows of two cells.
        dateList.add("0");
        dateList.add("1");
        dateList.add("32");
        dateList.add("3");
        dateList.add("4");
        dateList.add("5");
        refreahview.setPullDownEnable(true);
        // Only pull-down is enabled, so pull-up loading is off.
        refreahview.setPullUpEnable(false);
        refreahview.setOnPullListener(this);
        // The cast requires the refresh layout's pullable child to be a ListView.
        listview = (ListView) refreahview.getPullableView();
        adapter = new SpecialtyAdapter(dateList);
        listview.setAdapter(adapter);
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {
    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {
    }


    @OnClick({R.id.lay1, R.id.lay2, R.id.lay3, R.id.lay4})
    void OnClick(View v) {
        // Resetting first leaves only the clicked tab highlighted.
        resetView();
        switch (v.getId()) {
            case R.id.lay1:
                type = 1;
                tv1.setTextColor(getResources().getColor(R.color.top_color));
                iv1.setImageResource(R.drawable.icon_map_down);
                price = 0;
                break;
            case R.id.lay2:
                type = 2;
                tv2.setTextColor(getResources().getColor(R.color.top_color));
                iv2.setImageResource(R.drawable.icon_map_down);
                price = 0;

                break;
            case R.id.lay3:
                // Tab 3 toggles. Coming from another tab, it selects with price 0. Repeated clicks
                // alternate price between 1 (up arrow on iv31) and 0 (down arrow on iv32).
                // Example: from tab 1, three clicks give price 0, then 1, then 0. resetView has
                // already restored both arrows, so only one shows the active icon.
                tv3.setTextColor(getResources().getColor(R.color.top_color));
                if (type != 3) {
                    type = 3;
                    price = 0;
                    iv32.setImageResource(R.drawable.icon_map_down);
                } else {
                    if (price == 1) {
                        price = 0;
                        iv32.setImageResource(R.drawable.icon_map_down);
                    } else {
                        price = 1;
                        iv31.setImageResource(R.drawable.icon_price_top);
                    }
                }


                break;
            case R.id.lay4:
                price = 0;
                type = 4;
                tv4.setTextColor(getResources().getColor(R.color.top_color));
                iv4.setImageResource(R.drawable.icon_selection_select);
                break;
        }
    }

    /**
     * Restores every tab's default icon and grey text.
     */
    void resetView() {
        iv1.setImageResource(R.drawable.icon_specialty_down_one);
        iv2.setImageResource(R.drawable.icon_specialty_down_one);
        iv31.setImageResource(R.drawable.shangjiantou);
        iv32.setImageResource(R.drawable.icon_specialty_down_one);
        iv4.setImageResource(R.drawable.icon_selection);
        tv1.setTextColor(getResources().getColor(R.color.gray_3));
        tv2.setTextColor(getResources().getColor(R.color.gray_3));
        tv3.setTextColor(getResources().getColor(R.color.gray_3));
        tv4.setTextColor(getResources().getColor(R.color.gray_3));
    }

    class SpecialtyAdapter extends BaseAdapter {
        List<String> list;

        public SpecialtyAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // Rows are the entry count divided by two, rounded up. For example, 6 entries give 3
            // rows, and 5 entries also give 3.
            return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index, not a list entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row p covers list indices 2p and 2p+1. For example, row 2 covers 4 and 5.
            final int position1 = position * 2;
            final int position2 = position1 + 1;
            HoldView holdView;
            // Inflates and caches the child views only for a new row. A recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_specialty, null);
                holdView = new HoldView();
                holdView.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holdView.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
                holdView.lay1 = (LinearLayout) convertView.findViewById(R.id.lay1);
                holdView.lay2 = (LinearLayout) convertView.findViewById(R.id.lay2);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            // Each image is made as tall as half of the screen width less a 5dp gap. For example,
            // a 1080px screen at density 3 gives (1080 - 15) / 2 = 532px.
            int width = (Tools.getScreenWidth(activity) - Tools.dip2px(activity, 5f)) / 2;
            ViewGroup.LayoutParams params = holdView.iv1.getLayoutParams();
            params.height = width;
            holdView.iv1.setLayoutParams(params);
            // The same params object is applied to both images, so they share that height.
            holdView.iv2.setLayoutParams(params);

            holdView.lay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // With an odd count, the last row has no second entry. For example, with 5 entries,
            // row 2 gets position2 = 5, which is not below 5. Its second cell is then made
            // INVISIBLE, which keeps its space so the first cell keeps the left-column width.
            if (position2 < list.size()) {
                // Set visible on this branch too, because a recycled row may have been hidden
                // before.
                holdView.lay2.setVisibility(View.VISIBLE);
                holdView.lay2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                holdView.lay2.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is inflated.
         */
        class HoldView {
            LinearLayout lay1;
            LinearLayout lay2;
            ImageView iv1;
            ImageView iv2;
        }


    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Ends the refresh state right away as successful, without reloading data.
        refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
        refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Ends both states immediately, the same as onRefresh.
        refreahview.refreshFinish(PullToRefreshLayout.SUCCEED);
        refreahview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }
}
