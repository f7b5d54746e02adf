/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package com.welritra.quhao;

public final class Manifest
{
	public static final class permission
	{
		public static final String JPUSH_MESSAGE = "com.welritra.quhao.permission.JPUSH_MESSAGE";
	}
}
