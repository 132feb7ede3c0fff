package com.evnevo.ar;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;

/**
 * The context of the AR view: the screen it wraps, the latest location fix and the compass
 * heading in degrees from north.
 */
public class MixContext extends ContextWrapper {
	public Location curLoc;
	public float heading;

	public MixContext(Context base) {
		super(base);
	}

	/**
	 * A copy of the latest fix whose bearing is the heading, or null before the first fix.
	 */
	public Location getCurrentLocation() {
		if (curLoc == null) return null;
		Location loc = new Location(curLoc);
		loc.setBearing(heading);
		return loc;
	}
}
