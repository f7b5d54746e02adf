/*
 * Shows a spinner dialog built from view_loading_dialog with the AlertDialogStyle theme, and sends
 * setTitle text to the loading_text view instead of the window title.
 */
package com.welritra.quhao.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.welritra.quhao.R;

/**
 * 加载中的转圈提示框，setTitle 的文字显示在转圈下面
 */
public class LoadingDialog extends Dialog {

	private TextView loadingText;

	public LoadingDialog(Activity context) {
		super(context, R.style.AlertDialogStyle);
		setContentView(R.layout.view_loading_dialog);
		loadingText = (TextView) findViewById(R.id.loading_text);
	}

	@Override
	public void setTitle(CharSequence title) {
		loadingText.setText(title);
	}

}
