package com.evnevo.library.panorama;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evnevo.library.panorama.structs.PLRange;
import com.evnevo.macautourism.ExpMacau360ViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Dragging turns the view: yaw wraps round within [0, 360), pitch stops at the range's ends. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaDragTest {

	PanoramaActivity act;

	/** Drags from the view's middle by (dx, dy) view widths; the view turns 60 degrees per width. */
	void drag(float dx, float dy) {
		float w = act.findViewById(android.R.id.content).getWidth(), x = w / 2, y = 300;
		long t = SystemClock.uptimeMillis();
		act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx * w, y + dy * w, 0));
		act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx * w, y + dy * w, 0));
	}

	@Test
	public void dragTurnsYawRoundAndPitchWithinTheRange() {
		Intent in = new Intent().putExtra("NAME1", "x").putExtra("map360", "none.jpg");
		act = Robolectric.buildActivity(ExpMacau360ViewActivity.class, in).setup().get();
		// dragging right looks left
		drag(0.5f, 0);
		assertEquals(330, act.yaw, 0.01);
		drag(-1, 0);
		assertEquals(30, act.yaw, 0.01);
		drag(10, 0);
		assertEquals(150, act.yaw, 0.01);
		// dragging down looks up, up to the range's top
		drag(0, 1);
		assertEquals(60, act.pitch, 0.01);
		drag(0, 1);
		assertEquals(90, act.pitch, 0.01);
		drag(0, -5);
		assertEquals(-90, act.pitch, 0.01);
		act.pitchRange = PLRange.PLRangeMake(-30, 45);
		drag(0, 0.25f);
		assertEquals(-30, act.pitch, 0.01);
		drag(0, 2);
		assertEquals(45, act.pitch, 0.01);
		assertEquals(150, act.yaw, 0.01);
	}
}
