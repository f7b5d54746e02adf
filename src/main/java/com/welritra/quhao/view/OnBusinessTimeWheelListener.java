/*
 * Receives the clicked view and the chosen start and end times as strings.
 */
package com.welritra.quhao.view;

import android.view.View;

public interface OnBusinessTimeWheelListener {
	public void onBusinessTimeSubmitClick(View clickView,String startTime,String endTime);
}
