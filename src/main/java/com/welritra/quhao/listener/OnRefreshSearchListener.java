/*
 * The receiver gets the history entry's text and decides how to run the search.
 */
package com.welritra.quhao.listener;

/**
 * 点了一条搜索历史，按它的内容重新搜索
 */
public interface OnRefreshSearchListener {

	void refresh(String searchContent);

}
