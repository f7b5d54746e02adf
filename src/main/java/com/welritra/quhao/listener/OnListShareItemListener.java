/*
 * Only the row position is passed; the receiver works out which item to share.
 */
package com.welritra.quhao.listener;

/**
 * 列表的一行点了分享
 */
public interface OnListShareItemListener {

	void shareItem(int position);

}
