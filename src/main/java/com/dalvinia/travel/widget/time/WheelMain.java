/*
 * Drives three WheelViews that pick a year, month and day. Changing the year or month rebuilds the
 * day wheel for that month's length. getTime turns the three current items into a yyyy-M-d string.
 * Set screenheight before calling initDateTimePicker, because the text size is taken from it
 * there.
 */
package com.dalvinia.travel.widget.time;

import java.util.Calendar;

import android.view.View;

import com.dalvinia.travel.R;

/**
 * The year, month and day wheels of the timepicker layout; the day wheel keeps to the length of
 * the picked month, and getTime gives the picked date as yyyy-M-d.
 */
public class WheelMain {
	/**
	 * Item 0 of the year wheel is START_YEAR, so year = item + START_YEAR throughout.
	 */
	private static final int START_YEAR = 1990, END_YEAR = 2100;
	private WheelView wv_year, wv_month, wv_day;
	public int screenheight;

	public WheelMain(View view) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
	}

	public void initDateTimePicker(int year, int month, int day) {
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		// Example: 2020 gives item 30. Out-of-range years are clamped because the year wheel is
		// not cyclic.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Item 0 shows "1", so the item index equals Calendar's zero-based month and getTime adds
		// 1.
		wv_month.setCurrentItem(month);

		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// The day adapter must exist before setCurrentItem below, which reads its count; the day
		// wheel is cyclic, so an index past the month's end wraps instead of clamping.
		updateDays();
		wv_day.setCurrentItem(day - 1);

		// The listeners are added after the initial positioning, so that positioning does not
		// rebuild the days again; the day wheel gets no listener because its length does not
		// depend on itself.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		// Integer division first: a screenheight of 1920 gives 19 × 3 = 57, and anything under 100
		// gives 0.
		int textSize = (screenheight / 100) * 3;
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, so only the set year, month and day 1 decide the
		// month's length.
		calendar.clear();
		calendar.set(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), 1);
		// Example: year item 30 and month item 1 give February 2020, so 29 days; setAdapter then
		// pulls a day item of 30 back to 28.
		wv_day.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	public String getTime() {
		// Year item 30, month item 1 and day item 28 give "2020-2-29", with no zero padding.
		return (wv_year.getCurrentItem() + START_YEAR) + "-" + (wv_month.getCurrentItem() + 1) + "-"
				+ (wv_day.getCurrentItem() + 1);
	}
}
