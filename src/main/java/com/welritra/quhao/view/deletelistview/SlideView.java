/*
 * A horizontal scroll row that holds a content holder as wide as the row, followed by a
 * fixed-width red delete label, so scrolling left reveals the label. onMeasure stretches the
 * holder to the row's own width before each measure pass. onTouchEvent lets HorizontalScrollView
 * handle the drag, then on release or cancel snaps to either closed or fully open.
 */
package com.welritra.quhao.view.deletelistview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.view.luckypanview.DensityUtil;

/**
 * 可左滑删除的列表条目：setContentView 放入的内容占满整行，右边藏着"删除"按钮；
 * 向左滑过按钮一半宽度松手即停在露出按钮的位置，否则合上。
 */
public class SlideView extends HorizontalScrollView {

	private FrameLayout mContentHolder;
	private TextView mDeleteButton;
	private int mDeleteWidth;

	public SlideView(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		mContentHolder = new FrameLayout(context);
		// The width of 0 is replaced in onMeasure with the measured width before any layout uses
		// it.
		container.addView(mContentHolder, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
		// Width of the label in pixels, which is also the largest scroll distance and the open
		// snap target.
		mDeleteWidth = DensityUtil.dip2px(context, 80);
		mDeleteButton = new TextView(context);
		mDeleteButton.setText(R.string.delete);
		mDeleteButton.setTextColor(Color.WHITE);
		mDeleteButton.setGravity(Gravity.CENTER);
		mDeleteButton.setBackgroundColor(Color.RED);
		container.addView(mDeleteButton, new LinearLayout.LayoutParams(mDeleteWidth,
				LinearLayout.LayoutParams.MATCH_PARENT));
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setContentView(View view) {
		// Clearing first keeps the holder to one child, so a second call replaces the earlier
		// content.
		mContentHolder.removeAllViews();
		mContentHolder.addView(view);
	}

	public void setOnDeleteClickListener(View.OnClickListener listener) {
		mDeleteButton.setOnClickListener(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 内容宽度等于本控件宽度，删除按钮在右边界外
		mContentHolder.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
		// The holder's width has already been written into its params, so the container measures
		// as content width plus label width.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Example with an 80dp label of 240px: releasing at scrollX 130 (over 120) opens to
			// 240, while releasing at 100 closes to 0.
			smoothScrollTo(getScrollX() > mDeleteWidth / 2 ? mDeleteWidth : 0, 0);
			return true;
		}
		return handled;
	}
}
