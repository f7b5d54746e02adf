/*
 * Lets the user pick an appointment day and half-hour slot within a shop's opening hours, and
 * returns the choice to the caller. onCreate reads the openTime and closeTime extras. initView
 * then asks init for a list of days, each holding its slots, counted from the current time plus 30
 * minutes. init fills today from the current hour (or from opening, if that is later), then adds
 * 13 further days through comHoleDays; days with no slots are dropped. init and comHoleDays share
 * one Calendar, which comHoleDays advances by a day after each call. The date strip and time grid
 * keep selectedDateTime and selectedTime current, and submit packs them into a DateTimeData set as
 * the result on the launching intent.
 */
package com.welritra.quhao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.welritra.quhao.R;
import com.welritra.quhao.adapter.HorizontalListViewAdapter;
import com.welritra.quhao.adapter.TimeGridAdapter;
import com.welritra.quhao.data.DateTimeData;
import com.welritra.quhao.view.listview.horizontal.HorizontalListView;
import com.welritra.quhao.vo.AppointmentDateTime;
import com.welritra.quhao.vo.AppointmentTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 预约时间选择
 * 
 */
public class SelectAppointmentTimeActivity extends QuhaoBaseActivity {
	/**
	 * 日期选择
	 */
	private HorizontalListView dateListView;
	
	/**
	 * 时间选择
	 */
	private GridView timeGridView;
	
	private Button submit;
	
	/**
	 * 商家开门时间
	 */
	private String openTime;
	
	/**
	 * 商家关门时间 
	 */
	private String closeTime;

	/**
	 * 日期适配器
	 */
	private HorizontalListViewAdapter horizontalListViewAdapter;

	/**
	 * Created for the first day shown; after that only its times list is swapped when the day
	 * changes.
	 */
	private TimeGridAdapter timeAdapter;

	/**
	 * 日期列表
	 */
	private List<AppointmentDateTime> dateTimes;

	/**
	 * Day currently highlighted; onClick reads it with selectedTime to build the result.
	 */
	private AppointmentDateTime selectedDateTime;

	private AppointmentTime selectedTime;

