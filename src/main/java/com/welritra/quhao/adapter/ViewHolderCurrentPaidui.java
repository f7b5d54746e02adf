/*
 * Holds the views of one row, so a rebind needs no repeated findViewById lookups; the public
 * fields are set directly.
 */
package com.welritra.quhao.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolderCurrentPaidui {
	public ImageView merchantImg;
	public TextView merchantName;
	public TextView beforeYou;
	public TextView myNumber;
	public Button cancelBtn;
	public RelativeLayout youhuiLayout;
	
}
