/*
 * Shows a modal dialog with a food description and a cancel button, with its background sized to
 * 85% of the screen width and 80% of its height. The constructor only stores the arguments and
 * looks up the default display. builder inflates the layout, wires the cancel button and creates
 * the Dialog. builder must run before setCancelable or show, because both call methods on the
 * Dialog that only builder creates.
 */
package com.welritra.quhao.view.dialog;

import android.app.Activity;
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

public class FoodItemDetailDialog {

	private Activity context;
	private Dialog dialog;
	private Display display;
	private LinearLayout lLayout_bg;
	private Button btnCancel;
	private TextView foodDescView;
	private String img;
	private String name;
	private String desc;

	/**
	 * The img and name arguments are stored but never read by the shown code. Only desc reaches
	 * the view, in builder.
	 */
	public FoodItemDetailDialog(Activity context, String img, String name,String desc) {
		this.context = context;
		this.img = img;
		this.name = name;
		this.desc = desc;

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Returns this so calls can be chained, e.g. new
	 * FoodItemDetailDialog(...).builder().setCancelable(false).show().
	 */
	public FoodItemDetailDialog builder() {
		// 引入布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.food_listview_item_detail, null);

		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		foodDescView = (TextView) view.findViewById(R.id.food_detail_desc);

		btnCancel = (Button) view.findViewById(R.id.btn_food_listview_item_detail_cancel);
		//取消按钮
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses only when the dialog exists and is visible, so a second tap on the
				// button does nothing.
				if(dialog !=null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		foodDescView.setText(desc);
		dialog = new Dialog(context, R.style.AlertDialogStyle);

		// 提示框
		dialog.setContentView(view);

		// Taps outside the dialog never close it; only the cancel button or a back press can,
		// unless setCancelable(false) turns off the back press.
		dialog.setCanceledOnTouchOutside(false);

		 // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), (int)(display.getHeight()*0.8)));


		return this;
	}

	public FoodItemDetailDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public void show() {
		// Calling show while the dialog is already visible is a no-op.
		if(!dialog.isShowing()){
			dialog.show();
		}
		
	}

}
