/*
 * Inflates view_region, then shows groups in the left ListView and the current group's children in
 * the right one, each through its own TextAdapter. The right adapter is bound once to
 * shownChildren, and showChildren refills that same list when the group changes. A group click
 * highlights the group, refills the children and clears the child highlight. A child click
 * highlights the child and reports its text.
 */
package com.welritra.quhao.view.expandtab;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritra.quhao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 两级选择(分类、区域等)：左边列出 groups，右边列出左边选中那一组在 children 里的子项。
 * 开始时选中第 groupIndex 组的第 childIndex 项；点中右边一项时把它的文字交给 OnSelectListener。
 */
public class ViewMiddle extends LinearLayout {

	private ListView groupListView;
	private ListView childListView;
	private TextAdapter groupAdapter;
	private TextAdapter childAdapter;
	/**
	 * Keyed by group position; a group with no entry shows an empty right list.
	 */
	private SparseArray<List<String>> children;
	/**
	 * 右边列表显示的子项，换组时就地换内容
	 */
	private List<String> shownChildren = new ArrayList<String>();
	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		public void getValue(String showText);
	}

	public ViewMiddle(Context context, List<String> groups, SparseArray<List<String>> children,
			int groupIndex, int childIndex) {
		super(context);
		this.children = children;
		init(context, groups, groupIndex, childIndex);
	}

	private void init(Context context, List<String> groups, int groupIndex, int childIndex) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_region, this, true);
		groupListView = (ListView) findViewById(R.id.listView);
		childListView = (ListView) findViewById(R.id.listView2);

		groupAdapter = new TextAdapter(context, groups, R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		groupAdapter.setTextSize(17f);
		groupAdapter.setSelectedPosition(groupIndex);
		groupListView.setAdapter(groupAdapter);

		// Fills shownChildren for the starting group before the child adapter is built on it.
		showChildren(groupIndex);
		// The adapter is built on shownChildren itself, so later in-place refills change what the
		// right list shows.
		childAdapter = new TextAdapter(context, shownChildren, R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		childAdapter.setTextSize(15f);
		childAdapter.setSelectedPosition(childIndex);
		childListView.setAdapter(childAdapter);

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				groupAdapter.setSelectedPosition(position);
				showChildren(position);
				// showChildren does not notify; this call's notifyDataSetChanged is what redraws
				// the right list with the new group's children, so it must come after the refill.
				childAdapter.setSelectedPosition(-1);
			}
		});
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				childAdapter.setSelectedPosition(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(shownChildren.get(position));
				}
			}
		});
		// Scrolls both lists so the starting group and child are in view.
		groupListView.setSelection(groupIndex);
		childListView.setSelection(childIndex);
	}

	private void showChildren(int groupIndex) {
		// Clearing first means a group without children leaves the right list empty instead of
		// showing the previous group's items.
		shownChildren.clear();
		if (children.get(groupIndex) != null) {
			shownChildren.addAll(children.get(groupIndex));
		}
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
