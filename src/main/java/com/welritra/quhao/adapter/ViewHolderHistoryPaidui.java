/*
 * Plain holder of widget references for one row of a history list; it has no methods, and every
 * field is public, so any class can fill and read it.
 */
package com.welritra.quhao.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class ViewHolderHistoryPaidui {

    public LinearLayout cbLayout;
    
    public CheckBox cb;
    
	public ImageView merchantImg;
	
	public TextView merchantName;
	
	public TextView address;
	
	public TextView status;
	
	public RatingBar grade;
	
	public Button isComment;
	
	public Button commentBtn;
	
	public LinearLayout paiduiLayout;
	
}
