/*
 * Reads the default display's width and height in pixels once, in the constructor, through the
 * activity's WindowManager; later rotations don't change the stored values.
 */
package com.welritra.quhao.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高（像素）
 */
public class ScreenInfo {

	private int width;
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
