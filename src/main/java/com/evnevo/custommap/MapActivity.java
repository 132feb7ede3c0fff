/*
 * Shows one of two map images, each taken from a KMZ ground overlay chosen by isNorth, with a
 * location layer on top for tabs, the GPS position and the compass heading. onCreate wires up the
 * views and gives mapDisplay and locationLayer a shared DisplayState. It then calls initeMap,
 * which parses the chosen file and loads it through loadMapForDisplay. If the image is too large,
 * loadMapForDisplay falls back to the previous map. Between onResume and onPause, locationTracker
 * receives GPS, network and orientation updates. Touches forwarded by InertiaScroller go to
 * touchListener, which opens a detail screen when a short tap lands on the dialog bubble.
 */
package com.evnevo.custommap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetor.android.kml.GroundOverlay;
import com.mitetor.android.kml.KmlFinder;
import com.mitetor.android.kml.KmlInfo;
import com.mitetor.android.kml.KmlParser;
import com.evnevo.macautourism.ExpMacauDetailActivity;
import com.evnevo.macautourism.R;
import com.evnevo.macautourism._MemoryManage;
import com.evnevo.macautourism.taker.ResourceTaker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MapActivity extends Activity implements _MemoryManage {

	/**
	 * Keys for saved state. PREFIX is declared further down, but it is a compile-time constant, so
	 * these keys get its full value rather than null.
	 */
	private static final String SAVED_MAP = MapActivity.PREFIX + ".Map";
	private static final String SAVED_LOCATION = MapActivity.PREFIX + ".Location";
	private static final String SAVED_CENTER = MapActivity.PREFIX + ".Center";
	private static final String SAVED_ZOOMLEVEL = MapActivity.PREFIX + ".ZoomLevel";
	private static final String SAVED_FOLLOWMODE = MapActivity.PREFIX + ".FollowMode";
	private static final String SAVED_INSTANCESTATE = MapActivity.PREFIX + ".InstanceState";

	// Default location as { latitude, longitude }.
	static final double[] DEFAULT_LOCATION = { 22.18408, 113.54737 };

	/**
	 * Pixel unit for tap detection: a tap may move at most RATIO / 3 = 10 pixels, and the bubble
	 * hit box is measured in multiples of RATIO.
	 */
	static final int RATIO = 30;
	private MapDisplay mapDisplay;
	private LocationLayer locationLayer;
	private LocationManager locator;
	private SensorManager sensors;
	private static final String LOG_TAG = "Custom Maps";
	private static final String PREFIX = "com.mitetor.android";
	private GroundOverlay selectedMap = null;
	/**
	 * Zoom step from 1 to 3, starting in the middle. The counter itself is never clamped;
	 * setZoomStatus hides zoomIn at 3 and zoomOut at 1, and that is what stops it leaving the
	 * range.
	 */
	private int mapZoomStatus = 2;
	ImageButton zoomIn, zoomOut, up, down;
	boolean isNorth = true;
	float curzoomLevel;
	/**
	 * Vertical movement added up since ACTION_DOWN, used to tell a tap from a drag.
	 */
	float totalDistance;
	float lastY;

	public MapActivity() {
	}

	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		String model = Build.MODEL.toLowerCase();
		Log.d("MapActivity", model);
		// IMAGE_LEVEL is changed only when the lowercased model name contains both words.
		if (model.contains("nexus") && model.contains("galaxy")) {
			ImageHelper.IMAGE_LEVEL = 2F;
		}
		// These sizes are parsed from string resources, so a resource that is not numeric makes
		// onCreate throw NumberFormatException.
		ImageHelper.IPHONE_MAP_WIDTH = Float
				.parseFloat(getString(R.string.iphone_map_width));
		ImageHelper.IPHONE_MAP_HEIGHT = Float
				.parseFloat(getString(R.string.iphone_map_height));
		ImageHelper.IPHONE_MAP_HEIGHT2 = Float
				.parseFloat(getString(R.string.iphone_map_height2));
		mapDisplay = (MapDisplay) findViewById(R.id.mapDisplay);
		inertiaScroller = new InertiaScroller(mapDisplay);
		inertiaScroller.setDialogOnTouch(touchListener);
		locationLayer = (LocationLayer) findViewById(R.id.locationLayer);
		// The scroller passes each touch both to touchListener and to the location layer's own
		// listener.
		inertiaScroller.setTabOnTouch(locationLayer.touchListener);
		tabName = (TextView) findViewById(R.id.txtname);
		// One DisplayState is shared by both views, so the map and its overlay read the same
		// display state.
		DisplayState displayState = new DisplayState();
		mapDisplay.setDisplayState(displayState);
		locationLayer.setDisplayState(displayState);
		locator = (LocationManager) getSystemService(LOCATION_SERVICE);
		sensors = (SensorManager) getSystemService(SENSOR_SERVICE);

		zoomIn = (ImageButton) findViewById(R.id.zoomIn);
		zoomOut = (ImageButton) findViewById(R.id.zoomOut);
		up = (ImageButton) findViewById(R.id.up);
		down = (ImageButton) findViewById(R.id.down);

		// Must run after the buttons and locationLayer are looked up, because initeMap sets their
		// visibility and direction.
		initeMap(isNorth);

		if (!ResourceTaker.hasShowMapTip) {
			// The flag is static and is set before the dialog appears, so the tip shows at most
			// once per process.
			ResourceTaker.hasShowMapTip = !ResourceTaker.hasShowMapTip;
			showTip();
		}
	}

	private void showTip() {
		new AlertDialog.Builder(this).setMessage(R.string.map_tip)
				.setPositiveButton(getString(R.string.yes), null).show();
	}

	public void onClick_MapActivity(View v) {
		curzoomLevel = mapDisplay.getZoomLevel();
		switch (v.getId()) {
		case R.id.zoomIn:
			mapZoomStatus++;
			{
				// Each press scales by a factor of 2 or 0.5. For example, from status 2, zoomIn
				// gives status 3 and hides zoomIn.
				mapDisplay.zoomMap(2.0F);
				setZoomStatus(mapZoomStatus);
			}
			break;
		case R.id.zoomOut:
			mapZoomStatus--;
			{
				mapDisplay.zoomMap(0.5F);
				setZoomStatus(mapZoomStatus);
			}
			break;
		case R.id.up:
			// The up and down buttons switch between the two map halves, which reloads the KML
			// file and the map.
			isNorth = true;
			initeMap(isNorth);
			break;
		case R.id.down:
			isNorth = false;
			initeMap(isNorth);
			break;
		case R.id.detect_position:

			Log.d("", "detect_position:");
			// Reloads selectedMap and recenters on the last known location.
			loadMap();
			break;
		default:
			break;
		}
	}

	protected void loadMapTabs(List<MapTab> lstMapTabs) {
		locationLayer.setMapTabs(lstMapTabs);
	}

	/**
	 * Replaces all tabs with a single-tab list built from the arguments.
	 */
	protected void loadMapTab(int mid, int tabId, float[] geo, float[] mapXY) {
		MapTab tab = new MapTab();
		tab.id = tabId;
		tab.mid = mid;
		tab.GeoLocations = geo;
		tab.MapXY = mapXY;
		List<MapTab> tabs = new ArrayList<MapTab>();
		tabs.add(tab);
		locationLayer.setMapTabs(tabs);
	}

	private void setZoomStatus(int status) {
		switch (status) {
		case 1:
			zoomIn.setVisibility(View.VISIBLE);
			zoomOut.setVisibility(View.INVISIBLE);
			break;
		case 2:
			zoomIn.setVisibility(View.VISIBLE);
			zoomOut.setVisibility(View.VISIBLE);
			break;
		case 3:
			zoomIn.setVisibility(View.INVISIBLE);
			zoomOut.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracker gets its context and display before it is registered. Time and distance of 0
		// ask for every location update.
		locationTracker.setContext(getApplicationContext());
		locationTracker.setDisplay(getWindowManager().getDefaultDisplay());
		locator.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				locationTracker);
		locator.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
				locationTracker);
		Sensor orientationSensor = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensors.registerListener(locationTracker, orientationSensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		// Undoes the registrations made in onResume.
		sensors.unregisterListener(locationTracker);
		locator.removeUpdates(locationTracker);
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(SAVED_LOCATION,
				locationTracker.getCurrentLocation(null));
		outState.putSerializable(SAVED_MAP, selectedMap);
		outState.putBoolean(SAVED_FOLLOWMODE, mapDisplay.getFollowMode());
		float[] center = mapDisplay.getScreenCenterGeoLocation();
		if (center != null) {
			outState.putSerializable(SAVED_CENTER, center);
		}
		float zoomLevel = mapDisplay.getZoomLevel();
		outState.putFloat(SAVED_ZOOMLEVEL, zoomLevel);
		// The same bundle is also stored as an extra on the launching intent.
		getIntent().putExtra(SAVED_INSTANCESTATE, outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Non-null selectedMap indicates we already initialized state; so don't
		// bother with the state restored here.
		if (selectedMap == null) {
			GroundOverlay savedMap = (GroundOverlay) savedInstanceState
					.getSerializable(SAVED_MAP);
			if (savedMap != null) {
				if (loadMapForDisplay(savedMap, null)) {
					selectedMap = savedMap;

					float[] center = (float[]) savedInstanceState
							.getSerializable(SAVED_CENTER);
					if (center != null) {
						mapDisplay.centerOnLocation(center[0], center[1]);
					}
					// When no zoom level was saved, 1.0 is used.
					mapDisplay.zoomMap(savedInstanceState.getFloat(
							SAVED_ZOOMLEVEL, 1.0f));
					mapDisplay.setFollowMode(savedInstanceState
							.getBoolean(SAVED_FOLLOWMODE));
	
					Location loc = (Location) savedInstanceState
							.getParcelable(SAVED_LOCATION);
					if (loc != null) {
						// Replays the saved location through the tracker so the marker is placed
						// before a fresh fix arrives.
						locationTracker.onLocationChanged(loc);
					}
				} else {
					displayMapLoadWarning();
				}
			}
			getIntent().removeExtra(SAVED_INSTANCESTATE);
		}
	}

	/**
	 * Posts through runOnUiThread, so callers may be on any thread.
	 */
	private void displayUserMessage(final String message) {
		Runnable displayTask = new Runnable() {
			public void run() {
				Toast.makeText(MapActivity.this, message, Toast.LENGTH_LONG).show();
			}
		};
		runOnUiThread(displayTask);
	}

	/**
	 * Attempts to load the provided map into the map display and returns true
	 * if successful. If the load failed the method will attempt to re-instate
	 * the oldSelectedMap into the display and return false. This will fail
	 * catastrophically if oldSelectedMap can not be loaded.
	 */
	private boolean loadMapForDisplay(final GroundOverlay newSelectedMap,
			final GroundOverlay oldSelectedMap) {
		try {
			mapDisplay.setMap(newSelectedMap);
			if (newSelectedMap != null) {
				locationLayer.updateMapAngle();
			}
			return true;
		} catch (MapDisplay.MapImageTooLargeException ex) {
			// If we got here, we were unable to even load the default map, so
			// there is not much we can do.
			if (newSelectedMap == null) {
				// Recursion ends here. When restoring is needed, the call passes null as the
				// fallback, so the chain goes new map, then old map, then the null map, then this
				// error.
				throw new OutOfMemoryError("Can't load even 'null' map. Giving up.");
			}
			// Go back to the old map
			loadMapForDisplay(oldSelectedMap, null);
			if (oldSelectedMap != null) {
				locationLayer.updateMapAngle();
			}
			return false;
		}
	}

	private void displayMapLoadWarning() {
		final String mapLoadWarningMessage = "The selected map could not be loaded as it was too large";
		displayUserMessage(mapLoadWarningMessage);
		// Also clears the location layer and recycles the map display.
		recycle();
	}

	private void initeMap(boolean isNorth) {
		// Only the button for the other half is visible: the north map shows down, the south map
		// shows up.
		up.setVisibility(isNorth ? View.GONE : View.VISIBLE);
		down.setVisibility(isNorth ? View.VISIBLE : View.GONE);

		locationLayer.setNorth(isNorth);
		loadKmlFile(isNorth);
		loadMap();
	}

	private void loadKmlFile(boolean isNorth) {
		try {
			// If copying or parsing throws, selectedMap keeps its previous value.
			KmlFinder.copyMapToSd(this);
			selectedMap = findGroundOverlay(isNorth);
		} catch (Exception ex) {
			// If unable to load file, log it, tell the user and keep the current map.
			Log.w(LOG_TAG, "Failed to load kml file", ex);
			displayUserMessage("The selected map could not be loaded");
		}
	}

	private GroundOverlay findGroundOverlay(boolean isNorth)
			throws IOException, XmlPullParserException {
		final String fileName = isNorth ? "map.kmz" : "map_south.kmz";
		Iterable<KmlInfo> kmlInfos = KmlFinder.findKmlFiles(fileName);
		// Only the first matching file and the first overlay in it are used. An empty result makes
		// next() throw NoSuchElementException, which loadKmlFile catches.
		KmlInfo kmlInfo = kmlInfos.iterator().next();
		KmlParser parser = new KmlParser();
		Iterable<GroundOverlay> groundOverlays = parser.readFile(kmlInfo
				.getKmlReader());
		GroundOverlay gndOvly = groundOverlays.iterator().next();
		gndOvly.setKmlInfo(kmlInfo);
		return gndOvly;
	}

	void loadMap() {
		loadMap(true);
	}

	void loadMap(final boolean allowAutoLocation) {
		Log.d("", "selectedMap:" + selectedMap + " mapDisplay.getMap():"
				+ mapDisplay.getMap());
		// On failure the previous map is put back before memory is freed and the warning is shown;
		// the previous map is then loaded again.
		if (!loadMapForDisplay(selectedMap, mapDisplay.getMap())) {
			recycle();
			ResourceTaker.gc(60);
			displayMapLoadWarning();
			loadMapForDisplay(mapDisplay.getMap(), null);
		}
		showLastKnownLocation();
	}

	private void showLastKnownLocation() {
		// GPS is tried first and network is the fallback. A null result is still passed to the
		// tracker, whose override ignores null.
		Location location = locator.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locator.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		locationTracker.onLocationChanged(location);
		if (location == null) {
			displayUserMessage("Current location unknown.\nSearching for GPS signal...");
			// With no fix, follow mode is turned on. Otherwise, follow mode is whatever
			// centerOnGpsLocation returns.
			mapDisplay.setFollowMode(true);
		} else {
			mapDisplay.setFollowMode(mapDisplay.centerOnGpsLocation());
			if (!mapDisplay.getFollowMode()) {

			}
		}
	}

	/**
	 * Centers map to specified lng/lat, switching to the other map if the
	 * location is not on the current one.
	 * 
	 * @param mapLng
	 * @param mapLat
	 */
	public void centerOnLocation(float mapLng, float mapLat) {
		// Follow mode is turned off before the move.
		mapDisplay.setFollowMode(false);

		// A false return means the point is not on the current map. The code then switches halves
		// and tries once more, ignoring the second result.
		if (!mapDisplay.centerOnLocation(mapLng, mapLat)) {
			isNorth = !isNorth;
			initeMap(isNorth);
			mapDisplay.centerOnLocation(mapLng, mapLat);
		}
	}

	/**
	 * Centers map to specified image x/y, switching to the other map if the
	 * point is not on the current one.
	 * 
	 * @param imgX
	 * @param imgY
	 */
	public void centerOnImageLocation(float imgX, float imgY) {
		mapDisplay.setFollowMode(false);
		if (!mapDisplay.centerOnImageLocation(imgX, imgY)) {
			isNorth = !isNorth;
			initeMap(isNorth);
			mapDisplay.centerOnImageLocation(imgX, imgY);
		}
	}

	public void recycle() {
		// Null checks are needed because onDestroy nulls these fields, while clearMemory can still
		// call recycle.
		if (locationLayer != null) {
			locationLayer.clear();
		}
		if (mapDisplay != null) {
			mapDisplay.recycle();
		}
		System.gc();
	}

	@Override
	public void clearMemory() {
		recycle();
	}
	
	@Override
	public void onBackPressed() {
		// Frees the map before the activity is finished.
		recycle();
		super.onBackPressed();
		finish();
		ResourceTaker.gc();
	}

	@Override
	protected void onDestroy() {
		recycle();
		// References are dropped after recycling so the views and overlay can be collected.
		mapDisplay = null;
		locationLayer = null;
		selectedMap = null;
		inertiaScroller = null;
		super.onDestroy();
	}

	private InertiaScroller inertiaScroller;
	/**
	 * Detects a tap. ACTION_DOWN resets the distance, each MOVE adds the absolute change in y, and
	 * ACTION_UP opens the detail screen only if the total is under 10 pixels, a dialog is shown
	 * and the touch is inside it.
	 */
	private InertiaScroller.onTouchListence touchListener = new InertiaScroller.onTouchListence() {

		@Override
		public void onTouch(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				totalDistance = 0;
				break;
			case MotionEvent.ACTION_UP:
				if (totalDistance < RATIO / 3
						&& locationLayer.isShowDialog()
						&& checkedInPosition(event,
								locationLayer.getDialogLocation())) {
					MapTab tab = locationLayer.getSelMabTab();
					Intent intent = new Intent(MapActivity.this,
							ExpMacauDetailActivity.class);
					intent.putExtra("ID", tab.id);
					// Passes the selected tab's id and name, with hasMap set to false.
					intent.putExtra("NAME", tab.name);
					intent.putExtra("hasMap", false);
					startActivity(intent);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				totalDistance += Math.abs(lastY - event.getY());
				break;
			default:
				break;
			}
			// Updated after every event, so the first MOVE is measured from the DOWN position.
			lastY = event.getY();
		}

		// Checks whether the touch falls inside the dialog bubble area.
		private boolean checkedInPosition(MotionEvent event,
				float[] dialogLocation) {
			if (event == null || dialogLocation == null
					|| dialogLocation.length != 2) {
				return false;
			}
			boolean isTouched = false;
			float x = event.getX(), y = event.getY();
			// Shifts the array passed in, in place, to the bubble's reference point, then tests a
			// box around it. For example, with the dialog at (100, 200) and ratio 10, the point
			// becomes (138, 170). A hit then needs x between 78 and 198 and y between 80 and 200.
			dialogLocation[0] = (float) (dialogLocation[0] + locationLayer.getRatio() * 3.8);
			dialogLocation[1] -= locationLayer.getRatio() * 3;
			if (dialogLocation[0] - 2 * RATIO < x
					&& x < dialogLocation[0] + 2 * RATIO
					&& dialogLocation[1] - 3 * RATIO < y
					&& y < dialogLocation[1] + RATIO) {
				return true;
			}
			return isTouched;
		}
	};

	final int LOAD_TIME = 2;
	private LocationTracker locationTracker = new LocationTracker(null) {
		// Accuracy reported to the map when the fix carries none.
		final float UNKNOWN_ACCURACY = 10000;

		@Override
		public void onLocationChanged(Location location) {
			// Needed because showLastKnownLocation passes null when no provider has a fix.
			if (location == null) {
				return;
			}
			super.onLocationChanged(location);
			getCurrentLocation(location);
			mapDisplay.setGpsLocation((float) location.getLongitude(),
					(float) location.getLatitude(),
					location.hasAccuracy() ? location.getAccuracy()
							: UNKNOWN_ACCURACY, location.getBearing());
			locationLayer.setGpsLocation(location);
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Other sensor types are ignored. compassHeading is read only after the superclass has
			// handled the event.
			if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
				return;
			}
			super.onSensorChanged(event);
			locationLayer.setHeading(compassHeading);
		}

	};
	TextView tabName;
}
