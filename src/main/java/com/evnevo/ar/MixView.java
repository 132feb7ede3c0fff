package com.evnevo.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evnevo.ar.gui.PaintScreen;
import com.evnevo.macautourism.R;
import com.evnevo.macautourism._AbstractMenuActivity;
import com.evnevo.macautourism.database.MacauList;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.util.HashSet;
import java.util.Set;

/**
 * The AR view: the camera picture with the places of the selected categories drawn over it,
 * placed by the location fix (GPS and network) and the compass heading.
 */
public class MixView extends _AbstractMenuActivity implements SurfaceHolder.Callback, LocationListener, SensorEventListener {
	/** Category ids whose markers are shown; world heritage (0) is selected at start. */
	public static Set<Integer> selectedid = new HashSet<Integer>();
	/** The category drawer's layouts, indexed by category id (as on the map). */
	static final int[] CAT_LAYOUTS = { R.id.WHLayout, R.id.MusumsLayout, R.id.FFLayout, R.id.ShoppingLayout,
			R.id.ShowsLayout, R.id.HotelsLayout, R.id.OthersLayout };

	MixContext ctx;
	DataView dataView;
	private Camera camera;
	private LocationManager lm;
	private SensorManager sm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ResourceTaker.setAppLanguage(this, ResourceTaker.App_Language);
		setContentView(R.layout.mixview);
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.menu_ar_view));
		setMenuId(R.id.ar_view);
		ctx = new MixContext(this);
		dataView = new DataView(ctx);
		for (MacauList ml : new DataTaker(this).getALLARMacauLists())
			dataView.getDataHandler().addMarker(new SocialMarker(ml.name, ml.latitude, ml.longtitude, 0, ctx, ml.catid, ml.getId()));
		selectedid.clear();
		toggleCategory(0);
		((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Start from the last known fix, GPS before network, until a new one arrives.
		ctx.curLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (ctx.curLoc == null) ctx.curLoc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		lm.removeUpdates(this);
		sm.unregisterListener(this);
		super.onPause();
	}

	/** Category drawer: a tap selects or deselects the layout's category. */
	public void onClick(View v) {
		for (int catid = 0; catid < CAT_LAYOUTS.length; catid++)
			if (CAT_LAYOUTS[catid] == v.getId()) toggleCategory(catid);
	}

	private void toggleCategory(int catid) {
		View layout = findViewById(CAT_LAYOUTS[catid]);
		if (selectedid.remove(catid)) {
			layout.setBackgroundDrawable(null);
		} else {
			selectedid.add(catid);
			layout.setBackgroundResource(R.drawable.catergory_select);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		dataView.keyEvent(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	public void onLocationChanged(Location location) {
		ctx.curLoc = location;
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/** The heading is the direction the back camera looks, with the phone held upright in portrait. */
	public void onSensorChanged(SensorEvent event) {
		float[] r = new float[9], camera = new float[9], orientation = new float[3];
		SensorManager.getRotationMatrixFromVector(r, event.values);
		SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, camera);
		ctx.heading = (float) Math.toDegrees(SensorManager.getOrientation(camera, orientation)[0]);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("MixView", "camera preview failed", e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void clearMemory() {
	}

	/**
	 * Draws the DataView over the camera picture, below the header, frame after frame; taps are
	 * taken in the same view's coordinates.
	 */
	public static class AugmentedView extends View {
		public AugmentedView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			((MixView) getContext()).dataView.draw(new PaintScreen(canvas));
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) ((MixView) getContext()).dataView.clickEvent(event.getX(), event.getY());
			return true;
		}
	}
}
