/*
 * Builds a DateTimePickerWheel on the timepicker layout with years 2015 to 2016 and starts it at
 * 31 January 2015, 14:05. It drags the month wheel up one row and checks that getTime reports 28
 * February, the last day of the new month.
 */
package com.welritra.quhao.view.wheel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welritra.quhao.R;
import com.welritra.quhao.view.Touch;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerWheelTest {

	@Test
	public void dayFollowsTheLengthOfTheChosenMonth() {
		Activity activity = Touch.activity();
		View timepickerView = LayoutInflater.from(activity).inflate(R.layout.timepicker, null);
		DateTimePickerWheel picker = new DateTimePickerWheel(timepickerView, true);
		picker.screenheight = 800;
		// Static setters: the year range is set on the class, before initDateTimePicker builds the
		// wheels.
		DateTimePickerWheel.setSTART_YEAR(2015);
		DateTimePickerWheel.setEND_YEAR(2016);
		// Months are 0-based here: 0 gives "01" in getTime.
		picker.initDateTimePicker(2015, 0, 31, 14, 5);
		Touch.show(timepickerView);
		assertEquals("2015-01-31 14:05", picker.getTime());

		// January -> February: the 31st becomes the last day of February
		View month = timepickerView.findViewById(R.id.month);
		float rowHeight = month.getHeight() / 5f;
		// One row up moves January to February. 2015 is not a leap year, so day 31 becomes 28.
		Touch.drag(month, 10, month.getHeight() / 2f, month.getHeight() / 2f - rowHeight - 1);

		assertEquals("2015-02-28 14:05", picker.getTime());
	}
}
