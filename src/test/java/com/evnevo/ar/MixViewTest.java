/*
 * Robolectric tests for the AR screen. One test opens it from the home menu with a faked
 * rotation-vector sensor and only a network last-known fix. It then checks drawn labels, radar
 * dots, category toggling and a tap on a label. The others place hand-built SocialMarkers around a
 * fixed point. They check placement against heading and the nearest-first, per-category,
 * radius-limited activation rules. Drawing goes through the recording Screen, so the checks read
 * painted text and circles rather than pixels. MixView.selectedid is static and shared between
 * tests, so tests set the categories they rely on.
 */
package com.evnevo.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.evnevo.ar.gui.PaintScreen;
import com.evnevo.macautourism.ExpMacauDetailActivity;
import com.evnevo.macautourism.MainActivity;
import com.evnevo.macautourism.R;

import com.evnevo.macautourism.ExpMacauTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.HashMap;
import java.util.Map;

/** The AR view; then its placement and activation rules. */
@RunWith(RobolectricTestRunner.class)
public class MixViewTest {
	/**
	 * The size of the recording canvas; centre checks compare against W / 2, and the tap uses H /
	 * 2.
	 */
	static final int W = 320, H = 470;

	/** Records what a drawing pass paints: text to its x, and the radar dots. */
	static class Screen extends PaintScreen {
		/**
		 * Each text maps to the x of its last paint, so a label painted twice keeps only the later
		 * x.
		 */
		Map<String, Float> texts = new HashMap<String, Float>();
		int dots;

		Screen() {
			super(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
		}

		@Override
		public void paintText(float x, float y, String text, boolean underline) {
			texts.put(text, x);
		}

		@Override
		public void paintCircle(float x, float y, float radius) {
			// Only circles of radius exactly 2 are counted, taken here as radar dots; other
			// circles are ignored.
			if (radius == 2) dots++;
		}
	}

	/**
	 * Runs one drawing pass into a fresh recording screen, so counts never carry over between
	 * passes.
	 */
	static Screen pass(DataView view) {
		Screen s = new Screen();
		view.draw(s);
		return s;
	}

	static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void arViewFromMenuShowsPlacesAndOpensDetail() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Data is copied before any activity starts, so the home screen and the AR view find the
		// places.
		ExpMacauTest.copyData(app);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without a registered rotation-vector sensor, the getDefaultSensor lookup below would
		// find nothing to send events for.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		// standing on Senado Square; the last network fix is all there is
		Location here = fix(22.1935, 113.5395);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only a network last-known fix is set and no GPS fix exists, so the AR view has to work
		// from this one.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.ar_view).performClick();
		// The menu click is expected to start MixView; its intent is replayed to build that
		// activity.
		Intent next = shadowOf(home).getNextStartedActivity();
		MixView mix = Robolectric.buildActivity(MixView.class, next).setup().get();
		// the phone held upright in portrait, its back camera looking at St. Paul's (north-north-east)
		double h = Math.toRadians(here.bearingTo(fix(22.1975, 113.5409))) / 2, c = Math.sqrt(0.5);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
				.setValues(new float[] { (float) (Math.cos(h) * c), (float) (-Math.sin(h) * c), (float) (-Math.sin(h) * c), (float) (Math.cos(h) * c) }).build());
		// Runs the queued main-looper work, so the sensor event reaches the view before layout and
		// drawing are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// the radar sits whole below the header
		View head = mix.findViewById(R.id.head), aug = mix.findViewById(R.id.augmented_view);
		// Requiring bottom > 0 rules out a header that has not been laid out yet.
		assertTrue(head.getBottom() > 0 && aug.getTop() >= head.getBottom());

		Screen s = pass(mix.dataView);
		Marker paul = null;
		for (int i = 0; i < mix.dataView.getDataHandler().getMarkerCount(); i++)
			if (mix.dataView.getDataHandler().getMarker(i).title.equals("Ruins of St. Paul's"))
				paul = mix.dataView.getDataHandler().getMarker(i);
		assertEquals(W / 2, paul.cMarker.x, 2); // ahead: in the middle
		assertTrue(s.texts.containsKey("Ruins of St. Paul's") && s.texts.containsKey("470m"));
		assertFalse(s.texts.containsKey("Cathedral")); // behind
		// Ten radar dots before any toggle; the Shopping toggle below raises the count to 13.
		assertEquals(10, s.dots);

		// The first click toggles the Shopping category on, adding its places, labels and dots;
		// the second click toggles it off again.
		mix.findViewById(R.id.ShoppingLayout).performClick();
		s = pass(mix.dataView);
		assertTrue(s.texts.containsKey("Red Market"));
		assertTrue(s.texts.containsKey("1.5km"));
		assertEquals(13, s.dots);
		mix.findViewById(R.id.ShoppingLayout).performClick();
		assertFalse(pass(mix.dataView).texts.containsKey("Red Market"));

