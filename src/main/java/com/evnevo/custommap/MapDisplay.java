package com.evnevo.custommap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mitetor.android.kml.GroundOverlay;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a ground overlay's image, placed on the screen by the DisplayState, and keeps the GPS
 * position centred while in follow mode.
 */
public class MapDisplay extends View {

	/**
	 * Thrown when a map image cannot be held in memory.
	 */
	public static class MapImageTooLargeException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private DisplayState displayState;
	private GroundOverlay map;
	private Bitmap image;
	private boolean followMode;
	/** The last GPS position as { longitude, latitude }, or null. */
	private float[] gpsLocation;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public MapDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisplayState(DisplayState displayState) {
		this.displayState = displayState;
	}

	/**
	 * Shows the map's image, centred and at the current zoom level; null shows nothing. The map
	 * already shown is kept as it is.
	 */
	public void setMap(GroundOverlay newMap) throws MapImageTooLargeException {
		if (newMap == map && image != null) {
			return;
		}
		recycle();
		map = newMap;
		if (newMap != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = (int) ImageHelper.IMAGE_LEVEL;
				InputStream in = newMap.getKmlInfo().getImageStream(newMap.getImage());
				try {
					image = BitmapFactory.decodeStream(in, null, options);
				} finally {
					in.close();
				}
				int degrees = newMap.getKmlInfo().getImageOrientation(newMap.getImage());
				if (degrees != 0) {
					Matrix m = new Matrix();
					m.setRotate(degrees);
					image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
				}
			} catch (OutOfMemoryError e) {
				map = null;
				throw new MapImageTooLargeException();
			} catch (IOException e) {
				map = null;
				throw new IllegalStateException("Cannot read map image " + newMap.getImage(), e);
			}
			displayState.setMap(newMap, image.getWidth(), image.getHeight());
			centerOnImageLocation(image.getWidth() / 2f, image.getHeight() / 2f);
		}
		changed();
	}

	public GroundOverlay getMap() {
		return map;
	}

	/**
	 * Scales the map by factor about the screen centre.
	 */
	public void zoomMap(float factor) {
		displayState.getImageToScreenMatrix().postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
		changed();
	}

	public float getZoomLevel() {
		return displayState.getZoomLevel();
	}

	void moveMap(float dx, float dy) {
		displayState.getImageToScreenMatrix().postTranslate(dx, dy);
		changed();
	}

	public boolean getFollowMode() {
		return followMode;
	}

	public void setFollowMode(boolean followMode) {
		this.followMode = followMode;
	}

	/**
	 * Takes a GPS fix. Accuracy and bearing are drawn by the LocationLayer.
	 */
	public void setGpsLocation(float lng, float lat, float accuracy, float bearing) {
		gpsLocation = new float[] { lng, lat };
		if (followMode) {
			centerOnGpsLocation();
		}
	}

	public boolean centerOnGpsLocation() {
		return gpsLocation != null && centerOnLocation(gpsLocation[0], gpsLocation[1]);
	}

	public boolean centerOnLocation(float lng, float lat) {
		if (image == null) {
			return false;
		}
		float[] p = { lng, lat };
		displayState.convertGeoToImageCoordinates(p);
		return centerOnImageLocation(p[0], p[1]);
	}

	/**
	 * Moves the image point (x, y) to the screen centre; false, without moving, when it is not on
	 * the image.
	 */
	public boolean centerOnImageLocation(float x, float y) {
		if (image == null || x < 0 || y < 0 || x > image.getWidth() || y > image.getHeight()) {
			return false;
		}
		float[] p = { x, y };
		displayState.convertImageToScreenCoordinates(p);
		moveMap(getWidth() / 2f - p[0], getHeight() / 2f - p[1]);
		return true;
	}

	/**
	 * Returns { longitude, latitude } at the screen centre, or null without a map.
	 */
	public float[] getScreenCenterGeoLocation() {
		if (image == null) {
			return null;
		}
		float[] p = { getWidth() / 2f, getHeight() / 2f };
		displayState.convertScreenToImageCoordinates(p);
		displayState.convertImageToGeoCoordinates(p);
		return p;
	}

	public void recycle() {
		if (image != null) {
			image.recycle();
			image = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Keeps the point at the old centre in the centre.
		moveMap((w - oldw) / 2f, (h - oldh) / 2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image != null) {
			canvas.drawBitmap(image, displayState.getImageToScreenMatrix(), paint);
		}
	}

	/**
	 * Redraws this view and the layers over it, which draw through the same DisplayState.
	 */
	private void changed() {
		ViewGroup parent = (ViewGroup) getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i).invalidate();
		}
	}
}
