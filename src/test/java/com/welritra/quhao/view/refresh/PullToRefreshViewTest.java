/*
 * Sets up a PullToRefreshView the way inflation would and records its header and footer callbacks.
 * Pulling down must call the header listener, and pulling up the footer listener. Once the footer
 * is disabled, a pull up calls neither.
 */
package com.welritra.quhao.view.refresh;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welritra.quhao.view.Touch;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

	private PullToRefreshView view;
	/**
	 * A fresh instance per test method, so each test starts with no calls recorded.
	 */
	private String calls = "";

	@Before
	public void setUp() {
		view = new PullToRefreshView(Touch.activity());
		// as inflated from a layout: the list is the one child
		view.addView(new ListView(view.getContext()));
		// Called after the child is added, in the same order as layout inflation, which adds
		// children before onFinishInflate.
		view.onFinishInflate();
		view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView v) {
				calls += "header ";
			}
		});
		view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView v) {
				calls += "footer ";
			}
		});
		Touch.show(view);
	}

	@Test
	public void pullDownRefreshesTheHeadAndPullUpLoadsMore() {
		Touch.drag(view, 10, 50, 450);
		assertEquals("header ", calls);
		// Once the header refresh completes, the view is back at scroll 0, so the pull up that
		// follows starts from rest.
		view.onHeaderRefreshComplete();
		assertEquals(0, view.getScrollY());

		Touch.drag(view, 10, 450, 50);
		assertEquals("header footer ", calls);
	}

	@Test
	public void noLoadingMoreOnceTheFooterIsDisabled() {
		// Disabled before any drag, so the pull up must reach no listener at all.
		view.setEnableFooterView(false);
		Touch.drag(view, 10, 450, 50);
		assertEquals("", calls);
	}
}
