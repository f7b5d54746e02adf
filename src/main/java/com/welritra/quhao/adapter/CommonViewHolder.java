/*
 * Row holder for CommonAdapter. The constructor inflates the layout and tags the row with the
 * holder itself, so get can return the same holder when the row is recycled. getView looks each
 * child up once and keeps it in mViews by id. setText returns the holder so calls can be chained.
 */
package com.welritra.quhao.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter的行缓存：行布局挂在convertView上，找过的子view按id缓存。
 */
public class CommonViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();

	private View mConvertView;

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 没有可复用的行时新建一个，否则取出复用行上的holder
	 */
	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId);
		}
		// A recycled row keeps its holder and cached children, because the tag was set at
		// inflation.
		return (CommonViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public CommonViewHolder setText(int viewId, String text) {
		TextView view = (TextView) getView(viewId);
		view.setText(text);
		return this;
	}

}
