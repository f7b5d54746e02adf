/*
 * Runs two keyword searches on the search screen. The first lists five merchants in a fixed order
 * and is saved to the merchant search history; the second has no hits and shows the empty-result
 * layout.
 */
package com.welritra.quhao.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.SearchMainActivity;
import com.welritra.quhao.util.db.DBHelper;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerTest {

	@Test
	public void aKeywordWithHitsAndOneWithout() {
		SearchMainActivity activity = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
		ListView results = ((PullToRefreshListView) activity.findViewById(R.id.main_pull_refresh_view))
				.getRefreshableView();
		View noResult = activity.findViewById(R.id.no_result_layout);

		((EditText) activity.findViewById(R.id.edit_search1)).setText("家常菜");
		activity.findViewById(R.id.search_btn).performClick();
		// Waits on the count; the next line then pins the order of the five ids.
		waitFor(() -> Lists.ids(results).size() == 5);
		assertEquals(Arrays.asList("200108", "200116", "200117", "200118", "200119"), Lists.ids(results));
		// The no-result layout stays hidden while hits show.
		assertEquals(View.GONE, noResult.getVisibility());
		// the keyword joins the merchant search history
		assertEquals("家常菜",
				DBHelper.getInstance(activity).getSearchHistorysBySearchKey("merchant").get(0).getSearchContent());

		((EditText) activity.findViewById(R.id.edit_search1)).setText("火星餐厅");
		activity.findViewById(R.id.search_btn).performClick();
		// Waits on the empty-result layout, not the list, which must then hold no rows.
		waitFor(() -> noResult.getVisibility() == View.VISIBLE);
		assertTrue(Lists.ids(results).isEmpty());
	}
}
