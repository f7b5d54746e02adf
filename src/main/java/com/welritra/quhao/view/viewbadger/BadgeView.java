/*
 * Overlays a small rounded red badge on the top-right corner of an existing view. The constructor
 * styles and hides the badge, then applyTo swaps the target for a FrameLayout that holds both the
 * target and the badge. After that, show and hide only toggle visibility, and the text comes from
 * the usual TextView setters.
 */
package com.welritra.quhao.view.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritra.quhao.view.luckypanview.DensityUtil;

/**
 * 贴在目标控件右上角的红色小圆角标(数字)。构造时把目标控件在原位置换成一个 FrameLayout，
 * 里面放目标控件和角标；show()/hide() 显示或隐藏角标。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextSize(12);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int padding = DensityUtil.dip2px(context, 5);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(DensityUtil.dip2px(context, 8));
		background.setColor(Color.RED);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
		applyTo(target);
	}

	private void applyTo(View target) {
		// The target must already have a ViewGroup parent. Its params and index are read before
		// removeView, since after removal indexOfChild would return -1.
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams params = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		// 容器接过目标原来的布局参数；按权重分配的边(0)在容器里铺满
		container.addView(target, new FrameLayout.LayoutParams(
				params.width == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : params.width,
				params.height == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : params.height));
		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				DensityUtil.dip2px(getContext(), 16), Gravity.RIGHT | Gravity.TOP);
		// The badge is added second, so it draws over the target.
		container.addView(this, badgeParams);
		// The container takes the target's old index and params, filling the slot the target had.
		parent.addView(container, index, params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
