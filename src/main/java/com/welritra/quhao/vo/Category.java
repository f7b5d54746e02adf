/*
 * Plain holder for a merchant category's type code and display name.
 */
package com.welritra.quhao.vo;

/**
 * 商家分类
 */
public class Category {

	public String categoryType;

	public String cateName;

}
