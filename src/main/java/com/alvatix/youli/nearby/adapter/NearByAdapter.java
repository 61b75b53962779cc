/*
 * List adapter that renders each ShopListBean as a shop row and opens MerchantDetail with the
 * shop's id when a row is tapped. Child views are looked up once per inflated row and cached in a
 * HoldView stored in the row's tag. The list is stored as given rather than copied, so getCount
 * reflects whatever the caller's list holds. getView fills in the logo, name, distance, address,
 * rating, an average fee split into two labels, and a recommend badge.
 */
package com.alvatix.youli.nearby.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.index.MerchantDetail;
import com.alvatix.youli.nearby.bean.ShopListBean;
import com.alvatix.youli.utils.Tools;

import java.util.ArrayList;

public class NearByAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<ShopListBean> list;

    public NearByAdapter(Activity activity, ArrayList<ShopListBean> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
    	HoldView holdView;
        // A new row is inflated and its views found only when none is recycled; reused rows read
        // the same holder back from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_nearbt_shop, null);
            holdView = new HoldView();
            holdView.iv_commend = (ImageView) convertView.findViewById(R.id.iv_commend);
            holdView.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holdView.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holdView.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holdView.tv_fee2 = (TextView) convertView.findViewById(R.id.tv_fee2);
            holdView.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
            holdView.rating = (RatingBar) convertView.findViewById(R.id.rating);
            holdView.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        
        Tools.ImageLoaderShow(activity, list.get(position).getShopimgurl(), holdView.iv_logo);
        holdView.tv_name.setText(list.get(position).getShopname());
        holdView.tv_distance.setText(list.get(position).getDistance());
        holdView.tv_address.setText(list.get(position).getAddress());
        // The rating bar gets the value from Tools.grade, while tv_score shows the raw grade
        // string.
        holdView.rating.setRating(Tools.grade(list.get(position).getGrade()));
        holdView.tv_score.setText(list.get(position).getGrade());
        String averagefee = list.get(position).getAveragefee();
        // The fee is split at the returned position: text before it goes to tv_fee, and text after
        // it goes to tv_fee2 with a leading "." and "/人". For "35.5" at index 2 this gives "35"
        // and ".5/人". With -1 the whole string is shown, followed by ".00/人".
        int index = Tools.getIndex(averagefee);
        if(index!=-1){
        	 holdView.tv_fee.setText(averagefee.substring(0, index));
             holdView.tv_fee2.setText("."+averagefee.substring(index+1)+"/人");
        }else{
        	holdView.tv_fee.setText(averagefee);
            holdView.tv_fee2.setText(".00/人");
        }
        // getIsrecommend must not return null here; the badge is hidden only for exactly "0" and
        // shown for any other value.
        if(list.get(position).getIsrecommend().equals("0")){
        	holdView.iv_commend.setVisibility(View.GONE);
        }else{
        	holdView.iv_commend.setVisibility(View.VISIBLE);
        }
        
        // The listener is set again on every bind, so a recycled row opens the shop at its current
        // position instead of the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity,MerchantDetail.class);
				intent.putExtra("shopid", list.get(position).getShopid());
				activity.startActivity(intent);
			}
		});
        
        return convertView;
    }

    /**
     * Holds the row's child views so getView does not repeat findViewById when a row is reused.
     */
    class HoldView {
    	TextView tv_name;
    	TextView tv_distance;
    	TextView tv_address;
    	ImageView iv_logo;
    	ImageView iv_commend;
    	RatingBar rating;
    	TextView tv_score;
    	TextView tv_fee;
    	TextView tv_fee2;
    }
}
