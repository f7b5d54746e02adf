/*
 * Checks that the salon and training category lists load in the expected order. It also checks
 * that tapping a merchant row opens that merchant's detail screen with its merchantId. The data
 * comes from the test server, which is reset before each test.
 */
package com.welritra.quhao.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.LiFaShiMerchantDetailActivity;
import com.welritra.quhao.activity.MeiFaListActivity;
import com.welritra.quhao.activity.PeixunzhanhuiListActivity;
import com.welritra.quhao.activity.PeixunzhanhuiMerchantDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class CategoryListsTest extends ServerTest {

	@Test
	public void salonListShowsSalonsAfterAZhuantiAndOpensTheSalonPage() {
		MeiFaListActivity activity = Robolectric.buildActivity(MeiFaListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.home_list_view);
		// The test waits only for a non-empty result, so the full order is checked right after the
		// first load.
		waitFor(() -> Lists.ids(list) != null && !Lists.ids(list).isEmpty());
		// the city's zhuanti goes before the first of the 5 salons, nearest first
		assertEquals(Arrays.asList("-", "200001", "200104", "200103", "200102", "200101"), Lists.ids(list));

		// Row 1 is the first salon, since row 0 is the zhuanti entry shown as "-". The click goes
		// to the row's root_item_layout view rather than through the list's item click.
		Lists.row(list, 1).findViewById(R.id.root_item_layout).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiFaShiMerchantDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("200001", next.getStringExtra("merchantId"));
	}

	@Test
	public void trainingListOpensTheTrainingPage() {
		PeixunzhanhuiListActivity activity = Robolectric.buildActivity(PeixunzhanhuiListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.home_list_view);
		waitFor(() -> Lists.ids(list) != null && !Lists.ids(list).isEmpty());
		// Here the zhuanti is followed by three training merchants.
		assertEquals(Arrays.asList("-", "200002", "200112", "200113"), Lists.ids(list));

		// Row 2 is the second training merchant, 200112.
		Lists.row(list, 2).findViewById(R.id.root_item_layout).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PeixunzhanhuiMerchantDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("200112", next.getStringExtra("merchantId"));
	}
}
