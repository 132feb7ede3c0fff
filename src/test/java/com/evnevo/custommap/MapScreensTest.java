/*
 * Robolectric tests of the two map screens, each started the way the app starts it. touch sends a
 * DOWN, MOVE, UP gesture at fixed times, and draw renders a view into a bitmap of its own size.
 * tapPin combines them to read which place's bubble opens. The first test follows the Macau map
 * from the home menu through pins, bubbles, category toggles, zoom limits, switching between the
 * two maps, following a fix and the one-time tip. The second opens a place's map from its detail
 * and checks that it stays centred on that place.
 */
package com.evnevo.custommap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.evnevo.macautourism.ExpMacauDetailActivity;
import com.evnevo.macautourism.ExpMapActivity;
import com.evnevo.macautourism.MacauMapActivity;
import com.evnevo.macautourism.MainActivity;
import com.evnevo.macautourism.R;
import com.evnevo.macautourism.WhatOnCategoryActivity;
import com.evnevo.macautourism.taker.ResourceTaker;

import com.evnevo.macautourism.ExpMacauTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The Macau map from the menu, and a place's map from its detail. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void installData() throws Exception {
		// Runs before each test, so both screens find their places.
		ExpMacauTest.copyData(app);
	}

	/**
	 * y stays fixed and each move shifts x by the next delta, accumulated, so moves of 30 and 30
	 * end 60 px to the right.
	 */
	static void touch(View v, float x, float y, float... moves) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (float dx : moves)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x += dx, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void draw(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static MapTab tab(LocationLayer layer, String name) {
		for (MapTab t : layer.getMapTabs())
			if (t.name.equals(name)) return t;
		return null;
	}

	/** Taps just above a pin's anchor at; returns the bubble's place name after a redraw, or null. */
	static String tapPin(LocationLayer layer, MapDisplay map, float[] at) {
		touch(map, at[0], at[1] - 5);
		draw(layer);
		// Null when no bubble is showing after the tap.
		return layer.isShowDialog() ? layer.getSelMabTab().name : null;
	}

	static void assertCentre(MapDisplay map, double lon, double lat) {
		float[] c = map.getScreenCenterGeoLocation();
		// 1e-4 degrees is roughly 11 m.
		assertEquals(lon, c[0], 1e-4);
		assertEquals(lat, c[1], 1e-4);
	}

	static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void macauMapFromMenu() {
		// Reset so the one-time map tip shows on this launch.
		ResourceTaker.hasShowMapTip = false;
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.map).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		MacauMapActivity act = Robolectric.buildActivity(MacauMapActivity.class, open).setup().get();
		assertEquals(act.getString(R.string.map_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No fix exists yet, so the screen reports that it is searching for GPS.
		assertEquals("Current location unknown.\nSearching for GPS signal...", ShadowToast.getTextOfLatestToast());
		MapDisplay map = act.findViewById(R.id.mapDisplay);
		LocationLayer layer = act.findViewById(R.id.locationLayer);
		assertEquals("Macau Peninsula", map.getMap().toString());
		assertEquals(10, layer.getMapTabs().size()); // world heritage
		draw(layer);

		// pin, bubble, detail
		assertEquals("Guia Fortress", tapPin(layer, map, tab(layer, "Guia Fortress").Locations));
		float[] d = layer.getDialogLocation().clone();
		// A tap on the bubble, offset from its anchor by multiples of the layer's ratio, is
		// expected to open the place's detail.
		touch(map, d[0] + layer.getRatio() * 3.8f, d[1] - layer.getRatio() * 3 - 20);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(ExpMacauDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Guia Fortress is place 4, and its detail opens with hasMap false.
		assertEquals(4, detail.getIntExtra("ID", 0));
		assertFalse(detail.getBooleanExtra("hasMap", true));

		// categories toggle
		act.findViewById(R.id.FFLayout).performClick();
		// Toggling FFLayout on adds three tabs (10 to 13); toggling WHLayout off then leaves 3.
		assertEquals(13, layer.getMapTabs().size());
		act.findViewById(R.id.WHLayout).performClick();
		assertEquals(3, layer.getMapTabs().size());
		// A deselected category loses its background.
		assertEquals(null, act.findViewById(R.id.WHLayout).getBackground());

		// zoom 0.5x .. 2x, buttons hide at the ends
		act.findViewById(R.id.zoomIn).performClick();
		// One zoom-in reaches the 2x limit and hides zoomIn; two zoom-outs go 2 to 1 to 0.5 and
		// hide zoomOut.
		assertEquals(2f, map.getZoomLevel(), 1e-4);
		assertEquals(View.INVISIBLE, act.findViewById(R.id.zoomIn).getVisibility());
		act.findViewById(R.id.zoomOut).performClick();
		act.findViewById(R.id.zoomOut).performClick();
		assertEquals(0.5f, map.getZoomLevel(), 1e-4);
		assertEquals(View.INVISIBLE, act.findViewById(R.id.zoomOut).getVisibility());

		// south map: a south pin answers, a north one (at its MapXY) is not there
		act.findViewById(R.id.down).performClick();
		assertEquals("Taipa and Coloane", map.getMap().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.up).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.down).getVisibility());
		draw(layer);
		MapTab seac = tab(layer, "Seac Pai Van Park"), north = tab(layer, "Lou Lim Ieoc Garden");
		float[] at = seac.Locations.clone();
		assertEquals("Seac Pai Van Park", tapPin(layer, map, at));
		for (int i = 0; i < 2; i++) // where the north place's MapXY falls on this map, at zoom 0.5
			at[i] += (north.MapXY[i] - seac.MapXY[i]) / 2;
		// The north place has no pin on the south map, so no bubble opens.
		assertEquals(null, tapPin(layer, map, at));

		// a fix arrives while following; a drag leaves it; locate comes back
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A fix in Taipa arriving while in follow mode centres the map on it.
		shadowOf(lm).simulateLocation(fix(22.1185, 113.568));
		shadowOf(Looper.getMainLooper()).idle();
		assertCentre(map, 113.568, 22.1185);
		// Two 30 px moves make a drag, which ends follow mode.
		touch(map, 100, 100, 30, 30);
		assertFalse(map.getFollowMode());
		// detect_position recentres the map on the last fix and turns following back on.
		act.findViewById(R.id.detect_position).performClick();
		assertCentre(map, 113.568, 22.1185);
		assertTrue(map.getFollowMode());

		// the tip shows once
		android.app.Dialog tip = ShadowAlertDialog.getLatestAlertDialog();
		// A second launch with the same intent must not open a new tip dialog, so the latest
		// dialog is still the first one.
		Robolectric.buildActivity(MacauMapActivity.class, open).setup();
		assertTrue(tip == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void placeMapFromDetail() {
		// ID 16 is Seac Pai Van Park, which lies on the south map.
		Intent open = new Intent(app, ExpMacauDetailActivity.class).putExtra("ID", 16).putExtra("NAME", "Seac Pai Van Park");
		Activity detail = Robolectric.buildActivity(ExpMacauDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.map).performClick();
		ExpMapActivity act = Robolectric.buildActivity(ExpMapActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		MapDisplay map = act.findViewById(R.id.mapDisplay);
		LocationLayer layer = act.findViewById(R.id.locationLayer);
		assertEquals("Taipa and Coloane", map.getMap().toString());
		// The place's map opens centred on the place itself.
		assertCentre(map, 113.5602, 22.1298);
		assertEquals(R.drawable.family_fun_pin, layer.getMapTabs().get(0).mid);
		// a fix does not move the map away from the place
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(22.1935, 113.5395));
		shadowOf(Looper.getMainLooper()).idle();
		assertCentre(map, 113.5602, 22.1298);

		act.findViewById(R.id.what).performClick();
		assertEquals(WhatOnCategoryActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Opening the category list also finishes the map screen.
		assertTrue(act.isFinishing());
	}
}
