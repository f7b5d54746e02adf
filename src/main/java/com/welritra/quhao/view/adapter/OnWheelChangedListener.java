package com.welritra.quhao.view.adapter;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed:
 * 当前wheel 位置在变化时调用
 * <li> New Wheel position is set
 * 新的Wheel 位置是
 * <li> Wheel view is scrolled
 * Wheel 视图是
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * 当前项改变时调用
     * @param wheel the wheel view whose state has changed
     *  wheel view 状态已经改变
     * @param oldValue the old value of current item wheel 原来的值
     * @param newValue the new value of current item 新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