	/**
	 * Launching intent, which is also returned as the result, so its incoming extras go back with
	 * the selection.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView; super.onCreate runs once the
		// layout is set, and the inherited btnBack is used only after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_appointment_time_layout);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// openTime is split on ':' with no null check, so it must look like "9:00"; a missing or
		// empty closeTime falls back to 24:00 inside init.
		openTime = intent.getStringExtra("openTime");
		closeTime = intent.getStringExtra("closeTime");
		// 返回
		btnBack.setOnClickListener(goBack(this));
		
		dateListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		timeGridView = (GridView) findViewById(R.id.time_grid);
		submit = (Button) findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);
		initView();
	}

	private void initView() {
		initDateTimes();
		horizontalListViewAdapter = new HorizontalListViewAdapter(this, dateTimes);
		dateListView.setAdapter(horizontalListViewAdapter);
		dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a day reselects its first slot, so a time from the previous day never
				// stays selected; every stored day has at least one slot, so get(0) holds.
				horizontalListViewAdapter.setSelectIndex(position);
				horizontalListViewAdapter.notifyDataSetChanged();
				selectedDateTime = dateTimes.get(position);
				if (timeAdapter == null) {
					timeAdapter = new TimeGridAdapter(SelectAppointmentTimeActivity.this,
							selectedDateTime
							.appointmentTimes);
					timeGridView.setAdapter(timeAdapter);
				} else {
					timeAdapter.times = selectedDateTime.appointmentTimes;
				}
				selectedTime = selectedDateTime.appointmentTimes.get(0);
				timeAdapter.setSelectIndex(0);
				timeAdapter.notifyDataSetChanged();
			}
		});
		horizontalListViewAdapter.setSelectIndex(0);
		// Needs init to have produced at least one day; the first day is highlighted and its slots
		// are shown on start.
		selectedDateTime = dateTimes.get(0);
		horizontalListViewAdapter.notifyDataSetChanged();
		if (timeAdapter == null) {
			timeAdapter = new TimeGridAdapter(this, selectedDateTime.appointmentTimes);
			timeGridView.setAdapter(timeAdapter);
		} else {
			timeAdapter.times = selectedDateTime.appointmentTimes;
		}
		selectedTime = selectedDateTime.appointmentTimes.get(0);
		timeAdapter.setSelectIndex(0);
		timeAdapter.notifyDataSetChanged();

		timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 indexes the current day's slot list, the same list the adapter displays.
				selectedTime = selectedDateTime.appointmentTimes.get(arg2);
				timeAdapter.setSelectIndex(arg2);
				timeAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initDateTimes() {
		Calendar cal = Calendar.getInstance();
		// Shift now by 30 minutes so that today's first offered slot lies after that point.
		cal.add(Calendar.MINUTE, 30);
		dateTimes = init(openTime, closeTime, cal);
	}
	
	private static List<AppointmentDateTime> init(String openTime, String closeTime, Calendar cal) {
		List<AppointmentDateTime> dateTimes = new ArrayList<AppointmentDateTime>();
		
		String[] openTimes = openTime.split(":");
		int openHour = Integer.valueOf(openTimes[0]);
		int openMin = Integer.valueOf(openTimes[1]);
		
		String[] closeTimes = (closeTime == null || closeTime.length() <= 0 ? "24:00" : closeTime).split(":");
		// closeHour is the hour before the closing hour, wrapping at midnight: "22:00" gives 21
		// and the default "24:00" gives 23, so the last slot ends up one hour before closing.
		int closeHour = (Integer.valueOf(closeTimes[0]) + 23) % 24;
		int closeMin = Integer.valueOf(closeTimes[1]);
		
		// A closing hour of 1 to 5 maps to 0..4 here; such days instead run to a last slot of
		// 24:00.
		if ((closeHour >= 0 && closeHour <= 4)) {
			closeHour = 24;
			closeMin = 0;
		}
		
		int curHour = cal.get(Calendar.HOUR_OF_DAY);
		int curMin = cal.get(Calendar.MINUTE);
		
		// Before opening, today is built from the opening time; curHour keeps its earlier value,
		// so neither branch below runs for today.
		if (curHour < openHour) {
			int curHourC = openHour;
			int curMinC = openMin;
			
			comHoleDays(cal, dateTimes, openHour, openMin, closeHour, closeMin, curHourC, curMinC);
			// comHoleDays already moved to the next day; step back so it is not skipped below
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		// From the current hour: that hour offers only :30, and only if the shifted minute is
		// under 30; later hours offer :00 and :30; closeHour adds :30 only when closeMin is 30 or
		// more. Example: shifted time 14:20, open 09:00, close 22:00 gives 14:30, 15:00 … 20:30,
		// 21:00.
		if (curHour == openHour) {
			AppointmentDateTime dateTime = new AppointmentDateTime();
			dateTime.year = cal.get(Calendar.YEAR);
			dateTime.month = cal.get(Calendar.MONTH) + 1;
			dateTime.day = cal.get(Calendar.DAY_OF_MONTH);
			dateTime.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			List<AppointmentTime> times = new ArrayList<AppointmentTime>();
			for (int j = curHour; j <= closeHour; j++) {
				if(j == curHour) {
					if (curMin < 30 && openMin <=30 && (j < closeHour || closeMin >= 30)) {
						AppointmentTime time = new AppointmentTime();
						time.hour = j;
						time.minute = 30;
						times.add(time);
					}
				}else if(j == closeHour) {
					if(closeMin < 30) {
						AppointmentTime time = new AppointmentTime();
						time.hour = j;
						time.minute = 0;
						times.add(time);
					} else {
						AppointmentTime time1 = new AppointmentTime();
						time1.hour = j;
						time1.minute = 0;
						times.add(time1);

						AppointmentTime time2 = new AppointmentTime();
						time2.hour = j;
						time2.minute = 30;
						times.add(time2);
					}
				}else {
					AppointmentTime time1 = new AppointmentTime();
					time1.hour = j;
					time1.minute = 0;
					times.add(time1);

					AppointmentTime time2 = new AppointmentTime();
					time2.hour = j;
					time2.minute = 30;
					times.add(time2);
				}
			}
			if (!times.isEmpty()) {
				dateTime.appointmentTimes = times;
				dateTimes.add(dateTime);
			}
		}
		
		// Same slot rule as the opening-hour branch; if the current hour is already past
		// closeHour, the loop does not run and today is left out.
		if (curHour > openHour) {
			AppointmentDateTime dateTime = new AppointmentDateTime();
			dateTime.year = cal.get(Calendar.YEAR);
			dateTime.month = cal.get(Calendar.MONTH) + 1;
			dateTime.day = cal.get(Calendar.DAY_OF_MONTH);
			dateTime.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			List<AppointmentTime> times = new ArrayList<AppointmentTime>();
			for (int j = curHour; j <= closeHour; j++) {
				if(j == curHour) {
					if (curMin < 30 && openMin <=30 && (j < closeHour || closeMin >= 30)) {
						AppointmentTime time = new AppointmentTime();
						time.hour = j;
						time.minute = 30;
						times.add(time);
					}
				}else if(j == closeHour) {
					if(closeMin < 30) {
						AppointmentTime time = new AppointmentTime();
						time.hour = j;
						time.minute = 0;
						times.add(time);
					} else {
						AppointmentTime time1 = new AppointmentTime();
						time1.hour = j;
						time1.minute = 0;
						times.add(time1);

						AppointmentTime time2 = new AppointmentTime();
						time2.hour = j;
						time2.minute = 30;
						times.add(time2);
					}
				}else {
					AppointmentTime time1 = new AppointmentTime();
					time1.hour = j;
					time1.minute = 0;
					times.add(time1);

					AppointmentTime time2 = new AppointmentTime();
					time2.hour = j;
					time2.minute = 30;
					times.add(time2);
				}
			}
			if (!times.isEmpty()) {
				dateTime.appointmentTimes = times;
				dateTimes.add(dateTime);
			}
		}
		
		int curHourC = openHour;
		int curMinC = openMin;
		// Move to tomorrow at the opening hour; each of the 13 calls adds that day if it has
		// slots, then advances the shared Calendar.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, openHour);
		cal.set(Calendar.MINUTE, 0);
		for (int i = 0; i < 13; i++) {
			comHoleDays(cal, dateTimes, openHour, openMin, closeHour, closeMin, curHourC, curMinC);
		}
		return dateTimes;
	}
	
	/**
	 * Builds one full day for cal's date starting at curHourC, which both callers set to openHour
	 * with curMinC equal to openMin. The first hour gives :00 and :30 when opening is on the hour,
	 * only :30 when openMin is 1..30, and nothing above 30. Example: open 09:15, close 18:00 gives
	 * 09:30, 10:00 … 16:30, 17:00.
	 */
	private static void comHoleDays(Calendar cal, List<AppointmentDateTime> dateTimes, int openHour, int openMin, 
			int closeHour, int closeMin, int curHourC, int curMinC) {
		AppointmentDateTime dateTime = new AppointmentDateTime();
		dateTime.year = cal.get(Calendar.YEAR);
		dateTime.month = cal.get(Calendar.MONTH) + 1;
		dateTime.day = cal.get(Calendar.DAY_OF_MONTH);
		dateTime.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		List<AppointmentTime> times = new ArrayList<AppointmentTime>();
		for (int j = curHourC; j <= closeHour; j++) {
			if(j == curHourC) {
				if (curMinC <= 30 && openMin <=30) {
					if (curMinC <= 0 && openMin <=0) {
						AppointmentTime time1 = new AppointmentTime();
						time1.hour = j;
						time1.minute = 0;
						times.add(time1);
					}
					AppointmentTime time = new AppointmentTime();
					time.hour = j;
					time.minute = 30;
					times.add(time);
				}
			}else if(j == closeHour) {
				if(closeMin < 30) {
					AppointmentTime time = new AppointmentTime();
					time.hour = j;
					time.minute = 0;
					times.add(time);
				} else {
					AppointmentTime time1 = new AppointmentTime();
					time1.hour = j;
					time1.minute = 0;
					times.add(time1);

					AppointmentTime time2 = new AppointmentTime();
					time2.hour = j;
					time2.minute = 30;
					times.add(time2);
				}
			}else {
				AppointmentTime time1 = new AppointmentTime();
				time1.hour = j;
				time1.minute = 0;
				times.add(time1);

				AppointmentTime time2 = new AppointmentTime();
				time2.hour = j;
				time2.minute = 30;
				times.add(time2);
			}
		}
		// Dropping empty days keeps appointmentTimes.get(0) valid for every stored day.
		if (!times.isEmpty()) {
			dateTime.appointmentTimes = times;
			dateTimes.add(dateTime);
		}

		// cal is advanced here, so after each call the caller already sees the next day at
		// openHour:00.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, openHour);
		cal.set(Calendar.MINUTE, 0);
	}
	@Override
	public void onClick(View v) {
		// isClick blocks repeated taps; message 1000 goes to unlockHandler on every path,
		// including the early return below.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
				case R.id.btn_submit:
					unlockHandler.sendEmptyMessage(1000);
					if (selectedDateTime == null || selectedTime == null) {
						return;
					}
					// month is already 1-based, since init added 1 to the zero-based
					// Calendar.MONTH.
					DateTimeData data = new DateTimeData();
					data.setYear(selectedDateTime.year);
					data.setMonth(selectedDateTime.month);
					data.setDay(selectedDateTime.day);
					data.setDayOfWeek(selectedDateTime.dayOfWeek);
					data.setHour(selectedTime.hour);
					data.setMinute(selectedTime.minute);
					Bundle mBundle = new Bundle();
					mBundle.putParcelable("selectedDateTime", data);
					// The result rides on the launching intent under the key selectedDateTime.
					intent.putExtras(mBundle); 
					setResult(RESULT_OK, intent);
					finish();
					break;
				default:
					unlockHandler.sendEmptyMessage(1000);
					break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on ACTION_DOWN, and always passes the event on to super so the tap still
		// reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// isShouldHideInput returns false for a null view, so v is a non-null EditText
			// whenever the keyboard is hidden.
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Strict comparisons against the EditText's window rectangle from getLocationInWindow;
			// a tap exactly on an edge counts as outside.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。  
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点  
		return false;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
			manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
