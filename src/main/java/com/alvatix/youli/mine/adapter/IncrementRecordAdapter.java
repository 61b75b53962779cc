/*
 * Binds ScoreHistoryListBean records to rows of item_mine_score, showing title, time and score
 * text. The list is kept by reference, so the adapter always reflects its current contents.
 * getItem and getItemId return the record and its position. A HoldView in the row tag avoids
 * repeated findViewById calls on recycled rows.
 */
package com.alvatix.youli.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.index.bean.ScoreHistoryListBean;

import java.util.List;

/**
 * 现金券增值记录
 */
public class IncrementRecordAdapter extends BaseAdapter {
    Activity activity;
    List<ScoreHistoryListBean> dateList;

    public IncrementRecordAdapter(Activity activity, List<ScoreHistoryListBean> dateList) {
        this.activity = activity;
        this.dateList = dateList;
    }

    @Override
    public int getCount() {
        // A null list would throw here, so an empty list is needed when there are no records.
        return dateList.size();
    }

    @Override
    public Object getItem(int position) {
        return dateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_score, null);
            holdView = new HoldView();
            holdView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holdView.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // All three views are set on every bind, so a recycled row shows only the current record.
        holdView.tv_title.setText(dateList.get(position).getTitle());
        holdView.tv_time.setText(dateList.get(position).getCreateTime());
        // The score text goes into tv_fee unchanged, with no sign or unit added.
        holdView.tv_fee.setText(dateList.get(position).getScore());
        return convertView;
    }

    /**
     * Holds the children of one item_mine_score row.
     */
    class HoldView {
        TextView tv_title, tv_time, tv_fee;
    }
}
