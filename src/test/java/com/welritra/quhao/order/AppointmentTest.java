/*
 * Robolectric tests of booking a salon appointment through CreateAppointmentActivity and its time
 * and party-size pickers, run against the ServerTest server. The @Before method logs account
 * 100001 in and builds the booking screen for merchant 200001, open 10:00 to 22:00, with the
 * surname field filled. Picker screens are built from the intents the booking screen starts, and
 * their result intents are handed back with receiveResult. After each result the main looper is
 * advanced one second so the screen's click lock lapses before the next tap. The server's yudings
 * records are then checked.
 */
package com.welritra.quhao.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.CreateAppointmentActivity;
import com.welritra.quhao.activity.SelectAppointmentTimeActivity;
import com.welritra.quhao.activity.SelectPersonCountActivity;
import com.welritra.quhao.adapter.TimeGridAdapter;
import com.welritra.quhao.data.DateTimeData;
import com.welritra.quhao.vo.AppointmentDateTime;
import com.welritra.quhao.vo.AppointmentTime;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTest extends ServerTest {

	private CreateAppointmentActivity booking;

	@Before
	public void openBookingAtTheSalon() {
		QHClientApplication app = QHClientApplication.getInstance();
		app.accountInfo = new AccountInfo(null, "100001", "13800000001", "小明", null);
		app.isLogined = true;
		Intent intent = new Intent().putExtra("merchantId", "200001").putExtra("mname", "丝艺美发(东单店)")
				.putExtra("openTime", "10:00").putExtra("closeTime", "22:00").putExtra("cateType", "meifa");
		booking = Robolectric.buildActivity(CreateAppointmentActivity.class, intent).setup().get();
		((EditText) booking.findViewById(R.id.xing_edit)).setText("王");
	}

	@Test
	public void bookingForAChosenTimeAndPartySizeIsStored() {
		// the time picker, opened with the merchant's hours, offers tomorrow 10:00 ... 21:00
		booking.findViewById(R.id.appointment_time_layout).performClick();
		Intent toPicker = shadowOf(booking).getNextStartedActivity();
		assertEquals("10:00", toPicker.getStringExtra("openTime"));
		SelectAppointmentTimeActivity picker = Robolectric.buildActivity(SelectAppointmentTimeActivity.class, toPicker)
				.setup().get();
		// Tomorrow is found in the day list by day of month, since the list's first entry depends
		// on the current time.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		AdapterView<?> days = picker.findViewById(R.id.horizon_listview);
		int day = 0;
		while (((AppointmentDateTime) days.getAdapter().getItem(day)).day != tomorrow.get(Calendar.DAY_OF_MONTH)) {
			day++;
		}
		days.performItemClick(null, day, day);
		GridView times = picker.findViewById(R.id.time_grid);
		List<AppointmentTime> slots = ((TimeGridAdapter) times.getAdapter()).times;
		// Slots run from the 10:00 opening to 21:00, one hour before the 22:00 close, and the last
		// slot falls on the hour.
		assertEquals(10, slots.get(0).hour);
		assertEquals(21, slots.get(slots.size() - 1).hour);
		assertEquals(0, slots.get(slots.size() - 1).minute);
		// Slots are half-hour steps from 10:00, so index 17 is 10:00 + 17 × 30 minutes.
		times.performItemClick(null, 17, 17); // 18:30
		picker.findViewById(R.id.btn_submit).performClick();
		// The picker's own result intent is handed to the booking screen, linking the two
		// separately built activities.
		shadowOf(booking).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen's click lock

		booking.findViewById(R.id.person_count_layout).performClick();
		Intent toCount = shadowOf(booking).getNextStartedActivity();
		SelectPersonCountActivity counter = Robolectric.buildActivity(SelectPersonCountActivity.class, toCount).setup()
				.get();
		ListView counts = counter.findViewById(R.id.person_count_list_view);
		// Position 3 is stored as renshu 4, so the count list starts at one person.
		counts.performItemClick(null, 3, 3);
		counter.findViewById(R.id.btn_submit).performClick();
		shadowOf(booking).receiveResult(toCount, Activity.RESULT_OK, shadowOf(counter).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		booking.findViewById(R.id.btn_submit).performClick();
		waitFor(booking::isFinishing);

		// The newest booking is taken as the last one found for the salon, so earlier seeded
		// bookings do not affect the check.
		List<JSONObject> made = server.store.findAll("yudings", "mid", "200001");
		JSONObject yuding = made.get(made.size() - 1);
		// shijian is stored as yyyy-MM-dd HH:mm. Calendar months start at 0, hence the + 1.
		assertEquals(String.format("%04d-%02d-%02d 18:30", tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH)), yuding.optString("shijian"));
		assertEquals("4", yuding.optString("renshu"));
		assertEquals("王", yuding.optString("xing"));
		assertEquals("13800000001", yuding.optString("mobile"));
		assertEquals("created", yuding.optString("status"));
	}

	@Test
	public void aMerchantClosingAtMidnightOffersSlotsUntil23() {
		// a salon closing at 00:00 opens the time picker with its evening slots instead of crashing
		CreateAppointmentActivity late = Robolectric.buildActivity(CreateAppointmentActivity.class,
				new Intent(booking.getIntent()).putExtra("closeTime", "00:00")).setup().get();
		// This screen is built from a copy of the @Before intent with only closeTime changed to
		// 00:00.
		late.findViewById(R.id.appointment_time_layout).performClick();
		SelectAppointmentTimeActivity picker = Robolectric.buildActivity(SelectAppointmentTimeActivity.class,
				shadowOf(late).getNextStartedActivity()).setup().get();
		AdapterView<?> days = picker.findViewById(R.id.horizon_listview);
		int last = days.getAdapter().getCount() - 1; // a whole day, whatever the time now
		days.performItemClick(null, last, last);
		List<AppointmentTime> slots = ((TimeGridAdapter) ((GridView) picker.findViewById(R.id.time_grid))
				.getAdapter()).times;
		// With a 00:00 close the last slot is 23:00, following the same one-hour-before-closing
		// rule as 22:00 giving 21:00.
		assertEquals(10, slots.get(0).hour);
		assertEquals(23, slots.get(slots.size() - 1).hour);
		assertEquals(0, slots.get(slots.size() - 1).minute);
	}

	@Test
	public void bookingOutsideTheMerchantsHoursIsRefused() {
		int before = server.store.all("yudings").size();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A DateTimeData for tomorrow at 23:00, after the 22:00 close, is delivered directly as
		// the picker's result without building the picker screen.
		DateTimeData late = new DateTimeData();
		late.setYear(tomorrow.get(Calendar.YEAR));
		late.setMonth(tomorrow.get(Calendar.MONTH) + 1);
		late.setDay(tomorrow.get(Calendar.DAY_OF_MONTH));
		late.setHour(23);
		booking.findViewById(R.id.appointment_time_layout).performClick();
		shadowOf(booking).receiveResult(shadowOf(booking).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("selectedDateTime", late));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen's click lock
		booking.findViewById(R.id.person_count_layout).performClick();
		shadowOf(booking).receiveResult(shadowOf(booking).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("selectedPersonCount", "2"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		booking.findViewById(R.id.btn_submit).performClick();
		// The test waits for a toast starting with the failure prefix, then checks the full
		// reason, that the screen stays open and that no yuding was added.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("预订失败"));

		assertEquals("预订失败：不在商家营业时间内", ShadowToast.getTextOfLatestToast());
		assertFalse(booking.isFinishing());
		assertEquals(before, server.store.all("yudings").size());
	}
}
