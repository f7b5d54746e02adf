/*
 * Two hooks that a content view in the expand-tab picker implements to show or hide its content.
 */
package com.welritra.quhao.view.expandtab;

public interface ViewBaseAction {
	/**
	 * 显示内容的方法
	 */
	public void show();

	/**
	 * 用于控制内容隐藏的方法
	 */
	public void hide();

}
