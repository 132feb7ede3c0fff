/*
 * Touches on the text list and the selection background run one gesture machine. ACTION_DOWN fixes
 * which directions are allowed and resets the velocity tracker. Each ACTION_MOVE scrolls both
 * lists by the finger's delta and adds it to totalDistance. ACTION_UP either snaps to the nearest
 * row, or flings both lists and snaps two seconds later. Row heights and the image ratio are
 * measured on the first touch, and the chosen row is kept in currentFirstItem, which bounds the
 * next drag.
 */
package com.evnevo.macautourism;

import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evnevo.macautourism.taker.ResourceTaker;

/**
 * Keeps a text list and an image list moving together. Touches on the text list or the selection
 * background drive both, and the image list always moves imgScrollRatio times the text list's distance.
 */
public class RelevanceList {
	private ListView	txtList;
	private ListView	imgList;
	private ImageView	selitembg;
	private Display		display;

	/**
	 * Signed sum of finger movement since the last snap, positive when the finger moves up (ds =
	 * lastY - y), reset to 0 by selectedList and by the blocked-end branch of scrollList.
	 */
	private float		totalDistance	= 0;
	/**
	 * Y position and time of the previous touch event, rewritten after every action so each MOVE
	 * measures from the event just before it.
	 */
	private float		lastY, lastT;
	/**
	 * MOVE events since the last DOWN; the jitter filters only apply while this is below 5.
	 */
	private int			intMoveCount;
	/**
	 * Visible row count from the text list's last onScroll callback; selectedList reads it when
	 * rounding.
	 */
	private int			itemCount;
	/**
	 * Set on each DOWN; false on the first row, where negative totalDistance is blocked.
	 */
	private boolean		canDown;
	private boolean		canUp;
	private VelocityTracker vTracker	= null;
	/**
	 * Total row count given by the caller; canUp and the snap logic use intCount - 1 as the last
	 * row.
	 */
	private int			intCount;
	/**
	 * Zero means not yet measured; onTouch1 fills it on the first touch, as it does rowHeight.
	 */
	private float		imgScrollRatio;
	private float		rowHeight;
	private int			currentFirstItem;

	public int getCurrentFirstItem() {
		return currentFirstItem;
	}

	public RelevanceList(ListView txtView, ListView imgView, ImageView itembg, int count, Display display) {
		this.txtList = txtView;
		this.imgList = imgView;
		this.intCount = count;
		this.selitembg = itembg;
		this.display = display;
		inite();
	}

