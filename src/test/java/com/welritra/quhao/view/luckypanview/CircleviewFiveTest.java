/*
 * Shows a five-place CircleviewFive, sets it to stop on place 2 and lets five seconds of
 * main-looper time pass. It then checks the prize title the wheel broadcasts with action
 * "CircleActivitytwo".
 */
package com.welritra.quhao.view.luckypanview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welritra.quhao.view.Touch;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CircleviewFiveTest {

	private String title;

	@Test
	public void wheelStopsOnTheGivenPlaceAndAnnouncesItsPrize() {
		Activity activity = Touch.activity();
		// Registered before the wheel starts, so the broadcast sent when it stops is caught; the
		// prize text arrives in the "title" extra.
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				title = intent.getStringExtra("title");
			}
		}, new IntentFilter("CircleActivitytwo"));
		CircleviewFive wheel = new CircleviewFive(activity, 5, 320);
		Touch.show(wheel);

		// CircleActivity puts prize j (j > 0) on place count - j: place 2 of 5 is the third prize
		wheel.setStopPlace(2);
		wheel.setStopRoter(false);
		// Advances Robolectric's clock by five seconds, running the frames the wheel posts. A spin
		// that outlasts this leaves title null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertEquals("四等奖", title);
	}
}
