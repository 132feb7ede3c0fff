package com.evnevo.ar;

import android.content.res.Resources;
import android.graphics.PointF;
import android.location.Location;
import android.util.DisplayMetrics;

import com.evnevo.ar.gui.PaintScreen;

/**
 * A place shown in the AR view. update places it on the screen from the viewer's fix and
 * heading; DataHandler decides whether it is active.
 */
public abstract class Marker implements Comparable<Marker> {
	/** Horizontal field of view of the camera picture, in degrees. */
	public static final float FOV = 60;

	public String title, URL;
	public int ID, catId;
	private double latitude, longitude, altitude;
	/** Metres from the viewer, set by update. */
	public double distance;
	/** Whether the place lies inside the camera's field of view. */
	public boolean isVisible;
	/** The place's point on the screen. */
	public PointF cMarker = new PointF();
	private boolean active;
	private Vector locationVector = new Vector();

	/** Metres to the right of the viewer (x), above (y) and behind (z; ahead is negative). */
	public static class Vector {
		public float x, y, z;
	}

	public Marker(String title, double latitude, double longitude, double altitude, String URL) {
		this.title = title;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.URL = URL;
	}

	public Marker(String title, double latitude, double longitude, double altitude, String URL, int id) {
		this(title, latitude, longitude, altitude, URL);
		this.ID = id;
	}

	/**
	 * curGPSFix is the viewer's position; its bearing is the direction the viewer faces. The
	 * location vector is turned so that ahead is -z (up on the radar, north when facing north);
	 * a place straight ahead sits at the middle of the screen, one at the edge of the field of
	 * view at the screen's edge, and one behind is not visible.
	 */
	public void update(Location curGPSFix) {
		float[] res = new float[2];
		Location.distanceBetween(curGPSFix.getLatitude(), curGPSFix.getLongitude(), latitude, longitude, res);
		distance = res[0];
		double b = Math.toRadians(res[1] - curGPSFix.getBearing());
		locationVector.x = (float) (distance * Math.sin(b));
		locationVector.y = (float) (altitude - curGPSFix.getAltitude());
		locationVector.z = (float) (-distance * Math.cos(b));
		double half = Math.tan(Math.toRadians(FOV / 2));
		isVisible = Math.abs(locationVector.x) < -locationVector.z * half;
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		cMarker.x = (float) (dm.widthPixels / 2f * (1 + Math.tan(b) / half));
		cMarker.y = dm.heightPixels / 2f;
	}

	public abstract void draw(PaintScreen dw);

	/** A click is valid on an active, visible marker within 40 px of its screen point. */
	public boolean isClickValid(float x, float y) {
		return isActive() && isVisible && Math.hypot(x - cMarker.x, y - cMarker.y) < 40;
	}

	public Vector getLocationVector() {
		return locationVector;
	}

	public double getDistance() {
		return distance;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int compareTo(Marker another) {
		return Double.compare(distance, another.distance);
	}

	public abstract int getMaxObjects();

	public abstract boolean fClick(float x, float y, MixContext ctx, MixState state);
}
