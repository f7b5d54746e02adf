/*
 * Tests of the two city pickers, both filled with three cities from the test server. The general
 * picker changes the application's default city and broadcasts the change, while the merchant
 * picker returns the chosen city as a result and leaves the default alone.
 */
package com.welritra.quhao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.CitySelectActivity;
import com.welritra.quhao.activity.MerchantCitySelectActivity;

@RunWith(RobolectricTestRunner.class)
public class CitySelectActivityTest extends ServerTest {

	/** Opens the screen, waits for the server's cities and picks the one at position. */
	private static <T extends Activity> T pick(Class<T> screen, int position) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.city_list);
		// The list fills asynchronously, so clicking before all three cities arrive would hit an
		// empty or partial list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// performItemClick needs a row view, so one is built from the adapter for that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return activity;
	}

	@Test
	public void choosingACityChangesTheDefaultCityAndTellsTheListeners() {
		QHClientApplication app = QHClientApplication.getInstance();
		List<String> heard = new ArrayList<String>();
		// The receiver reads the default city at delivery time, which proves the city is changed
		// before listeners are told.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(QHClientApplication.getInstance().defaultCity.cityName);
			}
		}, new IntentFilter("android.intent.action.quhao.city_changed"));

		CitySelectActivity activity = pick(CitySelectActivity.class, 1);
		// Idling the looper delivers the pending broadcast before the assertions.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("021", app.defaultCity.cityCode);
		assertEquals(1, heard.size());
		assertEquals("上海", heard.get(0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void merchantCityIsReturnedWithoutChangingTheDefaultCity() {
		MerchantCitySelectActivity activity = pick(MerchantCitySelectActivity.class, 2);

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("0571", shadow.getResultIntent().getStringExtra("MERCHANT_CITY_CODE"));
		assertEquals("杭州", shadow.getResultIntent().getStringExtra("MERCHANT_CITY_NAME"));
		// The default city must still be the one held before the pick.
		assertEquals("010", QHClientApplication.getInstance().defaultCity.cityCode);
	}
}
