package com.welritra.quhao.view.wheel;

/**
 * Wheel click listener interface.
 * The onItemClicked() method is called whenever a wheel item is clicked
 * New Wheel position is set
 * Wheel view is scrolled
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
