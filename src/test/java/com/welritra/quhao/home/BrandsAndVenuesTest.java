/*
 * Drives the brand and venue screens against the test server, whose data is reset before each
 * test. Each test waits for the asynchronous load, clicks the first entry and inspects the Intent
 * the activity tried to start.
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
import android.widget.GridView;
import android.widget.ListView;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.PinpaiCategoryMerchantListActivity;
import com.welritra.quhao.activity.PinpaiguanMoreActivity;
import com.welritra.quhao.activity.YlcMerchantDetailActivity;
import com.welritra.quhao.activity.YoulechangMainActivity;

@RunWith(RobolectricTestRunner.class)
public class BrandsAndVenuesTest extends ServerTest {

	@Test
	public void aBrandOfSeveralShopsListsThem() {
		PinpaiguanMoreActivity brands = Robolectric.buildActivity(PinpaiguanMoreActivity.class).setup().get();
		GridView grid = (GridView) brands.findViewById(R.id.pinpaiguan_gridview);
		// Loading is asynchronous, so the test waits until both brands are in the grid before
		// clicking.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// A null view with position 0 and id 0 clicks the first grid entry.
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(brands).getNextStartedActivity();
		assertEquals(PinpaiCategoryMerchantListActivity.class.getName(), next.getComponent().getClassName());

		PinpaiCategoryMerchantListActivity shops = Robolectric
				.buildActivity(PinpaiCategoryMerchantListActivity.class, next).setup().get();
		ListView list = (ListView) shops.findViewById(R.id.merchantsListView);
		waitFor(() -> Lists.ids(list).size() == 2);
		assertEquals(Arrays.asList("200001", "200006"), Lists.ids(list));
	}

	@Test
	public void aVenueOpensItsPage() {
		YoulechangMainActivity venues = Robolectric.buildActivity(YoulechangMainActivity.class).setup().get();
		ListView list = (ListView) venues.findViewById(R.id.merchantsListView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(venues).getNextStartedActivity();
		assertEquals(YlcMerchantDetailActivity.class.getName(), next.getComponent().getClassName());
		// The first venue's id travels as the yuleId extra.
		assertEquals("200005", next.getStringExtra("yuleId"));
	}
}
