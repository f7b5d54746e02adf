package com.welritra.quhao.view.wheel;

/**
 * Wheel scrolled listener interface.
 */
public interface OnDateTimeWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(DateTimeWheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(DateTimeWheelView wheel);

}
