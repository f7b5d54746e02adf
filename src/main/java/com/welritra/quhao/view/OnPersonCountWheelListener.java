/*
 * Receives person-count wheel changes as old and new values, plus the submitted value.
 */
package com.welritra.quhao.view;

import android.view.View;

public interface OnPersonCountWheelListener {
	public void onPersonCountChanged(int oldValue,int newValue);
	public void onPersonCountSubmitClick(View clickView,int newValue);
}
