/*
 * Drives the date-time wheels of an inflated layout: initDateTimePicker fills and positions the
 * year, month, day, hour and minute wheels, and getTime turns their selected indexes back into
 * text. The year is START_YEAR plus the year wheel's index. The static range is therefore shared
 * by every picker and should stay fixed while one is in use. Changing the year or month rebuilds
 * the day adapter from getDaysOfMonth.
 */
package com.welritra.quhao.view.wheel;

import android.view.View;

import com.welritra.quhao.R;

import java.util.Calendar;

/**
 * 年、月、日(、时、分)滚轮组成的日期时间选择，滚轮取自 R.layout.timepicker 填充出的 View。
 * 年份范围由 setSTART_YEAR/setEND_YEAR 指定；年、月变化时日的条目数跟着当月天数变。
 * getTime() 给出 "yyyy-MM-dd HH:mm"(不选时间时为 "yyyy-MM-dd")。
 */
public class DateTimePickerWheel {

	private static int START_YEAR = 1990, END_YEAR = 2100;

	/**
	 * 屏幕高度(像素)，决定条目文字大小；在 initDateTimePicker 之前设置
	 */
	public int screenheight;

	private View view;
	private boolean hasSelectTime;
	private DateTimeWheelView wv_year;
	private DateTimeWheelView wv_month;
	private DateTimeWheelView wv_day;
	private DateTimeWheelView wv_hours;
	private DateTimeWheelView wv_mins;
	private int textSize;

	public DateTimePickerWheel(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	public static void setSTART_YEAR(int year) {
		START_YEAR = year;
	}

	public static void setEND_YEAR(int year) {
		END_YEAR = year;
	}

	/**
	 * month 从 0 开始(同 Calendar.MONTH)
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// The division happens first: a 1920 px screen gives 1920 / 100 * 3 = 57. With
		// screenheight left at 0 the size is 0, and the wheels keep the text adapter's default
		// size.
		textSize = screenheight / 100 * 3;

		wv_year = initWheel(R.id.year, new NumericWheelAdapter(START_YEAR, END_YEAR, "年"), year - START_YEAR);
		wv_month = initWheel(R.id.month, new NumericWheelAdapter(1, 12, "月"), month);
		// This runs after the year and month wheels are set, so getDaysOfMonth sees the chosen
		// month. A day past that month's end is clamped to its last day by setCurrentItem.
		wv_day = initWheel(R.id.day, new NumericWheelAdapter(1, getDaysOfMonth(), "日"), day - 1);
		wv_hours = initWheel(R.id.hour, new NumericWheelAdapter(0, 23, "时"), h);
		wv_mins = initWheel(R.id.mins, new NumericWheelAdapter(0, 59, "分"), m);

		OnDateTimeWheelChangedListener daysListener = new OnDateTimeWheelChangedListener() {
			@Override
			public void onChanged(DateTimeWheelView wheel, int oldValue, int newValue) {
				// 大于当月天数的日落到当月最后一天
				wv_day.setAdapter(new NumericWheelAdapter(1, getDaysOfMonth(), "日"));
			}
		};
		// Listeners are attached only after the initial positions are set, so the setup itself
		// fires no change.
		wv_year.addChangingListener(daysListener);
		wv_month.addChangingListener(daysListener);

		if (!hasSelectTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	private DateTimeWheelView initWheel(int id, WheelAdapter adapter, int current) {
		DateTimeWheelView wheel = (DateTimeWheelView) view.findViewById(id);
		wheel.setTextSize(textSize);
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(current);
		return wheel;
	}

	private int getDaysOfMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Before the wheels exist this falls back to January of START_YEAR. For example, year
		// index 34 and month index 1 with START_YEAR 1990 give February 2024, which has 29 days.
		calendar.set(START_YEAR + (wv_year == null ? 0 : wv_year.getCurrentItem()),
				wv_month == null ? 0 : wv_month.getCurrentItem(), 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getTime() {
		StringBuilder sb = new StringBuilder();
		// Indexes map back by adding offsets: year 34, month 2, day 4, hour 9 and minute 7 with
		// START_YEAR 1990 give 2024-03-05 09:07.
		sb.append(START_YEAR + wv_year.getCurrentItem()).append("-")
				.append(pad(wv_month.getCurrentItem() + 1)).append("-")
				.append(pad(wv_day.getCurrentItem() + 1));
		if (hasSelectTime) {
			sb.append(" ").append(pad(wv_hours.getCurrentItem())).append(":")
					.append(pad(wv_mins.getCurrentItem()));
		}
		return sb.toString();
	}

	private static String pad(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * min 到 max 的整数，个位数补 0，后面接单位
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		private int minValue;
		private int maxValue;
		private String label;

		NumericWheelAdapter(int minValue, int maxValue, String label) {
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.label = label;
		}

		@Override
		public int getItemsCount() {
			return maxValue - minValue + 1;
		}

		@Override
		public String getItem(int index) {
			return pad(minValue + index) + label;
		}

		@Override
		public int getMaximumLength() {
			return String.valueOf(maxValue).length() + label.length();
		}
	}
}
