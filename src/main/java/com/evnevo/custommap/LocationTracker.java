package com.evnevo.custommap;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

/**
 * Keeps the last location fix and the compass heading of the screen's top.
 */
public class LocationTracker implements LocationListener, SensorEventListener {
	/** Degrees clockwise from north that the top of the screen faces. */
	protected float compassHeading;
	private Context context;
	private Display display;
	private Location currentLocation;

	public LocationTracker(Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDisplay(Display display) {
		this.display = display;
	}

	@Override
	public void onLocationChanged(Location location) {
		currentLocation = new Location(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Copies the last fix into result (a new Location when null) and returns it; null without a
	 * fix.
	 */
	public Location getCurrentLocation(Location result) {
		if (currentLocation == null) {
			return null;
		}
		if (result == null) {
			return new Location(currentLocation);
		}
		result.set(currentLocation);
		return result;
	}

	/**
	 * Takes the orientation sensor's azimuth, which is measured for the device's natural top, and
	 * turns it by the display's rotation.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		Display d = display;
		if (d == null && context != null) {
			d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		}
		compassHeading = (event.values[0] + 90 * (d == null ? 0 : d.getRotation())) % 360;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
