package com.welritra.quhao.view.adapter;

/**
 *  Wheel clicked listener interface.
 * 
 * <p>
 * The onItemClicked() method is called whenever a wheel item is clicked
 * New Wheel position is set:
 * <li> 前
 * <li> 之后
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * 当前项被点击
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
