package com.welritra.quhao.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

/**
 * Test helper: shows a view in an activity and drags a finger over it.
 */
public class Touch {

	public static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Makes view (built on an activity()) the activity's content and lays it out.
	 */
	public static void show(View view) {
		((Activity) view.getContext()).setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Finger down at (x, fromY), a short move past the touch slop, a move to toY, finger up.
	 */
	public static void drag(View view, float x, float fromY, float toY) {
		long time = SystemClock.uptimeMillis();
		float slopY = fromY + Math.signum(toY - fromY) * 30;
		send(view, time, MotionEvent.ACTION_DOWN, x, fromY);
		send(view, time, MotionEvent.ACTION_MOVE, x, slopY);
		send(view, time, MotionEvent.ACTION_MOVE, x, toY);
		send(view, time, MotionEvent.ACTION_UP, x, toY);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One touch event of a gesture that began at downTime, dispatched to the view. */
	public static void send(View view, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
