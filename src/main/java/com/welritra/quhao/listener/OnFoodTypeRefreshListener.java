package com.welritra.quhao.listener;

/**
 * 菜品数量加减后通知所在的界面刷新分类的数量
 */
public interface OnFoodTypeRefreshListener {

	/**
	 * @param typeId 菜品分类 id
	 * @param foodId 菜品 id
	 * @param action "plus" 加一份，"reduce" 减一份
	 */
	void onClickItem(String typeId, String foodId, String action);

}
