/*
 * Shows the business-time wheel in an activity and drags its start hour, start minute and end hour
 * wheels up by whole rows. It then presses submit and checks the start and end texts the listener
 * receives.
 */
package com.welritra.quhao.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welritra.quhao.R;

@RunWith(RobolectricTestRunner.class)
public class BusinessTimeSelectedWheelTest {

	/**
	 * Stays null unless submit reaches the listener, so a lost callback fails at the first
	 * assertion with a NullPointerException.
	 */
	private String[] submitted;

	@Test
	public void draggedHoursAndMinutesReachTheListener() {
		BusinessTimeSelectedWheel wheel = new BusinessTimeSelectedWheel(
				Touch.activity(), true, "选择营业时间", "开始时间", "结束时间");
		wheel.setOnBusinessTimeWheelListener(new OnBusinessTimeWheelListener() {
			@Override
			public void onBusinessTimeSubmitClick(View clickView, String startTime, String endTime) {
				submitted = new String[] { startTime, endTime };
			}
		});
		Touch.show(wheel);

		// finger up by n rows moves the wheel on by n items
		dragRows(wheel.findViewById(R.id.start_hour), 9);
		dragRows(wheel.findViewById(R.id.start_minute), 6);
		dragRows(wheel.findViewById(R.id.end_hour), 21);
		wheel.findViewById(R.id.business_time_select_submit).performClick();

		// Six minute rows give 30, and the untouched end minute comes through unpadded as "0",
		// hence "21:0".
		assertEquals("9:30", submitted[0]);
		assertEquals("21:0", submitted[1]);
	}

	private static void dragRows(View wheel, int rows) {
		// Assumes five visible rows. For a height of 500, a row is 100, and 9 rows drag from 250
		// to -651. The extra pixel keeps the finger from stopping exactly on a row boundary.
		float rowHeight = wheel.getHeight() / 5f;
		float startY = wheel.getHeight() / 2f;
		Touch.drag(wheel, 10, startY, startY - rows * rowHeight - 1);
	}
}
