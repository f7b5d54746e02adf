/*
 * Only the position is passed, so the receiver must find and remove the item in its own list.
 */
package com.welritra.quhao.listener;

/**
 * 列表的一行被取消/删除后，通知列表所在的界面
 */
public interface OnListDeleteItemListener {

	void deleteItem(int position);

}
