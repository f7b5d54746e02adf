/*
 * Supplies WheelView with one text view per item. getItem and getEmptyItem create a view when no
 * convertView is given, find its TextView, and set either the item's text or an empty string.
 * Subclasses provide only getItemsCount and getItemText. A text size, when set, applies only to
 * views created afterwards.
 */
package com.welritra.quhao.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以文字为条目的滚轮适配器。条目布局为 NO_RESOURCE 时用一个居中的 TextView；
 * 条目布局里的文字控件由 itemTextResource 指定，为 NO_RESOURCE 时条目布局本身就是 TextView。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected static final int NO_RESOURCE = 0;
	private static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private int textSize;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		// This takes effect for later getItem calls, and the item layout must then contain a
		// TextView with this id.
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * 只用于 NO_RESOURCE 时生成的 TextView，单位像素；不设时为 DEFAULT_TEXT_SIZE sp
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes return null, which WheelView.rebuildItems replaces with
		// getEmptyItem.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// WheelView.rebuildItems passes null here, so each rebuild creates new views.
		if (convertView == null) {
			convertView = createView(parent);
		}
		getTextView(convertView).setText(getItemText(index));
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(parent);
		}
		getTextView(convertView).setText("");
		return convertView;
	}

	private View createView(ViewGroup parent) {
		if (itemResourceId == NO_RESOURCE) {
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			if (textSize > 0) {
				// The set size is in pixels, while the fallback is in sp and so scales with the
				// user's font setting.
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			} else {
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
			}
			view.setLines(1);
			return view;
		}
		// The view is inflated against parent for its layout params but not attached; WheelView
		// adds it with its own params.
		return inflater.inflate(itemResourceId, parent, false);
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == NO_RESOURCE) {
			return (TextView) view;
		}
		return (TextView) view.findViewById(itemTextResourceId);
	}

	/**
	 * 条目在滚轮建好后不再变化(要换内容就换一个适配器)，没有需要通知的观察者
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
