/*
 * Centers a button's left icon and its text as one block: content is laid out from the left edge,
 * and onDraw shifts the whole canvas right by half of the unused width. init sets the left gravity
 * that this shift assumes, and onDraw adds the icon width and the drawable padding to the measured
 * text width.
 */
package com.welritra.quhao.view.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * 左边图标和文字一起居中的按钮(普通 Button 的左图标贴在左边缘)。
 */
public class DrawableLeftCenterButton extends Button {

	public DrawableLeftCenterButton(Context context) {
		super(context);
		init();
	}

	public DrawableLeftCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 内容从左边开始排，onDraw 再整体移到中间
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 图标、间距和文字的总宽，整体平移到按钮中间
		float contentWidth = getPaint().measureText(getText().toString());
		// Index 0 of the compound drawables is the left one; when no icon is set, only the text
		// width counts.
		Drawable drawableLeft = getCompoundDrawables()[0];
		if (drawableLeft != null) {
			contentWidth += drawableLeft.getIntrinsicWidth() + getCompoundDrawablePadding();
		}
		canvas.save();
		// Left gravity already puts content at paddingLeft, so that is subtracted. Example: width
		// 300, padding 20, content 100 gives a shift of 80, so the content spans 100 to 200.
		canvas.translate((getWidth() - contentWidth) / 2 - getPaddingLeft(), 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
