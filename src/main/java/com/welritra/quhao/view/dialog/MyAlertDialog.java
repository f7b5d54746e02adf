/*
 * Wraps a themed Dialog built from view_alert_dialog behind chained setters. The fields hold the
 * child views that builder() looks up, the setters change their text and visibility, and show()
 * reads the buttons' visibility as the record of which buttons were set. Every method except the
 * constructor uses those fields, so each one depends on builder().
 */
package com.welritra.quhao.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritra.quhao.R;

/**
 * 提示框：标题、内容或自定义 View，加"取消"/"确定"两个按钮。
 * 先调 builder() 建出对话框，再调其余方法。标题、内容、View、按钮都只在设置过时显示；
 * 按钮点了以后先执行传入的监听，再关掉对话框。一个按钮也没设时，show() 加一个关掉对话框的"确定"。
 */
public class MyAlertDialog {

	private Context context;
	private Dialog dialog;
	private Display display;
	private LinearLayout lLayout_bg;
	private TextView txtTitle;
	private TextView txtMsg;
	private LinearLayout viewLayout;
	private Button btnNeg;
	private Button btnPos;

	public MyAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);

		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtMsg = (TextView) view.findViewById(R.id.txt_msg);
		viewLayout = (LinearLayout) view.findViewById(R.id.dialog_view_layout);
		btnNeg = (Button) view.findViewById(R.id.btn_neg);
		btnPos = (Button) view.findViewById(R.id.btn_pos);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 宽度为屏幕的 85%
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txtTitle.setText(title);
		// A null or empty title hides the view so it takes no space; a later call with text shows
		// it again.
		txtTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		txtMsg.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
		return this;
	}

	public MyAlertDialog setView(View view) {
		// Clearing first keeps one custom view in the slot, so calling again replaces it.
		viewLayout.removeAllViews();
		viewLayout.addView(view);
		viewLayout.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		setButton(btnPos, text, listener);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		setButton(btnNeg, text, listener);
		return this;
	}

	/**
	 * Shared by both buttons. It sets the label, makes the button visible and wraps the listener.
	 * A second call replaces the earlier listener, and a null listener only dismisses.
	 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		// Visibility is the only record kept of which buttons were set, and setButton is what
		// turns it on.
		if (btnPos.getVisibility() != View.VISIBLE && btnNeg.getVisibility() != View.VISIBLE) {
			// The null listener makes the default button just close the dialog.
			setPositiveButton("确定", null);
		}
		// Skips show when the dialog is already open, so calling show() again is harmless.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

}
