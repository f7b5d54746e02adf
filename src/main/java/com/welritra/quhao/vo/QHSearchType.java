/*
 * Two public strings, tpyeName and typeCode, both null after the empty constructor.
 */
package com.welritra.quhao.vo;

/**
 * 
 *  搜索时的分类输入参数
 *
 */
public class QHSearchType {

	public String tpyeName,typeCode;
	
	
	public QHSearchType(){
		
	}
	

}
