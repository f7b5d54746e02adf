/*
 * Holds a single SlideView reference, which is null until assigned.
 */
package com.welritra.quhao.vo;

import com.welritra.quhao.view.deletelistview.SlideView;

public class ItemData {
	public SlideView slideView;
}
