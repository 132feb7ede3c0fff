/*
 * Robolectric tests of the bundled map data and of DisplayState's coordinate conversions. load
 * copies the two KMZ files out of the assets, parses the single GroundOverlay of one and attaches
 * its KmlInfo. state then decodes the overlay image and sizes a DisplayState from it. The tests
 * check the overlay bounds and image heights, and a geo, screen, image, geo round trip under a
 * scaled and translated matrix. They also check that every bundled place's stored MapXY lands
 * within 1 px of its latitude and longitude on the one map that contains it.
 */
package com.evnevo.custommap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evnevo.macautourism.database.MacauList;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;
import com.mitetor.android.kml.GroundOverlay;
import com.mitetor.android.kml.KmlFinder;
import com.mitetor.android.kml.KmlInfo;
import com.mitetor.android.kml.KmlParser;

import com.evnevo.macautourism.ExpMacauTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/** The map's rules: bundled KMZ files, coordinate conversions, MapXY against latitude/longitude. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
	Context app = RuntimeEnvironment.getApplication();

	GroundOverlay load(String file) throws Exception {
		// Copying skips files already present, so repeated calls copy nothing new.
		KmlFinder.copyMapToSd(app);
		KmlInfo info = KmlFinder.findKmlFiles(file).get(0);
		List<GroundOverlay> all = new KmlParser().readFile(info.getKmlReader());
		// Each bundled KMZ is expected to hold exactly one overlay.
		assertEquals(1, all.size());
		// Attached after parsing because KmlParser leaves it unset, and state reads the image
		// through it.
		all.get(0).setKmlInfo(info);
		return all.get(0);
	}

	DisplayState state(GroundOverlay map) throws Exception {
		InputStream in = map.getKmlInfo().getImageStream(map.getImage());
		Bitmap image = BitmapFactory.decodeStream(in);
		in.close();
		DisplayState s = new DisplayState();
		// Sized from the decoded bitmap rather than from the KML, so the heights checked below are
		// the images' own.
		s.setMap(map, image.getWidth(), image.getHeight());
		return s;
	}

	@Test
	public void bundledKmzFiles() throws Exception {
		GroundOverlay north = load(ResourceTaker.MAP_NORTH), south = load(ResourceTaker.MAP_SOUTH);
		assertTrue(new File(ResourceTaker.MAP_PATH + File.separator + "map_south.kmz").isFile());
		assertEquals("Macau Peninsula", north.toString());
		assertEquals(22.2170, north.getNorth(), 0);
		assertEquals(113.5250, north.getWest(), 0);
		assertEquals(22.1100, south.getSouth(), 0);
		assertEquals(113.5900, south.getEast(), 0);
		assertEquals(640, state(north).getImageHeight());
		assertEquals(630, state(south).getImageHeight());
	}

	@Test
	public void geoImageScreenAndBack() throws Exception {
		DisplayState s = state(load(ResourceTaker.MAP_NORTH));
		// After these two calls, screen = image × 2 + (10, 20).
		s.getImageToScreenMatrix().postScale(2, 2);
		s.getImageToScreenMatrix().postTranslate(10, 20);
		float[] p = { 113.545f, 22.1985f }; // the middle of the north box
		s.convertGeoToScreenCoordinates(p);
		// The box middle is image point (320, 320): 320 · 2 + 10 = 650 and 320 · 2 + 20 = 660.
		assertEquals(650, p[0], 0.1);
		assertEquals(660, p[1], 0.1);
		s.convertScreenToImageCoordinates(p);
		assertEquals(320, p[0], 0.05);
		// Back to geo, the round trip must return the starting point to within 1e-5 degrees.
		s.convertImageToGeoCoordinates(p);
		assertEquals(113.545, p[0], 1e-5);
		assertEquals(22.1985, p[1], 1e-5);
		// The zoom level follows the matrix scale of 2.
		assertEquals(2, s.getZoomLevel(), 1e-6);
		assertEquals(6.43, s.getMetersPerPixel(), 0.01); // 0.037 degrees of latitude on 640 px
	}

	/** Every bundled place lies on one map, and its MapXY stands where its latitude/longitude are. */
	@Test
	public void mapXYMatchesLatLonOnTheRightMap() throws Exception {
		ExpMacauTest.copyData(app);
		// ImageHelper's static sizes are set to the decoded images: 640 wide, with heights of 640
		// (north) and 630 (south). They stay set for later tests.
		ImageHelper.IPHONE_MAP_WIDTH = 640;
		ImageHelper.IPHONE_MAP_HEIGHT = 640;
		ImageHelper.IPHONE_MAP_HEIGHT2 = 630;
		DisplayState north = state(load(ResourceTaker.MAP_NORTH)), south = state(load(ResourceTaker.MAP_SOUTH));
		int places = 0, onSouth = 0;
		for (int cat = 0; cat <= 6; cat++)
			for (MacauList m : new DataTaker(app).getMacauListsByCatid(cat)) {
				boolean n = on(north, m), s = on(south, m);
				// Each place must lie on exactly one of the two maps.
				assertTrue(m.name, n != s);
				DisplayState map = n ? north : south;
				float[] geo = { m.longtitude, m.latitude }, xy = { m.mapx, m.mapy };
				map.convertGeoToScreenCoordinates(geo);
				// The boolean tells the conversion which map the MapXY belongs to.
				map.convertImageToScreenCoordinates(xy, n);
				assertEquals(m.name, geo[0], xy[0], 1);
				assertEquals(m.name, geo[1], xy[1], 1);
				places++;
				onSouth += s ? 1 : 0;
			}
		// 32 places over categories 0 to 6, eight of them on the south map.
		assertEquals(32, places);
		assertEquals(8, onSouth);
	}

	static boolean on(DisplayState map, MacauList m) {
		float[] p = { m.longtitude, m.latitude };
		map.convertGeoToImageCoordinates(p);
		// Edges count as inside: 0 to 640 across, and 0 to the image height down.
		return p[0] >= 0 && p[1] >= 0 && p[0] <= 640 && p[1] <= map.getImageHeight();
	}
}
