/*
 * Inflates expand_tab_list into itself and shows texts in a ListView through a TextAdapter, with
 * values as a parallel list read at the same positions. The initial highlight comes from looking
 * up selectedValue in values. A tap moves the highlight and reads values and texts at the tapped
 * position, so the two lists must have matching lengths.
 */
package com.welritra.quhao.view.expandtab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritra.quhao.R;

import java.util.List;

/**
 * 筛选条件的单列选择(距离、搜索类型、排序等)：texts 为显示的文字，values 为对应的值，
 * 与 selectedValue 相同的一项显示为选中。点中一项时把它的值和文字交给 OnSelectListener。
 */
public class ViewLeft extends LinearLayout {

	private ListView mListView;
	private List<String> texts;
	private List<String> values;
	private TextAdapter adapter;
	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		public void getValue(String value, String showText);
	}

	public ViewLeft(Context context, List<String> texts, List<String> values, String selectedValue) {
		super(context);
		this.texts = texts;
		this.values = values;
		init(context, selectedValue);
	}

	private void init(Context context, String selectedValue) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.expand_tab_list, this, true);
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, texts, R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17f);
		// indexOf gives -1 when selectedValue is not in values, which leaves no row highlighted;
		// with duplicates the first match wins.
		adapter.setSelectedPosition(values.indexOf(selectedValue));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight moves even when no listener is set.
				adapter.setSelectedPosition(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(values.get(position), texts.get(position));
				}
			}
		});
	}

	/**
	 * The click handler reads this field at tap time, so it can be set any time after
	 * construction.
	 */
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
