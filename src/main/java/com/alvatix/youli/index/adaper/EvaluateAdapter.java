/*
 * Binds a list of ShopCommentBean to rows of home_item_evaluate, one row per comment. The list is
 * held by reference, so getCount and getView always read its current contents. Rows are recycled
 * through a HoldView stored as the view's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.alvatix.youli.index.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.index.bean.ShopCommentBean;
import com.alvatix.youli.utils.Tools;

import java.util.List;

/**
 * 商家评价列表：头像、昵称、评分、时间、评价内容
 */
public class EvaluateAdapter extends BaseAdapter {
	Activity activity;
	List<ShopCommentBean> list;

	public EvaluateAdapter(Activity activity, List<ShopCommentBean> list) {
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
		HoldView holdView;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.home_item_evaluate, null);
			holdView = new HoldView();
			holdView.iv_head = (ImageView) convertView.findViewById(R.id.home_iv_head);
			holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holdView.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holdView.tv_time = (TextView) convertView.findViewById(R.id.home_tv_time);
			holdView.tv_content = (TextView) convertView.findViewById(R.id.home_tv_content);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// Every view is set on each call, so a recycled row never keeps the previous comment's
		// values.
		ShopCommentBean item = list.get(position);
		Tools.ImageLoaderShow(activity, item.getHeadimgurl(), holdView.iv_head);
		holdView.tv_name.setText(item.getNickname());
		// Float.valueOf needs grade to be a numeric string such as "4.5"; a null or non-numeric
		// grade throws inside getView.
		holdView.rating.setRating(Float.valueOf(item.getGrade()));
		holdView.tv_time.setText(item.getCreatetime());
		holdView.tv_content.setText(item.getContent());
		return convertView;
	}

	/**
	 * Holds the cached child views of one row, kept in that row's tag.
	 */
	class HoldView {
		ImageView iv_head;
		TextView tv_name, tv_time, tv_content;
		RatingBar rating;
	}
}
