/*
 * Builds a dialog pinned to the bottom of the screen from view_actionsheet and fills its content
 * list with one tappable text row per addSheetItem call. The Dialog and lLayoutContent are created
 * only in builder(), so every other method depends on builder() having run. itemCount numbers the
 * rows in the order they are added and hands each row's number to its listener.
 */
package com.welritra.quhao.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritra.quhao.R;

/**
 * 从屏幕底部弹出的选项列表，最下面是"取消"。
 * 先调 builder()，再 addSheetItem(...)，最后 show()；点一项先关掉列表再执行它的监听。
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private Display display;
	private LinearLayout lLayoutContent;
	/**
	 * Rows added so far; the next row takes this value as its index.
	 */
	private int itemCount;

	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		// A minimum width equal to the display width makes the sheet span the screen.
		view.setMinimumWidth(display.getWidth());

		lLayoutContent = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Left and bottom gravity with x and y at 0 pins the window to the bottom-left corner.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 加一项，which 为它的序号（从 0 起）。
	 */
	public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Post-increment gives the first row 0 and the second 1; the value is captured final for
		// the click handler.
		final int which = itemCount++;
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setBackgroundResource(R.color.white);
		item.setTextColor(context.getResources().getColor(
				color == SheetItemColor.Red ? R.color.red : R.color.blue));
		float scale = context.getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * scale + 0.5f));
		// Leaves a 1px gap above every row except the first.
		params.topMargin = which == 0 ? 0 : 1;
		item.setLayoutParams(params);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is dismissed before the listener runs, and a null listener only
				// dismisses.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		lLayoutContent.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public enum SheetItemColor {
		Blue, Red
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

}
