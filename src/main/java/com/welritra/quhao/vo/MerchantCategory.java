/*
 * Declares an empty public type with no fields or methods.
 */
package com.welritra.quhao.vo;

public class MerchantCategory {

	
}