		// a tap on the label's upper half, where it shows on the screen
		int[] at = new int[2];
		aug.getLocationInWindow(at);
		// DOWN then UP at one point: x is 5 px right of the marker's centre, and y is 5 px above
		// the vertical middle of the augmented view, in window coordinates.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			mix.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, paul.cMarker.x + 5, at[1] + H / 2 - 5, 0));
		// The started detail activity is checked only after a further drawing pass.
		pass(mix.dataView);
		Intent detail = shadowOf(mix).getNextStartedActivity();
		assertEquals(ExpMacauDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("ID", 0));
		assertFalse(detail.getBooleanExtra("hasMap", true));
	}

	static SocialMarker at(String title, int catId, double north, double east) {
		// Converts metres north and east of 22.19, 113.54 into degrees, using 111320 m per degree
		// of latitude and 103100 m per degree of longitude at this latitude. For example, east 500
		// adds about 0.00485 degrees.
		return new SocialMarker(title, 22.19 + north / 111320, 113.54 + east / 103100, 0, RuntimeEnvironment.getApplication(), catId, 0);
	}

	@Test
	public void placementByBearingAgainstHeading() {
		Location facingEast = fix(22.19, 113.54);
		// A bearing of 90 makes the fix face east, so east offsets lie ahead and north offsets lie
		// to the left.
		facingEast.setBearing(90);
		// left and right sit 200 m to either side of a point 500 m ahead, about 21.8 degrees off
		// the heading; aside is 45 degrees off.
		Marker ahead = at("ahead", 0, 0, 500), left = at("left", 0, 200, 500), right = at("right", 0, -200, 500);
		Marker behind = at("behind", 0, 0, -500), aside = at("aside", 0, 500, 500);
		for (Marker m : new Marker[] { ahead, left, right, behind, aside })
			m.update(facingEast);
		assertEquals(500, ahead.getDistance(), 5);
		assertEquals(W / 2, ahead.cMarker.x, 2);
		assertEquals(-500, ahead.getLocationVector().z, 5); // ahead is up on the radar
		assertTrue(left.isVisible && right.isVisible && ahead.isVisible);
		assertTrue(left.cMarker.x < W / 2 && right.cMarker.x > W / 2);
		// The positions are mirrored, so the x of left and right add up to the screen width.
		assertEquals(W, left.cMarker.x + right.cMarker.x, 2);
		// right lies 200 m to the south of the line ahead, so its vector x is expected to be well
		// over 150.
		assertTrue(right.getLocationVector().x > 150);
		assertFalse(behind.isVisible); // behind the viewer
		assertFalse(aside.isVisible); // 45 degrees off, outside the field of view
		Marker far = at("far", 0, 0, 5000); // drawn smaller, but drawn
		far.update(facingEast);
		// Category 0 is selected before far is drawn; the static set keeps it for later tests.
		MixView.selectedid.add(0);
		Screen s = new Screen();
		far.draw(s);
		assertTrue(s.texts.containsKey("5km"));
	}

	@Test
	public void nearestSelectedActiveWithinRadius() {
		// Cleared first because selectedid is static and earlier tests may have added to it.
		MixView.selectedid.clear();
		MixView.selectedid.add(0);
		MixContext ctx = new MixContext(RuntimeEnvironment.getApplication());
		ctx.curLoc = fix(22.19, 113.54);
		DataView view = new DataView(ctx);
		Marker museum = at("museum", 1, 50, 0);
		view.getDataHandler().addMarker(museum);
		// p17 down to p1 are added farthest first, with p_i at 110 · i m north, so a nearest-first
		// order can only come from the drawing pass reordering them.
		for (int i = 17; i > 0; i--)
			view.getDataHandler().addMarker(at("p" + i, 0, 110 * i, 0));
		Screen s = pass(view);
		// The museum at 50 m is first, then p1 at 110 m, so index i holds p_i.
		assertEquals(museum, view.getDataHandler().getMarker(0)); // nearest first
		// Inactive despite being nearest, because its category 1 is not selected yet.
		assertFalse(museum.isActive());
		for (int i = 1; i <= 17; i++)
			assertEquals(i <= SocialMarker.MAX_OBJECTS, view.getDataHandler().getMarker(i).isActive());
		assertEquals(15, s.dots);
		assertTrue(s.texts.containsKey("p15") && !s.texts.containsKey("p16"));

		MixView.selectedid.add(1);
		// The radius is set to 2, then one DPAD_DOWN is expected to bring it down to 1 km.
		view.radius = 2;
		view.keyEvent(android.view.KeyEvent.KEYCODE_DPAD_DOWN);
		pass(view);
		assertEquals(1, view.getRadius(), 0);
		// With category 1 selected the museum becomes active, while index 15 (p15 at 1650 m) lies
		// beyond 1 km.
		assertTrue(museum.isActive() && !view.getDataHandler().getMarker(15).isActive());
		s = pass(view);
		assertEquals(10, s.dots); // the museum and p1..p9, nearer than 1 km
		// p9 at 990 m is labelled; p10 at 1100 m lies outside the radius.
		assertTrue(s.texts.containsKey("p9") && !s.texts.containsKey("p10"));
	}
}
