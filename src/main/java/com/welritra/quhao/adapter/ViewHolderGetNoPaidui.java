/*
 * Caches one row's two text views and its check box for direct rebinding.
 */
package com.welritra.quhao.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolderGetNoPaidui {
	public TextView currentNo;  //当前号位
	public TextView seatNo;
	public CheckBox cb;
	
}
