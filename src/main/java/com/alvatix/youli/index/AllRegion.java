/*
 * Lets the user pick a city and returns it to the caller as the result extras Newprovinceid,
 * Newcityid and Newcityname. HY_init inflates a header holding the current city from the intent, a
 * search box and a row of fixed popular cities. It then loads all cities through GetCity, tags
 * each with an uppercase initial taken from its pinyin, and sorts them with CityPinyinComparator.
 * MyAdapter shows the sorted list and prints a letter heading above the first city of each group.
 * Searching swaps the adapter's list between a filtered copy and the full dateList, and every pick
 * path sets RESULT_OK and finishes.
 */
package com.alvatix.youli.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alvatix.selectarealib.bean.City;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.alvatix.youli.index.bean.CityBean;
import com.alvatix.youli.sortlistview.CharacterParser;
import com.alvatix.youli.sortlistview.CityPinyinComparator;
import com.alvatix.youli.sortlistview.Cn2Spell;
import com.alvatix.youli.sortlistview.GetCity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 所有地区
 *
 */
public class AllRegion extends HY_BaseEasyActivity {
	View headView;
	@ViewInject(R.id.listview)
	ListView listview;
	MyAdapter adapter;
	private CharacterParser characterParser;
	private CityPinyinComparator pinyinComparator;
	/**
	 * The full sorted city list. searchCont filters from it and gives it back to the adapter when
	 * the search text is empty.
	 */
	ArrayList<CityBean> dateList = new ArrayList<CityBean>();
	/**
	 * Popular cities shown in the header. setHoteDate rebuilds it, and the header rows find their
	 * entry by index.
	 */
	ArrayList<CityBean> hoteList = new ArrayList<CityBean>();

	String[] city = new String[] { "北京", "上海", "广州", "深圳", "天津", "重庆","南京","杭州","成都" };

	TextView tv_city;
	LinearLayout lay1;
	LinearLayout lay_item;
	public AllRegion() {
		activity = this;
		HY_R_layout_id = R.layout.all_region;
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	protected void HY_init() {
		headView = LayoutInflater.from(activity).inflate(R.layout.head_region,
				null);
		
		lay1 = (LinearLayout) headView.findViewById(R.id.lay1);
		lay_item = (LinearLayout) headView.findViewById(R.id.lay_item);
		tv_city = (TextView) headView.findViewById(R.id.tv_city);
		// Tapping the current city returns the same province, city and name the caller passed in,
		// so the caller gets back an unchanged selection.
		tv_city.setText(getIntent().getStringExtra("cityname"));
		tv_city.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Newprovinceid",getIntent().getStringExtra("provinceid"));
				intent.putExtra("Newcityid",getIntent().getStringExtra("cityid"));
				intent.putExtra("Newcityname",getIntent().getStringExtra("cityname"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		final EditText ed_search = (EditText) headView
				.findViewById(R.id.ed_search);
		headView.findViewById(R.id.lay_search).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String searchCont = ed_search.getText().toString();
						searchCont(searchCont);
					}
				});

		// Fills lay_item with the popular-city rows; it must run after lay_item is looked up
		// above.
		addItems();
		listview.addHeaderView(headView);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new CityPinyinComparator();
		// Each City is copied into a CityBean, with its ids turned into strings and a sort letter
		// added.
		List<City> cityList = new GetCity().getCity(activity);
		for (int i = 0; i < cityList.size(); i++) {
			CityBean item = new CityBean();
			item.setCityid(cityList.get(i).getCityid() + "");
			item.setCityname(cityList.get(i).getCityname());
			item.setParentid(cityList.get(i).getParentid() + "");

			String content = cityList.get(i).getCityname();
			String firstChar = "";
			String firstPinYin = "";
			// A null or empty name leaves firstChar empty, which fails the [A-Z] test below and
			// files the city under "#".
			if (content == null || content.equals("")) {

			} else {
				firstPinYin = Cn2Spell.getPinYin(content);
				// The first letter of the pinyin spelling becomes the group; for example, a
				// spelling starting with "b" gives "B".
				firstChar = firstPinYin.substring(0, 1).toUpperCase();
				System.out.println(">>" + content + ">>" + firstPinYin + ">>"
						+ firstChar);
			}
			String sortString;
			// Anything that is not a single letter A to Z, such as a digit, goes into the "#"
			// group.
			if (firstChar.matches("[A-Z]")) {
				sortString = firstChar.toUpperCase();
			} else {
				sortString = "#";
			}
			item.setSortLetters(sortString);

			dateList.add(item);
		}
		// Sorting must happen before the adapter is built. The headings assume each letter's
		// cities sit together, and getPositionForSection returns the first match.
		Collections.sort(dateList, pinyinComparator);

		adapter = new MyAdapter(dateList, activity);
		listview.setAdapter(adapter);
		
		
	}

