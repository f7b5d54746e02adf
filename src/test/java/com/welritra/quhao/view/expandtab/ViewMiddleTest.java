/*
 * Builds a two-level ViewMiddle from group texts and a child list per group index. It taps the
 * second group and then its first child. It checks that the child list follows the chosen group
 * and that the child's text, not its index, reaches OnSelectListener.
 */
package com.welritra.quhao.view.expandtab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseArray;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welritra.quhao.R;
import com.welritra.quhao.view.Touch;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewMiddleTest {

	/**
	 * Null unless the child tap is reported, so a missing call fails the last assertion.
	 */
	private String picked;

	@Test
	public void choosingAGroupListsItsChildrenAndTheChildTapIsReported() {
		SparseArray<List<String>> children = new SparseArray<List<String>>();
		children.put(0, Arrays.asList("川菜", "湘菜"));
		children.put(1, Arrays.asList("新店新菜"));
		ViewMiddle view = new ViewMiddle(Touch.activity(), Arrays.asList("全部分类", "新店新菜"), children, 0, 1);
		view.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				picked = showText;
			}
		});
		Touch.show(view);
		ListView groups = (ListView) view.findViewById(R.id.listView);
		ListView childList = (ListView) view.findViewById(R.id.listView2);
		// With the arguments given, the child list starts on group 0's two children.
		assertEquals(2, childList.getCount());

		groups.performItemClick(groups.getChildAt(1), 1, 1);
		// Runs whatever the group click posted to the main looper before the child count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, childList.getCount());
		childList.performItemClick(childList.getChildAt(0), 0, 0);

		assertEquals("新店新菜", picked);
	}
}
