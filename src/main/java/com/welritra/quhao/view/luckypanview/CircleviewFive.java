package com.welritra.quhao.view.luckypanview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 抽奖转盘：圆盘平分成 itemCount 个扇区，指针在正上方。setStopPlace 给出要停的扇区，
 * setStopRoter(false) 开始转，转几圈后停在该扇区，并发出中奖广播("CircleActivitytwo"，
 * 附 "title" 为该扇区的奖项)。
 * 从正上方顺时针数第 i 个扇区是第 (itemCount - i) % itemCount + 1 等奖，与 CircleActivity
 * 由奖项概率算扇区的对应一致(第 0 项奖在扇区 0，第 j 项在扇区 itemCount - j)。
 */
public class CircleviewFive extends View {

	private static final String ACTION_GIFT = "CircleActivitytwo";
	private static final String[] NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八" };
	private static final int[] COLORS = { 0xFFFFD54F, 0xFFFF8A65 };
	private static final int TURNS = 5;
	private static final long DURATION = 4000;

	private int itemCount;
	private int screenWidth;
	private int stopPlace;
	private boolean stopRoter = true;
	/**
	 * 转盘已顺时针转过的角度
	 */
	private float rotation = 0;
	private ValueAnimator animator;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircleviewFive(Context context, int itemCount, int screenWidth) {
		super(context);
		this.itemCount = itemCount;
		this.screenWidth = screenWidth;
	}

	public void setStopPlace(int stopPlace) {
		this.stopPlace = stopPlace;
	}

	/**
	 * false：开始转，停在 setStopPlace 给出的扇区；true：立即停到该扇区
	 */
	public void setStopRoter(boolean stopRoter) {
		this.stopRoter = stopRoter;
		if (stopRoter) {
			if (animator != null) {
				animator.end();
			}
		} else if (animator == null) {
			startRotate();
		}
	}

	private String getPrizeName(int place) {
		return NUMBERS[(itemCount - place) % itemCount] + "等奖";
	}

	private void startRotate() {
		float sweep = 360f / itemCount;
		// 扇区中线转到正上方时的角度
		float stopAngle = 360f - (stopPlace + 0.5f) * sweep;
		float extra = ((stopAngle - rotation) % 360f + 360f) % 360f;
		animator = ValueAnimator.ofFloat(rotation, rotation + TURNS * 360f + extra);
		animator.setDuration(DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rotation = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animator = null;
				stopRoter = true;
				rotation = rotation % 360f;
				Intent intent = new Intent(ACTION_GIFT);
				intent.putExtra("title", getPrizeName(stopPlace));
				getContext().sendBroadcast(intent);
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(Math.min(getWidth(), getHeight()), screenWidth) / 2f * 0.9f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		float sweep = 360f / itemCount;

		canvas.save();
		canvas.rotate(rotation, cx, cy);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(radius / 6);
		for (int i = 0; i < itemCount; i++) {
			paint.setColor(COLORS[i % 2]);
			// 从正上方(-90 度)起顺时针排列
			canvas.drawArc(oval, -90 + i * sweep, sweep, true, paint);
			canvas.save();
			canvas.rotate((i + 0.5f) * sweep, cx, cy);
			paint.setColor(Color.WHITE);
			canvas.drawText(getPrizeName(i), cx, cy - radius * 0.6f, paint);
			canvas.restore();
		}
		canvas.restore();
	}
}
