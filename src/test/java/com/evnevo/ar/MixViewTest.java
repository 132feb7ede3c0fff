package com.evnevo.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

import com.evnevo.ar.gui.PaintScreen;
import com.evnevo.macautourism.ExpMacauDetailActivity;
import com.evnevo.macautourism.MainActivity;
import com.evnevo.macautourism.R;
import com.evnevo.macautourism.taker.ResourceTaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** Job 14: the AR view; then its placement and activation rules. */
@RunWith(RobolectricTestRunner.class)
public class MixViewTest {
	static final int W = 320, H = 470;

	/** Records what a drawing pass paints: text to its x, and the radar dots. */
	static class Screen extends PaintScreen {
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
			if (radius == 2) dots++;
		}
	}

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
		new File(ResourceTaker.DATABASE_PATH).mkdirs();
		InputStream in = app.getAssets().open("db/db.sqlite");
		FileOutputStream out = new FileOutputStream(ResourceTaker.DATABASE_PATH + ResourceTaker.DATABASE_NAME);
		in.transferTo(out);
		out.close();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));

		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.ar_view).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		MixView mix = Robolectric.buildActivity(MixView.class, next).setup().get();
		// standing on Senado Square, facing north
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(22.1935, 113.5395));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 0, 0, 0 }).build());
		shadowOf(Looper.getMainLooper()).idle();

		Screen s = pass(mix.dataView);
		System.out.println(s.texts);
		// St. Paul's lies north-north-east: right of the middle; Lou Kau Mansion north-west: left
		assertTrue(s.texts.get("Ruins of St. Paul's") > W / 2);
		assertTrue(s.texts.get("Lou Kau Mansion") < W / 2);
		assertTrue(s.texts.containsKey("470m"));
		assertFalse(s.texts.containsKey("Cathedral")); // behind
		assertEquals(10, s.dots);

		mix.findViewById(R.id.ShoppingLayout).performClick();
		s = pass(mix.dataView);
		assertTrue(s.texts.containsKey("Red Market"));
		assertTrue(s.texts.containsKey("1.5km"));
		assertEquals(13, s.dots);
		mix.findViewById(R.id.ShoppingLayout).performClick();
		assertFalse(pass(mix.dataView).texts.containsKey("Red Market"));

		Marker paul = null;
		for (int i = 0; i < mix.dataView.getDataHandler().getMarkerCount(); i++)
			if (mix.dataView.getDataHandler().getMarker(i).title.equals("Ruins of St. Paul's"))
				paul = mix.dataView.getDataHandler().getMarker(i);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			mix.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, paul.cMarker.x + 5, H / 2 + 5, 0));
		pass(mix.dataView);
		Intent detail = shadowOf(mix).getNextStartedActivity();
		assertEquals(ExpMacauDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("ID", 0));
		assertFalse(detail.getBooleanExtra("hasMap", true));
	}
}
