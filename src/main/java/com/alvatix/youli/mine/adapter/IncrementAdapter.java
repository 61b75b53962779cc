/*
 * Binds the user's value-added products, given as ScoreAddListBean items, to rows of
 * money_item_increment. Each row shows a logo and seven text fields, four of which wrap a bean
 * value in a fixed label. getItem and getItemId return the bean and its position. HoldView caches
 * the row's children in the view tag, so they are looked up only on inflation.
 */
package com.alvatix.youli.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.index.bean.ScoreAddListBean;
import com.alvatix.youli.utils.Tools;

import java.util.List;

/**
 * 我的增值产品列表
 */
public class IncrementAdapter extends BaseAdapter {
    Activity activity;
    List<ScoreAddListBean> dateList;

    public IncrementAdapter(Activity activity, List<ScoreAddListBean> dateList) {
        this.activity = activity;
        this.dateList = dateList;
    }

    @Override
    public int getCount() {
        // The list is held by reference; a null list would throw here, so an empty list is needed
        // when there are no items.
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.money_item_increment, null);
            holdView = new HoldView();
            holdView.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
            holdView.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
            holdView.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
            holdView.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
            holdView.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);
            holdView.tv_5 = (TextView) convertView.findViewById(R.id.tv_5);
            holdView.tv_6 = (TextView) convertView.findViewById(R.id.tv_6);
            holdView.tv_7 = (TextView) convertView.findViewById(R.id.tv_7);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // All eight views are set on every bind, so a recycled row carries nothing over from its
        // previous item.
        ScoreAddListBean bean = dateList.get(position);
        Tools.ImageLoaderShow(activity, bean.getProductLogo(), holdView.iv_1);
        holdView.tv_1.setText(bean.getProductName());
        holdView.tv_2.setText(bean.getSupplierName());
        holdView.tv_3.setText("增值时间：" + bean.getStartDate());
        // Values are inserted as text, so a TotalScore of 500 shows as 增值额：500现金券 and Days of 30
        // shows as 增值周期：30天.
        holdView.tv_4.setText("增值额：" + bean.getTotalScore() + "现金券");
        holdView.tv_5.setText("增值周期：" + bean.getDays() + "天");
        // FHence and OrderStatus are shown exactly as the bean holds them, with no label.
        holdView.tv_6.setText(bean.getFHence());
        holdView.tv_7.setText(bean.getOrderStatus());
        return convertView;
    }

    class HoldView {
        ImageView iv_1;
        TextView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7;
    }
}
