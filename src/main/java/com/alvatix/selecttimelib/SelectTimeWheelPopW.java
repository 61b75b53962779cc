/*
 * Each showPopw call inflates a fresh popup, resets the five selection fields to the current
 * moment and shows the popup at the bottom of parentView. One shared change listener writes the
 * wheel positions into year, month, day, hour and minute, and a change of year or month rebuilds
 * the day wheel through setDays. The yes button reports those fields, so it reports what the
 * wheels last sent and does not read the wheels again.
 */
package com.alvatix.selecttimelib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alvatix.youli.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 底部弹出的日期时间滚轮（年、月、日、时、分），打开时停在今天此刻；日的个数随年月变化。
 * mode 传 NOHOURS 时只选年月日。flag 为 1 时年份是今年及以前的 100 年（选过去的日期，如生日），
 * 其他值时是今年及以后的 10 年。
 */
public class SelectTimeWheelPopW {

	/** 只选年月日，不选时分 */
	public static int NOHOURS = -999;

	Activity activity;
	PopupWindow popW;
	private WheelView wheelYear, wheelMonth, wheelDay, wheelHour, wheelMinute;
	private int[] years;
	private int year, month, day, hour, minute;
	SelectTimeWheelPopWOnClick onClick;

	/**
	 * activity and onClick are stored before initPopw because the adapters need the activity and
	 * the button handlers read onClick.
	 */
	public PopupWindow showPopw(Activity activity, int mode, int flag, View parentView,
			SelectTimeWheelPopWOnClick onClick) {
		this.activity = activity;
		this.onClick = onClick;
		initPopw(mode, flag);
		popW.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		return popW;
	}

	@SuppressLint("InflateParams")
	private void initPopw(int mode, int flag) {
		View v = LayoutInflater.from(activity).inflate(R.layout.mine_popw_select_time, null);
		popW = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popW.setFocusable(true);
		// A background drawable together with setFocusable lets a touch outside or the back key
		// close the popup.
		popW.setBackgroundDrawable(new BitmapDrawable());

		wheelYear = (WheelView) v.findViewById(R.id.wheel1);
		wheelMonth = (WheelView) v.findViewById(R.id.wheel2);
		wheelDay = (WheelView) v.findViewById(R.id.wheel3);
		wheelHour = (WheelView) v.findViewById(R.id.mine_wheel_hour);
		wheelMinute = (WheelView) v.findViewById(R.id.mine_wheel_minute);

		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);

		// 年份
		int yearIndex;
		// With flag 1 the array holds 101 years ending at the current year Y, so years[0] = Y-100,
		// years[100] = Y, and the wheel starts on the last entry. With any other flag it holds Y
		// to Y+10 and starts at index 0.
		if (flag == 1) {
			years = new int[101];
			for (int i = 0; i < years.length; i++) {
				years[i] = year - 100 + i;
			}
			yearIndex = years.length - 1;
		} else {
			years = new int[11];
			for (int i = 0; i < years.length; i++) {
				years[i] = year + i;
			}
			yearIndex = 0;
		}
		String[] yearArray = new String[years.length];
		for (int i = 0; i < years.length; i++) {
			yearArray[i] = years[i] + "年";
		}
		wheelYear.setViewAdapter(new ArrayWheelAdapter<String>(activity, yearArray));
		wheelYear.setCurrentItem(yearIndex);
		wheelYear.setVisibleItems(7);

		wheelMonth.setViewAdapter(new ArrayWheelAdapter<String>(activity, numbers(1, 12, "月")));
		// The month wheel lists 1 to 12, so its item index is month minus 1. The hour and minute
		// wheels start at 0, so their index equals the value.
		wheelMonth.setCurrentItem(month - 1);
		wheelMonth.setVisibleItems(7);

		// Runs only after year and month are set and wheelDay is found, because setDays reads all
		// three.
		setDays();
		wheelDay.setCurrentItem(day - 1);
		wheelDay.setVisibleItems(7);

		wheelHour.setViewAdapter(new ArrayWheelAdapter<String>(activity, numbers(0, 23, "时")));
		wheelHour.setCurrentItem(hour);
		wheelHour.setVisibleItems(7);

		wheelMinute.setViewAdapter(new ArrayWheelAdapter<String>(activity, numbers(0, 59, "分")));
		wheelMinute.setCurrentItem(minute);
		wheelMinute.setVisibleItems(7);

		// The hidden wheels still update hour and minute, but in this mode the yes handler sends 0
		// instead.
		if (mode == NOHOURS) {
			wheelHour.setVisibility(View.GONE);
			wheelMinute.setVisibility(View.GONE);
		}

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == wheelYear) {
					// years maps a wheel index back to the real year; with flag 1, index 100 is
					// the current year.
					year = years[newValue];
					// Both month and year decide the number of days, so either change rebuilds the
					// day wheel.
					setDays();
				} else if (wheel == wheelMonth) {
					month = newValue + 1;
					setDays();
				} else if (wheel == wheelDay) {
					day = newValue + 1;
				} else if (wheel == wheelHour) {
					hour = newValue;
				} else if (wheel == wheelMinute) {
					minute = newValue;
				}
			}
		};
		wheelYear.addChangingListener(listener);
		wheelMonth.addChangingListener(listener);
		wheelDay.addChangingListener(listener);
		wheelHour.addChangingListener(listener);
		wheelMinute.addChangingListener(listener);

		final boolean noHours = mode == NOHOURS;
		Button no = (Button) v.findViewById(R.id.no);
		Button yes = (Button) v.findViewById(R.id.yes);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();
				onClick.cancleOnClick();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();
				// noHours is captured once, so the mode stays fixed for this popup.
				if (noHours) {
					onClick.sureOnClick(year, month, day, 0, 0);
				} else {
					onClick.sureOnClick(year, month, day, hour, minute);
				}
			}
		});
	}

	/** 按当前年月重设日的个数，选中的日超出时取当月最后一天 */
	private void setDays() {
		// clear zeroes every field, so only the year, the month and day 1 decide the result.
		// Example: day 31 with the month changed to 2 gives a max of 28 (29 in a leap year), and
		// day is clamped to it.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (day > max) {
			day = max;
		}
		wheelDay.setViewAdapter(new ArrayWheelAdapter<String>(activity, numbers(1, max, "日")));
		wheelDay.setCurrentItem(day - 1);
	}

	/**
	 * Builds labels from from to to inclusive, so numbers(1, 12, "月") has 12 entries and index i
	 * holds the value i + from.
	 */
	private String[] numbers(int from, int to, String unit) {
		String[] array = new String[to - from + 1];
		for (int i = from; i <= to; i++) {
			array[i - from] = i + unit;
		}
		return array;
	}
}
