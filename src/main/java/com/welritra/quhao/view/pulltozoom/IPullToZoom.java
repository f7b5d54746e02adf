/*
 * Defines the contract for a pull-to-zoom view built around a scrollable root of type T. It reads
 * extra XML attributes, exposes the header and zoom views, and reports whether zooming, parallax
 * and header hiding are in effect.
 */
package com.welritra.quhao.view.pulltozoom;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    /**
     * 处理xml中的其他属性
     */
    void handleStyledAttributes(TypedArray a);

    /**
     * 是否支持下拉放大效果
     */
    boolean isPullToZoomEnabled();

    /**
     * 是否有聚焦效果
     */
    boolean isParallax();

    /**
     * 获取顶部控件
     */
    View getHeaderView();

    /**
     * 获取缩放控件
     */
    View getZoomView();

    /**
     * 获取ScrollView或GridView的rootView，一般是ScrollView或 GridView
     */
    T getPullRootView();

    /**
     * 是否正在下拉放大
     */
    boolean isZooming();

    /**
     * 是否需要隐藏或者展示问题
     */
    boolean isHideHeader();
}
