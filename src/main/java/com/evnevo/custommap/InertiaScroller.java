package com.evnevo.custommap;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evnevo.macautourism.taker.ResourceTaker;

/**
 * Touch handling of a MapDisplay: a drag pans the map, and on release the map glides on and
 * slows down. Every touch event is also handed to the dialog and tab listeners.
 */
public class InertiaScroller implements View.OnTouchListener, Runnable {

	public interface onTouchListence {
		void onTouch(MotionEvent event);
	}

	/** Milliseconds between the glide's steps. */
	private static final int STEP_TIME = 40;

	private final MapDisplay mapDisplay;
	private onTouchListence dialogOnTouch, tabOnTouch;
	private float lastX, lastY;
	/** The drag's speed in pixels per second, then the glide's step in pixels. */
	private float speedX, speedY;
	private long lastTime, glideStart;

	public InertiaScroller(MapDisplay mapDisplay) {
		this.mapDisplay = mapDisplay;
		mapDisplay.setOnTouchListener(this);
	}

	public void setDialogOnTouch(onTouchListence listener) {
		dialogOnTouch = listener;
	}

	public void setTabOnTouch(onTouchListence listener) {
		tabOnTouch = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (dialogOnTouch != null) {
			dialogOnTouch.onTouch(event);
		}
		if (tabOnTouch != null) {
			tabOnTouch.onTouch(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mapDisplay.removeCallbacks(this);
			speedX = speedY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = (event.getX() - lastX) * ResourceTaker.MOVE_TOUCH_SCROLL_RATIO;
			float dy = (event.getY() - lastY) * ResourceTaker.MOVE_TOUCH_SCROLL_RATIO;
			long time = Math.max(1, event.getEventTime() - lastTime);
			speedX = dx * 1000 / time;
			speedY = dy * 1000 / time;
			// Panning away from the GPS position ends following it.
			mapDisplay.setFollowMode(false);
			mapDisplay.moveMap(dx, dy);
			break;
		case MotionEvent.ACTION_UP:
			// A finger that rested before lifting does not fling.
			if (event.getEventTime() - lastTime < 2 * STEP_TIME) {
				speedX *= ResourceTaker.MOVE_FLING_RATIO;
				speedY *= ResourceTaker.MOVE_FLING_RATIO;
				glideStart = SystemClock.uptimeMillis();
				mapDisplay.postDelayed(this, STEP_TIME);
			}
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		lastTime = event.getEventTime();
		return true;
	}

	/**
	 * One step of the glide, each MOVE_RATIO of the last, for at most MOVE_SCROLL_TIME.
	 */
	@Override
	public void run() {
		if (SystemClock.uptimeMillis() - glideStart > ResourceTaker.MOVE_SCROLL_TIME
				|| Math.abs(speedX) + Math.abs(speedY) < 1) {
			return;
		}
		mapDisplay.moveMap(speedX, speedY);
		speedX *= ResourceTaker.MOVE_RATIO;
		speedY *= ResourceTaker.MOVE_RATIO;
		mapDisplay.postDelayed(this, STEP_TIME);
	}
}
