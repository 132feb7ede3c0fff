package com.evnevo.ar;

import android.graphics.Color;
import android.location.Location;

import com.evnevo.ar.data.DataHandler;
import com.evnevo.ar.gui.PaintScreen;
import com.evnevo.ar.gui.RadarPoints;

import java.util.ArrayList;

/**
 * Draws the markers and the radar each pass and handles the input queued since the last one.
 * Keys: D-pad up doubles the radius (up to 20 km), D-pad down halves it (down to 0.625 km).
 */
public class DataView {
	/** Markers farther than this many km are neither drawn nor plotted. */
	public float radius = 20;
	private MixContext ctx;
	private MixState state = new MixState();
	private DataHandler dataHandler = new DataHandler();
	private RadarPoints radar;
	private ArrayList<UIEvent> uiEvents = new ArrayList<UIEvent>();

	public DataView(MixContext ctx) {
		this.ctx = ctx;
	}

	public float getRadius() {
		return radius;
	}

	public DataHandler getDataHandler() {
		return dataHandler;
	}

	public void clickEvent(float x, float y) {
		synchronized (uiEvents) {
			uiEvents.add(new ClickEvent(x, y));
		}
	}

	public void keyEvent(int keyCode) {
		synchronized (uiEvents) {
			uiEvents.add(new KeyEvent(keyCode));
		}
	}

	private boolean isShown(Marker ma) {
		return ma.isActive() && ma.isVisible && ma.getDistance() / 1000 < radius;
	}

	public void draw(PaintScreen dw) {
		if (state.status == MixState.NOT_STARTED) {
			radar = new RadarPoints(dw.getWidth(), dw.getHeight());
			radar.view = this;
			state.status = MixState.READY;
		}
		Location fix = ctx.getCurrentLocation();
		if (fix != null) {
			for (int i = 0; i < dataHandler.getMarkerCount(); i++)
				dataHandler.getMarker(i).update(fix);
			dataHandler.updateActivations();
			// Farthest first, so nearer bubbles cover farther ones.
			for (int i = dataHandler.getMarkerCount() - 1; i >= 0; i--)
				if (isShown(dataHandler.getMarker(i))) dataHandler.getMarker(i).draw(dw);
		}
		synchronized (uiEvents) {
			while (!uiEvents.isEmpty()) {
				UIEvent evt = uiEvents.remove(0);
				if (evt.type == UIEvent.KEY) handleKeyEvent((KeyEvent) evt);
				else if (fix != null) handleClickEvent((ClickEvent) evt);
			}
		}
		dw.setFill(true);
		dw.setColor(Color.argb(100, 0, 0, 200));
		dw.paintCircle(RadarPoints.RADIUS, RadarPoints.RADIUS, RadarPoints.RADIUS);
		radar.paint(dw);
	}

	private void handleKeyEvent(KeyEvent evt) {
		if (evt.keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP) radius = Math.min(radius * 2, 20);
		else if (evt.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) radius = Math.max(radius / 2, 0.625f);
	}

	/** Offers the click to the shown markers, nearest first, until one takes it. */
	private void handleClickEvent(ClickEvent evt) {
		for (int i = 0; i < dataHandler.getMarkerCount(); i++) {
			Marker ma = dataHandler.getMarker(i);
			if (isShown(ma) && ma.fClick(evt.x, evt.y, ctx, state)) break;
		}
	}
}
