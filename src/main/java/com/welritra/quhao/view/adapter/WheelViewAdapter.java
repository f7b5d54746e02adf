package com.welritra.quhao.view.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count 获取项数
	 * 
	 * @return the count of wheel items wheel项的数量
	 */
	public int getItemsCount();

	/**
	 * item
	 * 
	 * @param index
	 *            the item indexitem index
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 *            父项
	 * @return the wheel item view
	 *  wheel view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 *如果列表完成，滚轮将调用
	 * 
	 * @return the empty item view 空项的外观.
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册观察者
	 * 
	 * @param observer
	 *            the observer to register 观察者注册
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 *  wheel view 间接地取消注册观察者
	 * 
	 * @param observer
	 *            the observer to be unregistered观察者被注销
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
