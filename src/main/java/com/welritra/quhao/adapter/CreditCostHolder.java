/*
 * Caches a credit cost row's views; layouts and check box are public, text views package-private.
 */
package com.welritra.quhao.adapter;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CreditCostHolder {

	public LinearLayout creditLayout;
	TextView date;
	TextView merchantName;
	TextView desc;
	public LinearLayout cbLayout;
	public CheckBox cb;
	
}
