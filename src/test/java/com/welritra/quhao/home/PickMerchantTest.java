/*
 * Tests the merchant picker as the screen that asked for a merchant sees it: a tap on a nearby
 * row, or on a search hit, must finish with RESULT_OK and an intent naming the merchant. The
 * search path is chained by hand. The picker's search request is built into the search screen, and
 * that screen's result is handed back to the picker.
 */
package com.welritra.quhao.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.FujinMerchantListActivity;
import com.welritra.quhao.activity.FujinMerchantSearchListActivity;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class PickMerchantTest extends ServerTest {

	/**
	 * Both screens wrap their ListView in the same pull-to-refresh view id.
	 */
	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.main_pull_refresh_view)).getRefreshableView();
	}

	@Test
	public void aNearbyMerchantIsPickedForTheCaller() {
		FujinMerchantListActivity activity = Robolectric.buildActivity(FujinMerchantListActivity.class).setup().get();
		ListView list = list(activity);
		waitFor(() -> Lists.ids(list) != null && Lists.ids(list).size() == 20);
		// Lists.row has the adapter draw row 0 afresh, and that row's root_item_layout carries the
		// pick's click.
		Lists.row(list, 0).findViewById(R.id.root_item_layout).performClick();

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		// The picker answers its caller with the result code and the merchantId and
		// merchantAddress extras.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("200001", shadow.getResultIntent().getStringExtra("merchantId"));
		assertEquals("北京市东城区东长安街10号", shadow.getResultIntent().getStringExtra("merchantAddress"));
	}

	@Test
	public void aMerchantFoundBySearchIsPassedBackToTheCaller() {
		FujinMerchantListActivity picker = Robolectric.buildActivity(FujinMerchantListActivity.class).setup().get();
		picker.findViewById(R.id.btn_search).performClick();
		// The search screen is started for a result, so its answer comes back to the picker.
		ShadowActivity.IntentForResult search = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(FujinMerchantSearchListActivity.class.getName(), search.intent.getComponent().getClassName());

		FujinMerchantSearchListActivity activity = Robolectric
				.buildActivity(FujinMerchantSearchListActivity.class, search.intent).setup().get();
		((EditText) activity.findViewById(R.id.edit_search1)).setText("KTV");
		activity.findViewById(R.id.search_btn).performClick();
		ListView list = list(activity);
		waitFor(() -> Lists.ids(list) != null && Lists.ids(list).size() == 1);
		Lists.row(list, 0).findViewById(R.id.root_item_layout).performClick();
		Intent found = shadowOf(activity).getResultIntent();
		assertEquals("200005", found.getStringExtra("merchantId"));

		// Delivers the search screen's result to the picker by hand; the picker must then finish
		// itself with the same merchantId.
		shadowOf(picker).receiveResult(search.intent, Activity.RESULT_OK, found);
		assertTrue(picker.isFinishing());
		assertEquals("200005", shadowOf(picker).getResultIntent().getStringExtra("merchantId"));
	}
}