	/**
	 * Replaces hoteList with nine fixed cities. Clearing first keeps repeated calls from adding
	 * duplicate entries.
	 */
	private void setHoteDate() {
		hoteList.clear();
		CityBean item = new CityBean();
		item.setCityid("1001");
		item.setCityname("北京");
		item.setParentid("10");
		hoteList.add(item);
		
		CityBean item1 = new CityBean();
		item1.setCityid("3001");
		item1.setCityname("上海");
		item1.setParentid("30");
		hoteList.add(item1);
		
		CityBean item2 = new CityBean();
		item2.setCityid("4001");
		item2.setCityname("广州");
		item2.setParentid("40");
		hoteList.add(item2);
		
		CityBean item3 = new CityBean();
		item3.setCityid("4002");
		item3.setCityname("深圳");
		item3.setParentid("40");
		hoteList.add(item3);
		
		CityBean item4 = new CityBean();
		item4.setCityid("1101");
		item4.setCityname("天津");
		item4.setParentid("11");
		hoteList.add(item4);
		
		CityBean item5 = new CityBean();
		item5.setCityid("6001");
		item5.setCityname("重庆");
		item5.setParentid("60");
		hoteList.add(item5);
		
		CityBean item6 = new CityBean();
		item6.setCityid("3101");
		item6.setCityname("南京");
		item6.setParentid("31");
		hoteList.add(item6);
		
		CityBean item7 = new CityBean();
		item7.setCityid("3501");
		item7.setCityname("杭州");
		item7.setParentid("35");
		hoteList.add(item7);
		
		CityBean item8 = new CityBean();
		item8.setCityid("6101");
		item8.setCityname("成都");
		item8.setParentid("61");
		hoteList.add(item8);
		
	}
	
	private void addItems() {
		setHoteDate();
		// Cleared first so that calling addItems again does not add a second set of rows.
		lay_item.removeAllViews();
		for(int i=0;i<hoteList.size();i++){
			final View convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_all_region, null);
			// The row's index is stored as its tag so the click handler can look up its city in
			// hoteList.
			convertView.setTag(i);
			TextView tvLetter = (TextView) convertView
					.findViewById(R.id.catalog);
			// Popular-city rows never show a letter heading.
			tvLetter.setVisibility(View.GONE);
			
			TextView staffname = (TextView) convertView
					.findViewById(R.id.staffname);
			staffname.setText(hoteList.get(i).getCityname());
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The parent id is returned as the province id, the same way the full list
					// returns its picks.
					intent.putExtra("Newprovinceid",hoteList.get(Integer.valueOf(convertView.getTag().toString())).getParentid());
					intent.putExtra("Newcityid",  hoteList
							.get(Integer.valueOf(convertView.getTag().toString())).getCityid());
					intent.putExtra("Newcityname",  hoteList
							.get(Integer.valueOf(convertView.getTag().toString())).getCityname());
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			lay_item.addView(convertView);
		
		}
	}

	/**
	 * Adapter for the sorted city list. Each section is identified by the character code of an
	 * item's first sort letter, not by an index into getSections.
	 */
	class MyAdapter extends BaseAdapter implements SectionIndexer {
		ArrayList<CityBean> list;
		Activity activity;
		public int selectedPosition = -1;
		private boolean flag;
		private String keyword;

		public MyAdapter(ArrayList<CityBean> list, Activity activity) {
			super();
			this.activity = activity;
			this.list = list;
		}

		public boolean isFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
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

		public void updateListView(ArrayList<CityBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Inflates a new row on every call, then shows the letter heading only when this position
		 * is the first of its letter group.
		 */
		@SuppressLint("ViewHolder")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final CityBean mContent = list.get(position);
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_all_region, null);
			HoldView viewHolder = new HoldView();
			viewHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.catalog);
			viewHolder.staffname = (TextView) convertView
					.findViewById(R.id.staffname);
			// The section is the character code of the sort letter. For the list B, B, C, the code
			// for 'B' is 66 and getPositionForSection(66) returns 0. Position 0 therefore shows
			// "B" and position 1 hides it.
			int section = getSectionForPosition(position);
			selectedPosition = section;

			viewHolder.staffname.setText(list.get(position).getCityname());

			// 每个字母分组的第一项显示字母标题
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("Newprovinceid",list.get(position).getParentid());
					intent.putExtra("Newcityid",  list.get(position).getCityid());
					intent.putExtra("Newcityname",  list.get(position).getCityname());
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}

		class HoldView {
			TextView tvLetter;
			TextView staffname;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		/**
		 * Scans from the top and returns the first position whose sort letter starts with the
		 * given character. Returns -1 when no city has that letter.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the character code of the sort letter; an item in the "#" group gives 35.
			return list.get(position).getSortLetters().charAt(0);
		}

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

	/**
	 * An empty string restores the full list and shows lay1. Otherwise it keeps the cities whose
	 * name contains the text as a case-sensitive substring and hides lay1; for example, "州"
	 * matches any name containing that character.
	 */
	void searchCont(String keyStr) {
		if (!keyStr.equals("")) {
			ArrayList<CityBean> result = new ArrayList<CityBean>();
			for (CityBean item : dateList) {
				if (item.getCityname().contains(keyStr)) {
					result.add(item);
				}
			}
			lay1.setVisibility(View.GONE);
			// The result keeps dateList's order, so filtered cities stay sorted and the letter
			// headings still line up.
			adapter.updateListView(result);
		} else {
			lay1.setVisibility(View.VISIBLE);
			adapter.updateListView(dateList);
		}
	}
}
