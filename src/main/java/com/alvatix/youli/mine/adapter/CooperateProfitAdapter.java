/*
 * Binds a list of CooperateGoldRecendBean records to rows of item_cooperate_profit, showing
 * account, type, order number, order amount, time and fee. Fixed labels are added in front of most
 * fields. The adapter keeps the caller's list by reference, so the caller changes that list and
 * then calls notifyDataSetChanged.
 */
package com.alvatix.youli.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.mine.bean.CooperateGoldRecendBean;

import java.util.List;

public class CooperateProfitAdapter extends BaseAdapter{
    Activity activity;
    List<CooperateGoldRecendBean> dateList;
    public CooperateProfitAdapter(Activity activity,List<CooperateGoldRecendBean> dateList) {
        this.activity = activity;
        this.dateList = dateList;
    }

    @Override
    public int getCount() {
        return dateList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a record; getItemId also returns the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        // Views are looked up once per inflated row and kept in the tagged holder for reuse.
        if(convertView ==null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_cooperate_profit, null);
            holdView = new HoldView();
            holdView.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holdView.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holdView.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holdView.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holdView.tv5 = (TextView) convertView.findViewById(R.id.tv5);
            holdView.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
            convertView.setTag(holdView);
        }else{
            holdView = (HoldView) convertView.getTag();
        }
        // String concatenation turns a null field into the text "null" after the label.
        holdView.tv1.setText("账号："+dateList.get(position).getUserphone());
        holdView.tv2.setText("类型："+dateList.get(position).getTitle());
        holdView.tv3.setText("订单号："+dateList.get(position).getOrderno());
        holdView.tv5.setText(dateList.get(position).getCreatetime());
        holdView.tv4.setText("交易金额：¥"+dateList.get(position).getOrderfee());
        // Appending "" makes the argument a String, so a null fee shows as the text "null".
        holdView.tv_fee.setText(dateList.get(position).getFee()+"");
        return convertView;
    }

    class HoldView {
        TextView tv1,tv2,tv3,tv4,tv5,tv_fee;
    }

}
