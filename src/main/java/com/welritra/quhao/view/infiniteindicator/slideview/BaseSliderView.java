/*
 * Holds the settings of one carousel page (image URL, scale type, click listener and a bundle),
 * set through chained methods, and leaves building the page view to subclasses. A subclass's
 * getView creates its views and passes them to bindEventAndShow. That method wires the click and
 * starts loading the image into the target.
 */
package com.welritra.quhao.view.infiniteindicator.slideview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welritra.quhao.R;
import com.welritra.quhao.util.tool.AsynImageLoader;

/**
 * 轮播的一页：显示 image(url) 给出的图片，点击时调用 OnSliderClickListener。
 * getBundle() 可存放调用者自己的数据(如这一页的序号)。
 */
public abstract class BaseSliderView {

	public enum ScaleType {
		/**
		 * 拉伸铺满整页
		 */
		Fit(ImageView.ScaleType.FIT_XY);

		/**
		 * The ImageView scale type applied to the target in bindEventAndShow.
		 */
		private final ImageView.ScaleType imageScaleType;

		ScaleType(ImageView.ScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
		}
	}

	public interface OnSliderClickListener {
		public void onSliderClick(BaseSliderView slider);
	}

	protected Context mContext;
	/**
	 * Created once per slider, and getBundle returns this same instance.
	 */
	private Bundle mBundle = new Bundle();
	private String mUrl;
	private ScaleType mScaleType = ScaleType.Fit;
	private OnSliderClickListener mOnSliderClickListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType type) {
		mScaleType = type;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		mOnSliderClickListener = listener;
		return this;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	/**
	 * 这一页的 View，由轮播控件放进页面
	 */
	public abstract View getView();

	/**
	 * view receives the clicks and target shows the image; they may be the same view. The settings
	 * are read during this call, so changes made afterwards do not reach a view already built.
	 */
	protected void bindEventAndShow(View view, ImageView target) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSliderClickListener != null) {
					mOnSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
		target.setScaleType(mScaleType.imageScaleType);
		// The scale type is set before the image is loaded through AsynImageLoader with mUrl and
		// no_logo.
		AsynImageLoader.showImageAsyn(target, mUrl, null, null, R.drawable.no_logo);
	}
}
