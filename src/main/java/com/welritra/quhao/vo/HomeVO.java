/*
 * Adds a type string, empty by default, to the inherited key and cause; only the implicit
 * no-argument constructor exists.
 */
package com.welritra.quhao.vo;

public class HomeVO extends ErrorVO{
	public String type = "";
	
	private static final long serialVersionUID = 2791631794593913540L;
	
}
