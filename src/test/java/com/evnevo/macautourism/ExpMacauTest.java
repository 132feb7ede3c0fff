/*
 * Drives the Experience Macau screens as a user would: home opens the category grid, a category
 * opens a place list or the hotel class screen, and a place opens its detail. Each step takes the
 * intent the previous screen started and builds the next activity from it through next(), so the
 * extras checked are the ones the app passed. setUp clears the static menu state, sets English and
 * copies the bundled data before each test, because these statics and files outlive single
 * activities. GameTest reuses reset, next, resId and text, and DataTakerTest reuses copyData.
 */
package com.evnevo.macautourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/** Experience Macau categories, hotel classes, place list and place detail. */
@RunWith(RobolectricTestRunner.class)
public class ExpMacauTest {

	/** The bundled data where the first launch copies it. */
	public static void copyData(Context c) throws Exception {
		// Copies each file of the db, image and audio asset folders into ResourceTaker's matching
		// path; REPLACE_EXISTING lets a test start from the bundled files even after an earlier
		// test overwrote one.
		AssetManager am = c.getAssets();
		String[][] dirs = { { "db", ResourceTaker.DATABASE_PATH }, { "image", ResourceTaker.IMAGE_PATH }, { "audio", ResourceTaker.AUDIO_PATH } };
		for (String[] d : dirs) {
			// mkdirs creates the target folder in a fresh sandbox, since Files.copy needs the
			// parent directory to exist.
			new File(d[1]).mkdirs();
			// AssetManager.list gives bare names, so the folder is joined back on for open and the
			// bare name is used for the target file.
			for (String name : am.list(d[0]))
				Files.copy(am.open(d[0] + "/" + name), new File(d[1], name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	static void reset(Locale lang) throws Exception {
		// mainActivity and lstActivity are statics of the menu base class that outlive each
		// activity, so they are cleared to give each test a fresh start.
		_AbstractMenuActivity.mainActivity = null;
		_AbstractMenuActivity.lstActivity.clear();
		ResourceTaker.App_Language = lang;
		copyData(RuntimeEnvironment.getApplication());
	}

	/** The screen the last one started, built from that intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the queue, so each call sees the next
		// one; the class check fails the test if something other than cls was started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup runs create, start, resume and visible, so views and adapters exist before the
		// test reads them.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static int resId(View v) {
		// ImageViews are checked by their drawable and other views by their background;
		// getCreatedFromResId turns either into a resource id that can be compared with R.drawable
		// values.
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		reset(Locale.ENGLISH);
	}

	ExpMacauCategoryActivity categories() {
		// A fresh home screen each time; clicking the exp_macau tile has to start the category
		// screen.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.exp_macau).performClick();
		return next(home, ExpMacauCategoryActivity.class);
	}

	static void tap(GridView g, int i) {
		// Passes the child view with i as both position and id, as a real tap on that grid cell
		// would.
		g.performItemClick(g.getChildAt(i), i, i);
	}

	@Test
	public void categoriesOpenListOrHotels() {
		ExpMacauCategoryActivity cat = categories();
		assertEquals(7, cat.category.getCount());
		// Grid order is not category id order: cell 1 opens id 2, cell 2 opens id 1, and the rest
		// match their position.
		int[] ids = { 0, 2, 1, 3, 4, 5, 6 };
		for (int i = 0; i < 7; i++) {
			assertNotNull(((ImageView) cat.category.getChildAt(i)).getDrawable());
			tap(cat.category, i);
			Intent in = shadowOf(cat).getNextStartedActivity();
			// Cell 5 goes to the hotel class screen; each other cell goes to the place list.
			assertEquals((i == 5 ? ExpMacauHotelActivity.class : ExpMacauListActivity.class).getName(), in.getComponent().getClassName());
			assertEquals(ids[i], in.getIntExtra("ID", -1));
		}
		// Cell 1 also passes the category name that becomes the list's title.
		tap(cat.category, 1);
		assertEquals("Family Fun", shadowOf(cat).getNextStartedActivity().getStringExtra("NAME"));
	}

	@Test
	public void hotelClassesListTheirRankOnly() {
		ExpMacauCategoryActivity cat = categories();
		tap(cat.category, 5);
		ExpMacauHotelActivity hotel = next(cat, ExpMacauHotelActivity.class);
		assertEquals("Hotels", text(hotel, R.id.head_title));
		// Buttons from five star deluxe down: button i has to send rank i + 1 and list exactly one
		// hotel, named names[i].
		int[] ids = { R.id.five_star_deluxe, R.id.five_star, R.id.four_star, R.id.three_star, R.id.two_star, R.id.three_star_guest, R.id.two_star_guest };
		String[] names = { "Cotai Palm Resort", "Taipa Hillside Hotel", "Praia Grande Hotel", "Inner Harbour Hotel", "Red Market Inn",
				"Coloane Village Guesthouse", "Lilau Guesthouse" };
		for (int i = 0; i < 7; i++) {
			hotel.findViewById(ids[i]).performClick();
			ExpMacauListActivity list = next(hotel, ExpMacauListActivity.class);
			assertEquals(i + 1, list.getIntent().getIntExtra(ExpMacauHotelActivity.HOTEL_RANK, 0));
			assertEquals(1, list.myList.size());
			assertEquals(names[i], list.myList.get(0).name);
			// Hotel lists use the brown selection frame.
			assertEquals(R.drawable.select_frame_brown, resId(list.selitembg));
		}
	}

	@Test
	public void placeListSelectsAndOpensDetail() {
		ExpMacauCategoryActivity cat = categories();
		tap(cat.category, 2);
		ExpMacauListActivity list = next(cat, ExpMacauListActivity.class);
		assertEquals("Museums", text(list, R.id.head_title));
		// The Museums category, id 1, uses yellow for both its selection frame and its header bar.
		assertEquals(R.drawable.select_frame_yellow, resId(list.selitembg));
		assertEquals(R.drawable.header_bar_yellow, resId(list.findViewById(R.id.head_img)));
		// The text list and the picture list are separate adapters and hold 5 and 4 entries.
		assertEquals(5, list.txtList.getCount());
		assertEquals(4, list.imgList.getCount());
		assertEquals("Macao Museum", ((TextView) list.txtList.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
		assertNotNull(((ImageView) list.imgList.getChildAt(0).findViewById(R.id.macauimage)).getDrawable());
		// With nothing picked yet, clicking the selection frame opens the first museum, id 11.
		list.selitembg.performClick();
		assertEquals(11, next(list, ExpMacauDetailActivity.class).getIntent().getIntExtra("ID", -1));
		// The list is rebuilt from its own intent before the selection steps.
		list = Robolectric.buildActivity(ExpMacauListActivity.class, list.getIntent()).setup().get();
		// Picking text row 2, then idling 2000 ms, lets the work posted by that pick run before
		// the picture list is tapped.
		list.txtList.performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper(2000, MILLISECONDS);
		// After row 2 is picked, a tap on picture 1 starts nothing while a tap on picture 2 opens
		// place 13, Macao Museum of Art.
		list.imgList.performItemClick(null, 1, 1);
		assertNull(shadowOf(list).getNextStartedActivity());
		list.imgList.performItemClick(null, 2, 2);
		Intent in = shadowOf(list).getNextStartedActivity();
		assertEquals("Macao Museum of Art", in.getStringExtra("NAME"));
		assertEquals(13, in.getIntExtra("ID", -1));
	}

	@Test
	public void placeDetailShowsPlaceAndPlaysGuide() {
		ExpMacauCategoryActivity cat = categories();
		// Cell 0 is World Heritage, category id 0; the frame then opens its first place.
		tap(cat.category, 0);
		ExpMacauListActivity list = next(cat, ExpMacauListActivity.class);
		list.selitembg.performClick();
		ExpMacauDetailActivity d = next(list, ExpMacauDetailActivity.class);
		// Idling 300 ms lets the work the detail screen posts finish before its fields are read.
		ShadowLooper.idleMainLooper(300, MILLISECONDS);
		assertEquals("World Heritage", text(d, R.id.head_title));
		assertEquals("Ruins of St. Paul's", text(d, R.id.detail_title));
		assertEquals(R.drawable.header_bar_green, resId(d.findViewById(R.id.head_img)));
		assertEquals(R.drawable.details_head_bar_green, resId(d.findViewById(R.id.txttitle1)));
		// bitmap holds the decoded place picture, and the description goes into the content
		// WebView through loadDataWithBaseURL.
		assertNotNull(d.bitmap);
		assertTrue(shadowOf(d.content).getLastLoadDataWithBaseURL().data.contains("17th-century church"));
		// This place has coordinates, a panorama and a guide file, so all three buttons show.
		for (int id : new int[] { R.id.map, R.id.img360, R.id.sound })
			assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
		String audio = ResourceTaker.AUDIO_PATH + "guide_ruins_st_pauls_en.wav";
		// Registers a 5000 ms clip at the exact guide path, AUDIO_PATH plus the English guide
		// name, so the shadow player has media to play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The sound button toggles: the first click starts playback and the second stops it.
		d.findViewById(R.id.sound).performClick();
		assertTrue(d.mp.isPlaying());
		d.findViewById(R.id.sound).performClick();
		assertFalse(d.mp.isPlaying());
		// The map button passes category id 0, the place's latitude and longitude as floats, and
		// its name under NAME1.
		d.findViewById(R.id.map).performClick();
		Intent in = shadowOf(d).getNextStartedActivity();
		assertEquals(ExpMapActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(0, in.getIntExtra("catid", -1));
		assertEquals(22.1975f, in.getFloatExtra("latitude", 0), 1e-4);
		assertEquals(113.5409f, in.getFloatExtra("longitude", 0), 1e-4);
		assertEquals("Ruins of St. Paul's", in.getStringExtra("NAME1"));
		// The panorama button passes the panorama's asset path under IMAGE360.
		d.findViewById(R.id.img360).performClick();
		in = shadowOf(d).getNextStartedActivity();
		assertEquals(ExpMacau360ViewActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("360/ruins_st_pauls.jpg", in.getStringExtra(ExpMacauDetailActivity.IMAGE360));
		// a place with no panorama and no audio guide
		ExpMacauDetailActivity guia = detail(4);
		assertEquals(View.VISIBLE, guia.findViewById(R.id.map).getVisibility());
		assertEquals(View.GONE, guia.findViewById(R.id.img360).getVisibility());
		assertEquals(View.GONE, guia.findViewById(R.id.sound).getVisibility());
	}

	/**
	 * Opens the detail screen for one place id straight from an intent, without the menu screens
	 * before it.
	 */
	static ExpMacauDetailActivity detail(int id) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ExpMacauDetailActivity.class).putExtra("ID", id).putExtra("NAME", "n");
		return Robolectric.buildActivity(ExpMacauDetailActivity.class, in).setup().get();
	}

	@Test
	public void badOrMissingImagesKeepScreensOpen() throws Exception {
		// the first World Heritage place's picture: one that does not decode, then none
		File img = new File(ResourceTaker.IMAGE_PATH + new DataTaker(RuntimeEnvironment.getApplication()).getMacauList(1).image.replace("/", "_"));
		Files.write(img.toPath(), new byte[] { 1, 2, 3 });
		// By default Robolectric decodes any bytes into a bitmap; turning that off makes these
		// three bytes fail to decode, as they would on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ExpMacauDetailActivity d = detail(1);
		ShadowLooper.idleMainLooper(300, MILLISECONDS);
		// An undecodable picture leaves bitmap null, and the screen stays open.
		assertNull(d.bitmap);
		// With the file gone, the list for category 0 has to open anyway.
		assertTrue(img.delete());
		ExpMacauListActivity list = Robolectric.buildActivity(ExpMacauListActivity.class, new Intent().putExtra("ID", 0)).setup().get();
		assertFalse(list.isFinishing());
		// its row shows no picture, not that of another place
		BitmapDrawable dr = (BitmapDrawable) ((ImageView) list.imgList.getChildAt(0).findViewById(R.id.macauimage)).getDrawable();
		assertTrue(dr == null || dr.getBitmap() == null);
	}

	@Test
	public void detailRowsFollowFieldCount() {
		// Mount Fortress: hours only; Ruins: address and hours; Macao Museum: all three
		int[][] shown = { { 5, View.GONE, View.GONE }, { 1, View.VISIBLE, View.GONE }, { 11, View.VISIBLE, View.VISIBLE } };
		for (int[] s : shown) {
			ExpMacauDetailActivity d = detail(s[0]);
			assertEquals(s[1], d.findViewById(R.id.layout1).getVisibility());
			assertEquals(s[2], d.findViewById(R.id.layout2).getVisibility());
			assertEquals(View.VISIBLE, d.findViewById(R.id.layout3).getVisibility());
		}
		// Fields fill from the bottom: one field lands in row 3, two in rows 1 and 3, and three in
		// rows 1, 2 and 3 as address, hours and contact.
		ExpMacauDetailActivity d = detail(5);
		assertEquals("Opening Hours", text(d, R.id.txttitle3));
		assertEquals("7:00-19:00", text(d, R.id.txt3));
		d = detail(1);
		assertEquals("Address", text(d, R.id.txttitle1));
		assertEquals("Opening Hours", text(d, R.id.txttitle3));
		d = detail(11);
		assertEquals("Praceta do Museu de Macau", text(d, R.id.txt1));
		assertEquals("Opening Hours", text(d, R.id.txttitle2));
		assertEquals("Contact", text(d, R.id.txttitle3));
		// The contact row joins phone and email with a newline.
		assertEquals("(853) 2800 0111\nmuseum@example.org", text(d, R.id.txt3));
		assertEquals(R.drawable.contact_info_icon, resId(d.findViewById(R.id.img3)));
	}

	@Test
	public void chineseListAndDetail() throws Exception {
		// With Simplified Chinese set, the head titles, place names and field labels switch
		// language while the navigation stays the same.
		reset(Locale.SIMPLIFIED_CHINESE);
		ExpMacauCategoryActivity cat = categories();
		tap(cat.category, 2);
		ExpMacauListActivity list = next(cat, ExpMacauListActivity.class);
		assertEquals("博物馆", text(list, R.id.head_title));
		assertEquals("澳门博物馆", list.myList.get(0).name);
		list.selitembg.performClick();
		ExpMacauDetailActivity d = next(list, ExpMacauDetailActivity.class);
		assertEquals("博物馆", text(d, R.id.head_title));
		assertEquals("澳门博物馆", text(d, R.id.detail_title));
		assertEquals("地址", text(d, R.id.txttitle1));
	}
}