	private void inite() {
		// Listeners are attached only when both lists exist and differ; otherwise touches and
		// clicks are left to the lists themselves.
		if (txtList != null && imgList != null && txtList != imgList) {
			txtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Tapping the row already selected does nothing; any other row animates there
					// over 1600 ms through setSelection.
					if (currentFirstItem != position)
						setSelection(position, false);
				}
			});

			txtList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					itemCount = visibleItemCount;
				}
			});
			// Both views share one listener, so dragging the background moves the lists exactly as
			// dragging the text list does.
			selitembg.setOnTouchListener(lv_onTouch);
			txtList.setOnTouchListener(lv_onTouch);
		}
	}

	private View.OnTouchListener	lv_onTouch	= new View.OnTouchListener() {
											@Override
											public boolean onTouch(View v, MotionEvent event) {
												// True consumes the event so the ListView does not
												// also scroll itself; false lets it handle the event
												// as usual.
												return onTouch1(event);
											}
										};

	private boolean onTouch1(MotionEvent event) {
		if (rowHeight == 0)
			rowHeight = ResourceTaker.getListItemHeight(txtList);
		if (imgScrollRatio == 0) {
			// Example: image rows 200 px and text rows 100 px give 200 * 0.93 / 100 = 1.86, so a
			// 10 px text move scrolls the image list (int) 18.6 = 18 px.
			imgScrollRatio = ResourceTaker.getListItemHeight(imgList) * 0.93f / rowHeight;
		}
		return changeListVelocity(event);
	}

	private boolean changeListVelocity(MotionEvent event) {
		boolean result = false;
		int mode = event.getAction();
		switch (mode) {
		case MotionEvent.ACTION_DOWN:
			// canUp is likewise false only on the last row (intCount - 1).
			canDown = (currentFirstItem != 0);
			canUp = (currentFirstItem == (intCount - 1) ? false : true);
			intMoveCount = 0;
			// The tracker is obtained once and cleared on each DOWN, so the fling speed reflects
			// only the current gesture.
			if (vTracker == null) {
				vTracker = VelocityTracker.obtain();
			} else {
				vTracker.clear();
			}
			vTracker.addMovement(event);
			break;
		case MotionEvent.ACTION_MOVE:
			result = moveList(event);
			break;
		case MotionEvent.ACTION_UP:
			scrollList(event);
			break;
		default:
			break;
		}
		// Also runs for DOWN, so the first MOVE has a baseline position and time.
		lastY = event.getY();
		lastT = event.getEventTime();
		return result;
	}

	private boolean moveList(MotionEvent event) {
		this.intMoveCount += 1;
		// Time since the previous event in ms, used as the scroll duration so the animation keeps
		// pace with the finger.
		float t = event.getEventTime() - lastT;
		float ds = lastY - event.getY();
		// on 720px-wide screens, tiny movements at the start of a drag are ignored
		if (checkDevice() && intMoveCount < 5 && Math.abs(ds) < 5) {
			// lastY is still updated by the caller, so deltas skipped here are dropped for good
			// rather than added later.
			return true;
		}
		totalDistance += ds;
		// totalDistance is updated before this check, so overshoot past a blocked end piles up and
		// must be undone before the lists move again.
		if (!canDown && totalDistance < 0) {
			return true;
		} else if (!canUp && totalDistance > 0) {
			return true;
		}
		txtList.smoothScrollBy((int) ds, (int) t);
		imgList.smoothScrollBy((int) (imgScrollRatio * ds), (int) t);
		// Only moves that actually scrolled the lists feed the velocity estimate.
		vTracker.addMovement(event);
		return false;
	}

	private boolean scrollList(MotionEvent event) {
		// Tap-like gestures end here without a snap; totalDistance is left as it is.
		if (checkDevice() && intMoveCount < 5 && Math.abs(totalDistance) < 5) {
			return true;
		}
		// Velocity is in pixels per 2000 ms, negated and scaled by 0.1 so an upward fling is
		// positive. For example, -1000 gives velocity = 100.
		vTracker.computeCurrentVelocity(2000);
		float velocity = -vTracker.getYVelocity() * 0.1f;
		// Rows left in the fling direction. Example: first visible 3 and intCount 10 give -3 + 9 =
		// 6 rows for an upward fling, or -3 for a downward one; with rowHeight 100 a velocity of
		// 900 is capped to 600.
		int count = -txtList.getFirstVisiblePosition();
		count = velocity >= 0 ? count + intCount - 1 : count;
		float max = count * rowHeight;

		if (Math.abs(max) < Math.abs(velocity)) {
			velocity = max;
		}
		totalDistance += velocity;
		// Stops with no scroll when nothing moved or the net movement points past a blocked end.
		if (totalDistance == 0 || (!canDown && totalDistance < 0) || (!canUp && totalDistance > 0)) {
			totalDistance = 0;
			return true;
		}
		// A slow release pulls totalDistance 25 px back toward zero before snapping; a fast one
		// pushes it 20 px further, flings both lists for 2000 ms, then snaps once the animation
		// ends.
		if (Math.abs(velocity) < 50) {
			totalDistance -= totalDistance > 0 ? 25 : -25;
			selectedList();
		} else {
			totalDistance += totalDistance > 0 ? 20 : -20;
			imgList.smoothScrollBy((int) (velocity * imgScrollRatio), 2000);
			txtList.smoothScrollBy((int) velocity, 2000);
			// The delayed snap reads totalDistance when it runs, so a drag begun within those two
			// seconds changes where it lands.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					selectedList();
				}
			}, 2000);
		}
		return false;
	}

	private void selectedList() {
		float rowheight = ResourceTaker.getListItemHeight(txtList);
		// Fraction of a row past the last row edge. Example: rowheight 100 and totalDistance 260
		// give scroll 60 and off 0.6, so the first visible position moves on by one unless it is
		// the last row.
		float scroll = totalDistance % rowheight;
		float off = scroll / rowheight;
		int position = txtList.getFirstVisiblePosition();
		if (totalDistance > 0 && itemCount <= 3 && position < intCount - 1) {
			position++;
		}
		// For a negative drag, off between -0.5 and 0 (for example -30 px gives -0.3) also moves
		// on by one row, unless the position is the first row.
		if ((position < intCount - 1 && off > 0.5) || (position > 0 && 0 > off && off > -0.5)) {
			position++;
		}
		setSelection(position, true);
		totalDistance = 0;
	}

	private void setSelection(int position, boolean isMove) {
		// Stored at once, before the delayed jump, so the next DOWN already bounds the drag by the
		// new row.
		currentFirstItem = position;
		float len = position - txtList.getFirstVisiblePosition();
		// Snaps after a drag jump after 250 ms; taps animate for 1600 ms and then jump exactly,
		// which absorbs rounding in the animated distance.
		int t = isMove ? 250 : 1600;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imgList.setSelection(position);
				txtList.setSelection(position);
			}
		}, t);
		if (!isMove && len != 0) {
			// Example: target 5, first visible 2 and rowHeight 100 give 300 px for the text list
			// and 300 * imgScrollRatio px for the image list.
			int txtLength = (int) (rowHeight * len);
			txtList.smoothScrollBy(txtLength, t);
			imgList.smoothScrollBy((int) (txtLength * imgScrollRatio), t);
		}
	}

	/**
	 * True only when the display is exactly 720 px wide; a null display turns both jitter filters
	 * off.
	 */
	private boolean checkDevice() {
		boolean result=false;
		if(display!=null){
			switch (display.getWidth()) {
			case 720:
				result=true;
				break;
			default:
				break;
			}
		}	
		return result;
	}

}
