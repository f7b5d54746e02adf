/*
 * Adapts WheelView to the picker's simple text adapters. setAdapter wraps a WheelAdapter in an
 * AbstractWheelTextAdapter of plain centred TextViews, and addChangingListener wraps the listener
 * so that it receives this DateTimeWheelView.
 */
package com.welritra.quhao.view.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.welritra.quhao.view.wheel.adapters.AbstractWheelTextAdapter;

/**
 * 日期时间选择用的滚轮：条目来自文字适配器 WheelAdapter，变化通知 OnDateTimeWheelChangedListener。
 */
public class DateTimeWheelView extends WheelView {

	private int textSize;

	public DateTimeWheelView(Context context) {
		super(context);
	}

	public DateTimeWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 条目文字大小(像素)，在 setAdapter 之前设置
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setAdapter(final WheelAdapter adapter) {
		// 0 即 NO_RESOURCE：条目是居中的 TextView
		AbstractWheelTextAdapter viewAdapter = new AbstractWheelTextAdapter(getContext(), 0, 0) {
			@Override
			public int getItemsCount() {
				return adapter.getItemsCount();
			}

			@Override
			protected CharSequence getItemText(int index) {
				return adapter.getItem(index);
			}
		};
		// Zero means unset, so items keep the text adapter's default size.
		if (textSize > 0) {
			viewAdapter.setTextSize(textSize);
		}
		setViewAdapter(viewAdapter);
	}

	public void addChangingListener(final OnDateTimeWheelChangedListener listener) {
		// The anonymous argument's type selects WheelView's overload rather than this method, so
		// there is no recursion.
		addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				listener.onChanged(DateTimeWheelView.this, oldValue, newValue);
			}
		});
	}
}
