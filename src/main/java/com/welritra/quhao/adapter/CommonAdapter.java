/*
 * Base adapter for lists with a single row layout. getView gets a recycled or new CommonViewHolder
 * for mItemLayoutId and passes it, with the row's item, to the subclass's convert. mDatas may be
 * null or be swapped through setMDatas; the count then reads 0 or the new size.
 */
package com.welritra.quhao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表adapter：每行用同一个布局，子类在convert里把一条数据绑定到CommonViewHolder。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected List<T> mDatas;

	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	/**
	 * 换成新的数据列表，调用者之后再notifyDataSetChanged
	 */
	public void setMDatas(List<T> mDatas) {
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row, and no getItem call, is requested for it.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder helper = CommonViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(helper, getItem(position));
		return helper.getConvertView();
	}

	public abstract void convert(CommonViewHolder helper, T item);

}
