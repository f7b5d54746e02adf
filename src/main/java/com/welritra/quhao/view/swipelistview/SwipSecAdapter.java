/*
 * Base list adapter where each row is a new LinearLayout, horizontal by default, holding a left
 * view and a right view that subclasses build for the row's position.
 */
package com.welritra.quhao.view.swipelistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class SwipSecAdapter extends BaseAdapter {
	public Context mContext;

	public SwipSecAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout layout = new LinearLayout(mContext);

		layout.addView(generateLeftView(position));
		layout.addView(generateRightView(position));

		return layout;
	}

	protected abstract View generateLeftView(int position);

	protected abstract View generateRightView(int position);
}
