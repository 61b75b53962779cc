/*
 * Lists ScoreProductList products in money_item_score_product rows and opens ScoreIncrementDetail
 * for the tapped one, passing its Id as the id extra. Rows are recycled through a HoldView held in
 * the view tag. Each bind sets the logo, the names, FHence and two labelled values. getItem and
 * getItemId return the bean and its position.
 */
package com.alvatix.youli.mine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.index.bean.ScoreProductList;
import com.alvatix.youli.mine.ScoreIncrementDetail;
import com.alvatix.youli.utils.Tools;

import java.util.List;

/**
 * 增值产品列表，点击进入增值选购详情
 */
public class ScoreIncrementAdapter extends BaseAdapter {
    Activity activity;
    List<ScoreProductList> dateList;

    public ScoreIncrementAdapter(Activity activity, List<ScoreProductList> dateList) {
        this.activity = activity;
        this.dateList = dateList;
    }

    @Override
    public int getCount() {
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

    /**
     * position is final so the click listener below can capture it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.money_item_score_product, null);
            holdView = new HoldView();
            holdView.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
            holdView.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
            holdView.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
            holdView.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
            holdView.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);
            holdView.tv_5 = (TextView) convertView.findViewById(R.id.tv_5);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        ScoreProductList bean = dateList.get(position);
        Tools.ImageLoaderShow(activity, bean.getProductLogo(), holdView.iv_1);
        holdView.tv_1.setText(bean.getProductName());
        holdView.tv_2.setText(bean.getSupplierName());
        holdView.tv_3.setText(bean.getFHence());
        // FDays of 90 shows as 增值周期：90天 and FBasePrice of 100 shows as 起投：100现金券; both are
        // inserted as text without parsing.
        holdView.tv_4.setText("增值周期：" + bean.getFDays() + "天");
        holdView.tv_5.setText("起投：" + bean.getFBasePrice() + "现金券");
        // A new listener is set on every bind, replacing the one from the row's previous position,
        // so a recycled row opens the product it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ScoreIncrementDetail.class);
                // dateList is read at tap time, so if the list changed after binding, the id comes
                // from whatever now sits at that position.
                intent.putExtra("id", dateList.get(position).getId());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the cached children of one product row.
     */
    class HoldView {
        ImageView iv_1;
        TextView tv_1, tv_2, tv_3, tv_4, tv_5;
    }
}
