/*
 * A TextView that toggles on click between a line-limited view and a full view of its text.
 * mRelayout asks onMeasure to measure once with no limit to count lines, set mTooLong and show or
 * hide mImg, then measure again at the limit while collapsed. setText resets to collapsed, and
 * onClick flips mCollapsed and requests the same recount.
 */
package com.welritra.quhao.view.expandtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 可展开的文字：超过 setMaximumLines 行(默认 3 行)时只显示这几行，点一下显示全文，再点收起。
 * setImgReference 给出的图标只在文字超长时显示，展开时转成朝上。
 */
public class ExpandableTextViewSec extends TextView implements View.OnClickListener {

	private static final int DEFAULT_MAX_LINES = 3;

	private int mMaxCollapsedLines = DEFAULT_MAX_LINES;
	private boolean mCollapsed = true;
	/**
	 * Set only in onMeasure, so clicks do nothing before the first recount.
	 */
	private boolean mTooLong = false;
	/**
	 * 文字或行数限制变了，下次测量时重新数行
	 */
	private boolean mRelayout;
	private ImageView mImg;

	public ExpandableTextViewSec(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public ExpandableTextViewSec(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setMaximumLines(int lines) {
		mMaxCollapsedLines = lines;
		mRelayout = true;
		requestLayout();
	}

	public void setImgReference(ImageView img) {
		mImg = img;
		mRelayout = true;
		requestLayout();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// 新的文字(列表复用的行也是)从收起开始
		mCollapsed = true;
		mRelayout = true;
		if (mImg != null) {
			// Rotation 0 matches the collapsed state set above.
			mImg.setRotation(0);
		}
		super.setText(text, type);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mRelayout) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		mRelayout = false;
		// 先不限行数量一次，知道全文有几行
		setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: with a limit of 3, text wrapping to 5 lines is too long, while exactly 3 lines
		// is not and hides the icon.
		mTooLong = getLineCount() > mMaxCollapsedLines;
		if (mImg != null) {
			mImg.setVisibility(mTooLong ? View.VISIBLE : View.GONE);
		}
		// When expanded, the unlimited measurement is kept as the final size.
		if (mTooLong && mCollapsed) {
			setMaxLines(mMaxCollapsedLines);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onClick(View v) {
		if (!mTooLong) {
			return;
		}
		mCollapsed = !mCollapsed;
		if (mImg != null) {
			mImg.setRotation(mCollapsed ? 0 : 180);
		}
		mRelayout = true;
		requestLayout();
	}
}
