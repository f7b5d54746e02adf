/*
 * Shows a PullToRefreshListView in mode BOTH and records which OnRefreshListener2 method each drag
 * calls. It checks that after switching to PULL_FROM_START, a pull up calls nothing and a pull
 * down still calls onPullDownToRefresh.
 */
package com.welritra.quhao.view.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welritra.quhao.view.Touch;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/**
	 * One word per callback, so the order of calls is checked as a single string.
	 */
	private String calls = "";

	@Test
	public void eachDirectionCallsItsOwnListenerMethodAsTheModeAllows() {
		PullToRefreshListView view = new PullToRefreshListView(Touch.activity());
		view.setMode(PullToRefreshBase.Mode.BOTH);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls += "down ";
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls += "up ";
			}
		});
		Touch.show(view);

		// Finger from y=450 to y=50 is a pull up. It calls onPullUpToRefresh and leaves the view
		// refreshing until onRefreshComplete.
		Touch.drag(view, 10, 450, 50);
		assertEquals("up ", calls);
		assertTrue(view.isRefreshing());
		// Completed here so the later drags start from a view that is not refreshing.
		view.onRefreshComplete();
		assertFalse(view.isRefreshing());

		// the last page is loaded: only pulling down is left
		view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The pull up adds nothing in this mode; the pull down that follows adds "down ".
		Touch.drag(view, 10, 450, 50);
		Touch.drag(view, 10, 50, 450);
		assertEquals("up down ", calls);
	}
}
