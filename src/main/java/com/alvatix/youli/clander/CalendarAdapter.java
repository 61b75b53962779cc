/*
 * The constructor works out once which month to show, how many blank cells come before day 1, how
 * many days the month has, whether today falls in it and which days have a sign record. getView
 * then only maps a grid position to a day and styles it.
 */
package com.alvatix.youli.clander;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.mine.bean.SignRecendBean;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 签到日历：一个月的日期网格（7 列，周日开头）。显示的月份是当前年月 yearC/monthC 往后移
 * jumpYear 年、jumpMonth 个月（负数往前）；月初前的空格不显示日期；签到过的日子标红底，今天标红字。
 */
public class CalendarAdapter extends BaseAdapter {

	private Context context;
	private Resources res;
	/** 显示的年、月（月份 1-12） */
	private int showYear;
	private int showMonth;
	/** 月初前的空格数 */
	private int dayOfWeek;
	private int daysOfMonth;
	/** 今天在本月中的日期，不是本月为 -1 */
	private int today = -1;
	/** 本月签到过的日期 */
	private Set<Integer> signDays = new HashSet<Integer>();

	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int yearC, int monthC,
			int dayC, List<SignRecendBean> list) {
		this.context = context;
		this.res = rs;

		Calendar c = Calendar.getInstance();
		c.clear();
		// Starting from day 1 and then adding jumpMonth lets Calendar roll over the year. For
		// example, monthC 11 with jumpMonth 3 gives month 2 of the next year.
		c.set(yearC + jumpYear, monthC - 1, 1);
		c.add(Calendar.MONTH, jumpMonth);
		showYear = c.get(Calendar.YEAR);
		showMonth = c.get(Calendar.MONTH) + 1;
		// DAY_OF_WEEK counts Sunday as 1, so a month that starts on Sunday gets 0 blanks and one
		// that starts on Wednesday gets 3.
		dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Compared after the shift, so today is marked only when the shown month is the current
		// one.
		if (showYear == yearC && showMonth == monthC) {
			today = dayC;
		}

		if (list != null) {
			for (SignRecendBean bean : list) {
				// Records outside the shown month, and records whose date cannot be read, are
				// dropped. Duplicate days collapse in the set.
				int[] date = parseDate(bean.getSigndate());
				if (date != null && date[0] == showYear && date[1] == showMonth) {
					signDays.add(date[2]);
				}
			}
		}
	}

	/** 取日期文本中的年、月、日（如 2016-5-12、2016-05-12 12:00:00），取不到返回 null */
	private int[] parseDate(String text) {
		if (text == null) {
			return null;
		}
		// Any run of non-digits splits the text, so a date followed by a time gives more parts.
		// Only the first three are used, as year, month and day.
		String[] parts = text.trim().split("[^0-9]+");
		if (parts.length < 3) {
			return null;
		}
		try {
			return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public int getCount() {
		// Blank cells plus one cell per day: 3 blanks and 31 days give 34 cells.
		return dayOfWeek + daysOfMonth;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_item_calendar, parent, false);
			holdView = new HoldView();
			holdView.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}

		// With 3 blanks, position 0 gives day -2 and an empty cell, and position 3 gives day 1.
		int day = position - dayOfWeek + 1;
		if (day < 1) {
			holdView.tv_day.setText("");
			holdView.tv_day.setBackgroundResource(0);
			return convertView;
		}
		holdView.tv_day.setText(String.valueOf(day));
		// A signed day keeps the red-background style even when it is today.
		if (signDays.contains(day)) {
			holdView.tv_day.setBackgroundResource(R.drawable.mine_shape_signed);
			holdView.tv_day.setTextColor(res.getColor(R.color.white));
		} else {
			holdView.tv_day.setBackgroundResource(0);
			if (day == today) {
				holdView.tv_day.setTextColor(res.getColor(R.color.top_color));
			} else {
				holdView.tv_day.setTextColor(res.getColor(R.color.gray_3));
			}
		}
		return convertView;
	}

	class HoldView {
		TextView tv_day;
	}
}
