/*
 * Plots each active marker of a selected category that lies within the view radius as a red dot on
 * a square radar whose side is 2·RADIUS.
 */
package com.evnevo.ar.gui;

import android.graphics.Color;

import com.evnevo.ar.DataView;
import com.evnevo.ar.Marker;
import com.evnevo.ar.MixView;
import com.evnevo.ar.data.DataHandler;

/**
 * Paints the markers of the selected categories as points on the radar.
 */
public class RadarPoints implements ScreenObj {
	public static float RADIUS = 95;
	static float originX = 00f;
	static float originY = 00f;
	static int radarColor = Color.argb(100, 0, 0, 200);
	float range;

	public DataView view;

	private int sw = 0;
	float rScale = 0.125f;

	public RadarPoints(int sw, int sh) {
		this.sw = sw;
		// RADIUS is static, so each new instance resets it for all instances; a screen height of
		// 800 gives 100.
		RADIUS = sh * rScale;
	}

	public void paint(PaintScreen dw) {
		range = view.getRadius() * 1000f;

		dw.setFill(true);
		dw.setColor(radarColor);

		// Metres per radar pixel: a 2 km radius over 100 pixels gives 20, so a marker 400 m along
		// x lands at 120.
		float scale = range / RADIUS;
		DataHandler dataHandler = view.getDataHandler();

		Marker pm = null;
		int c = 0;
		float x = 0, y = 0;
		for (int i = 0; i < dataHandler.getMarkerCount(); i++) {
			pm = dataHandler.getMarker(i);
			if(MixView.selectedid.contains(pm.catId)) {
			x = pm.getLocationVector().x / scale;
			y = pm.getLocationVector().z / scale;
			
			if (pm.isActive() && pm.getDistance() / 1000.0 < view.radius) {
				// draw radar points
				dw.setFill(true);
				dw.setColor(Color.RED);
				dw.paintCircle(RADIUS + x, RADIUS + y, 2);
				c++;
			}
			}
		}
	}

	public float getWidth() {
		return RADIUS * 2;
	}

	public float getHeight() {
		return RADIUS * 2;
	}

}
