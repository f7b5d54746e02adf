/*
 * Builds a new ImageView on each getView call and uses it both for clicks and to show the image.
 */
package com.welritra.quhao.view.infiniteindicator.slideview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 只有一张图片的轮播页
 */
public class DefaultSliderView extends BaseSliderView {

	public DefaultSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		ImageView target = new ImageView(mContext);
		bindEventAndShow(target, target);
		return target;
	}
}
