/*
 * Turns a list of strings into rows inflated from expand_tab_choose_item, each sized by a
 * caller-set text size. A row gets the selected drawable when its position equals selectedPosition
 * and the normal drawable otherwise. setSelectedPosition changes the highlight and redraws the
 * list.
 */
package com.welritra.quhao.view.expandtab;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welritra.quhao.R;

import java.util.List;

/**
 * ViewLeft、ViewMiddle 的文字列表适配器，选中的一项用另一种背景显示。
 */
class TextAdapter extends ArrayAdapter<String> {

	private Context mContext;
	/**
	 * -1 matches no position, so at first every row gets the normal background.
	 */
	private int selectedPosition = -1;
	/**
	 * In sp; it stays 0 until setTextSize is called.
	 */
	private float textSize;
	private int selectedDrawableId;
	private int normalDrawableId;

	public TextAdapter(Context context, List<String> texts, int sId, int nId) {
		super(context, R.layout.expand_tab_choose_item, texts);
		mContext = context;
		selectedDrawableId = sId;
		normalDrawableId = nId;
	}

	/**
	 * -1 表示没有选中项
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void setTextSize(float tSize) {
		// There is no notify here, so a new size shows only when rows are next bound.
		textSize = tSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes the inflated row root, and any recycled row, is a TextView.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.expand_tab_choose_item, parent, false);
		}
		view.setText(getItem(position));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// 复用的行带着上一项的背景，两种情况都要设
		view.setBackgroundResource(position == selectedPosition ? selectedDrawableId : normalDrawableId);
		// 设背景会重置内边距，所以放在后面
		view.setPadding(20, 0, 0, 0);
		return view;
	}
}
