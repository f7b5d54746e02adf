/*
 * Walks the merchant list screen from its first page to its last and through the add-a-merchant
 * footer, then narrows the list with the category popup, checking the rows through Lists.
 */
package com.welritra.quhao.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.CreateMerchantActivity;
import com.welritra.quhao.activity.MerchantListActivity;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.Merchant;

@RunWith(RobolectricTestRunner.class)
public class MerchantListTest extends ServerTest {

	@Test
	public void firstPageNextPageAndACategoryThatNarrowsTheList() {
		MerchantListActivity activity = Robolectric.buildActivity(MerchantListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.merchantsListView);
		// 23 merchants lie within the default 3 km: a page of 20, then the last 3
		waitFor(() -> Lists.ids(list) != null && Lists.ids(list).size() == 20);
		// Calls the footer-refresh handler directly in place of a drag, which loads the next page.
		activity.onFooterRefresh((PullToRefreshView) activity.findViewById(R.id.main_pull_refresh_view));
		waitFor(() -> Lists.ids(list).size() == 23);

		// after the last page the footer offers to add a merchant
		activity.findViewById(R.id.merchant_create_layout).performClick();
		// The footer's click starts the creation screen.
		assertEquals(CreateMerchantActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// 中餐 in the category panel keeps the 8 restaurants of that category (taps wait out the click lock)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ToggleButton) activity.findViewById(R.id.categoryName)).setChecked(true);
		// Checking the toggle opens the category popup; the latest popup window is taken as that
		// panel.
		ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView2);
		// Position of 中餐 in the popup's category list; the next line checks it, so a reordered
		// list fails there and not in the count.
		int zhongcan = 4;
		assertEquals("中餐", categories.getAdapter().getItem(zhongcan));
		// Clicks with a null view; the listener gets position and id 4.
		categories.performItemClick(null, zhongcan, zhongcan);
		waitFor(() -> Lists.ids(list).size() == 8);
		// Every merchant left, read straight from MerchantAdapter, must carry cateType zhongcan.
		for (Merchant m : Lists.merchants(list)) {
			assertEquals("zhongcan", m.cateType);
		}
	}
}
