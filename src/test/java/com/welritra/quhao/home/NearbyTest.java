/*
 * Loads the nearby fragment in a bare host activity and checks its default 3000 m radius and
 * located address. It then picks 500 m in the region popup and checks that the list shrinks to two
 * merchants in a fixed order.
 */
package com.welritra.quhao.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.NearbyFragmentSec;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest extends ServerTest {

	@Test
	public void aShorterDistanceNarrowsTheNearbyList() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NearbyFragmentSec())
				.commit();
		// Runs the add now, so the fragment's views can be found.
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) host.findViewById(R.id.merchantsListView);
		// located in the default city: 3 km around the fix, first page of 20
		waitFor(() -> Lists.ids(list) != null && Lists.ids(list).size() == 20);
		assertEquals("3000米", ((TextView) host.findViewById(R.id.region_selected_name)).getText().toString());
		assertEquals("北京市东城区东长安街",
				((TextView) host.findViewById(R.id.location_result_title)).getText().toString());

		// 附近 / 500米 in the region panel leaves the two shops within 500 m
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ToggleButton) host.findViewById(R.id.region_selected_name)).setChecked(true);
		// Checking the region toggle opened this popup; its listView2 holds the distance choices.
		ListView plates = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView2);
		// Row 0 is drawn by the adapter and its name text view is clicked, as the choice listens
		// there rather than on the list item.
		View plate500 = plates.getAdapter().getView(0, null, plates);
		plate500.findViewById(R.id.plate_list_item_name_textview).performClick();
		// Exact list equality checks both which merchants remain and their order.
		waitFor(() -> Lists.ids(list).equals(Arrays.asList("200001", "200116")));
		// The toggle's label follows the chosen distance.
		assertEquals("500米", ((TextView) host.findViewById(R.id.region_selected_name)).getText().toString());
	}
}
