/*
 * Lists InformationListBean items as rows of home_item_headline, each showing an image, title and
 * time. Tapping a row opens WebViewActivity for that item, with its title and url as extras. Rows
 * are recycled through a HoldView kept in the view tag, and the list is read by reference on every
 * call, including at tap time.
 */
package com.alvatix.youli.index.adaper;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.index.bean.InformationListBean;
import com.alvatix.youli.more.WebViewActivity;
import com.alvatix.youli.utils.Tools;

import java.util.List;

/**
 * 友利头条列表：图片、标题、时间，点击打开该条资讯的网页
 */
public class YouLiHeadlinesAdapter extends BaseAdapter {
	Activity activity;
	List<InformationListBean> list;

	public YouLiHeadlinesAdapter(Activity activity, List<InformationListBean> list) {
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

	/**
	 * position is final because the click listener captures it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.home_item_headline, null);
			holdView = new HoldView();
			holdView.iv_img = (ImageView) convertView.findViewById(R.id.home_iv_img);
			holdView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holdView.tv_time = (TextView) convertView.findViewById(R.id.home_tv_time);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		Tools.ImageLoaderShow(activity, list.get(position).getImgurl(), holdView.iv_img);
		holdView.tv_title.setText(list.get(position).getTitle());
		holdView.tv_time.setText(list.get(position).getCreatetime());

		// A new listener replaces the old one on every bind, so a recycled row opens the item it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up again when the row is tapped, so the list must still hold
				// that position at that moment.
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("url", list.get(position).getUrl());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views of one headline row, cached in its tag.
	 */
	class HoldView {
		ImageView iv_img;
		TextView tv_title, tv_time;
	}
}
