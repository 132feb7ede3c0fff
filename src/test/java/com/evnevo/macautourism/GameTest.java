/*
 * Plays the check-in game: the game screen asks for GPS, the check-in screen lists game places
 * near a simulated fix, a check-in saves a coin and opens the success screen, which shares only
 * when online, and the collection screen pages through the coins. Fixes are pushed through the
 * shadow LocationManager, and the main looper is idled so listeners, dialogs and timed steps run.
 * setUp resets language and data, clears the static collection tip flag and calls ClearAll on the
 * ORM store, so saved check-ins and the tip do not carry between tests.
 */
package com.evnevo.macautourism;

import static android.location.LocationManager.GPS_PROVIDER;
import static com.evnevo.macautourism.ExpMacauTest.next;
import static com.evnevo.macautourism.ExpMacauTest.resId;
import static com.evnevo.macautourism.ExpMacauTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevo.macautourism.database.OrmDatabaseHelper;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;
import com.facebook.widget.WebDialog;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Locale;

/** Game start, check in, success and share, collection. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * The tests push fixes into this LocationManager, the one the activities get from the same
	 * application.
	 */
	Context app = RuntimeEnvironment.getApplication();
	LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		ExpMacauTest.reset(Locale.ENGLISH);
		// hasGameColTip is a static of ResourceTaker, so it is cleared before each test; the last
		// test relies on it to show its tip once.
		ResourceTaker.hasGameColTip = false;
		OpenHelperManager.getHelper(app, OrmDatabaseHelper.class).ClearAll();
	}

	GameActivity game() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.game).performClick();
		return next(home, GameActivity.class);
	}

	/**
	 * Names the source of simulated fixes; the network-only test switches it before calling
	 * checkIn.
	 */
	String provider = GPS_PROVIDER;

	/** Home, game, start: the check-in screen, given a fix at lat/lon unless lat is null. */
	GamingActivity checkIn(Double lat, double lon) {
		// Each call opens new home, game and check-in screens, while coins saved earlier in the
		// same test stay.
		GameActivity game = game();
		game.findViewById(R.id.game_start).performClick();
		GamingActivity g = next(game, GamingActivity.class);
		if (lat != null) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setTime(System.currentTimeMillis());
			// simulateLocation hands the fix to registered listeners, and idling the main looper
			// runs their posted work so the list is filled before checkIn returns.
			shadowOf(lm).simulateLocation(l);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return g;
	}

	static View row(GamingActivity g, int i) {
		return g.list.getChildAt(i);
	}

	static String rowText(GamingActivity g, int i, int id) {
		return ((TextView) row(g, i).findViewById(id)).getText().toString();
	}

	@Test
	public void gameStartAsksForGpsOpensCheckInAndCollection() {
		GameActivity game = game();
		assertEquals("Game", text(game, R.id.head_title));
		// With GPS off, the start button shows the gps_tip dialog, and its positive button opens
		// location settings with request code 10.
		shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
		game.findViewById(R.id.game_start).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.gps_tip), shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(10, settings.requestCode);
		// GPS is turned on before the settings result comes back, so that result starts the
		// check-in screen with request code 11.
		shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
		shadowOf(game).receiveResult(settings.intent, 0, null);
		IntentForResult gaming = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(GamingActivity.class.getName(), gaming.intent.getComponent().getClassName());
		assertEquals(11, gaming.requestCode);
		// With GPS on, the start button goes straight to the check-in screen.
		game.findViewById(R.id.game_start).performClick();
		assertEquals(11, shadowOf(game).getNextStartedActivityForResult().requestCode);
		// Result code 11 back from the check-in screen makes the game screen show the game_gps_tip
		// alert.
		shadowOf(game).receiveResult(gaming.intent, 11, null);
		assertEquals(game.getString(R.string.game_gps_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		game.findViewById(R.id.img_close).performClick();
		assertEquals(View.GONE, game.findViewById(R.id.instruction_layout).getVisibility());
		game.findViewById(R.id.my_collection).performClick();
		next(game, GameCollectionActivity.class);
	}

	@Test
	public void checkInSavesCoinAndOpensSuccessOnce() {
		// This fix is at Senado Square, place 2, 0 m away, so it is row 0.
		GamingActivity g = checkIn(22.1935, 113.5395);
		assertFalse(ResourceTaker.pDialog.isShowing());
		assertEquals("Senado Square", rowText(g, 0, R.id.txtName));
		assertEquals(R.drawable.check_in_btn, resId(row(g, 0).findViewById(R.id.imgCheck)));
		// The first tap marks the row checked and opens the success screen with the place's id,
		// name, image path and a non-empty content text.
		g.list.performItemClick(row(g, 0), 0, 0);
		assertEquals(R.drawable.checked_icon, resId(row(g, 0).findViewById(R.id.imgCheck)));
		Intent s = shadowOf(g).getNextStartedActivity();
		assertEquals(GameSuccessfulActivity.class.getName(), s.getComponent().getClassName());
		assertEquals(2, s.getIntExtra("ID", 0));
		assertEquals("Senado Square", s.getStringExtra("NAME"));
		assertEquals("sightseeing/senado_square.jpg", s.getStringExtra("image"));
		assertTrue(s.getStringExtra("content").length() > 0);
		// A second tap on a checked place starts nothing, so each coin is won once.
		g.list.performItemClick(row(g, 0), 0, 0);
		assertNull(shadowOf(g).getNextStartedActivity());
		// A new check-in screen at the same spot reads the saved check-in: row 0 stays checked and
		// row 1 is still open.
		g = checkIn(22.1935, 113.5395);
		assertEquals(R.drawable.checked_icon, resId(row(g, 0).findViewById(R.id.imgCheck)));
		assertEquals(R.drawable.check_in_btn, resId(row(g, 1).findViewById(R.id.imgCheck)));
	}

	@Test
	public void checkInListsOnlyPlacesWithin100mNearestFirst() {
		// Four game places lie within 100 m of this fix; they come nearest first, shown in whole
		// metres with an M suffix, from 0M to 88M.
		GamingActivity g = checkIn(22.1935, 113.5395);
		String[] names = { "Senado Square", "Holy House of Mercy", "St. Dominic's Church", "Lou Kau Mansion" };
		String[] dists = { "0M", "42M", "75M", "88M" };
		assertEquals(4, g.list.getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], rowText(g, i, R.id.txtName));
			assertEquals(dists[i], rowText(g, i, R.id.txtDis));
		}
		assertFalse(g.isFinishing());
	}

	@Test
	public void checkInClosesWithGpsTipWithoutFixOrPlaceInRange() {
		// With no fix the screen waits: it is still open at 14 s and closes at 15 s with result
		// code 11, which the game screen turns into its GPS alert.
		GamingActivity g = checkIn(null, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertFalse(g.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(g.isFinishing());
		assertEquals(11, shadowOf(g).getResultCode());
		// A fix with no place in range closes the screen at once with the same result code.
		g = checkIn(22.1560, 113.5600); // Taipa, far from every game place
		assertTrue(g.isFinishing());
		assertEquals(11, shadowOf(g).getResultCode());
	}

	/** Only coarse location allowed: asking for the satellite provider throws, as Android does. */
	@Implements(LocationManager.class)
	public static class NoGps extends ShadowLocationManager {
		@Implementation
		protected void requestLocationUpdates(String p, long t, float d, LocationListener l) {
			if (GPS_PROVIDER.equals(p)) throw new SecurityException(p);
			super.requestLocationUpdates(p, t, d, l);
		}
	}

	@Test
	@Config(shadows = NoGps.class)
	public void checkInWithoutGpsUsesTheNetworkFix() {
		// Under NoGps a GPS request throws, so the four places can only appear if the screen
		// registers for network updates and receives this network fix.
		provider = LocationManager.NETWORK_PROVIDER;
		GamingActivity g = checkIn(22.1935, 113.5395);
		assertEquals(4, g.list.getCount());
		assertFalse(g.isFinishing());
	}

	@Test
	public void successNamesPlaceAndSharesOnlyOnline() {
		GamingActivity g = checkIn(22.1935, 113.5395);
		// Row 1 is Holy House of Mercy, 42 m from the fix.
		g.list.performItemClick(row(g, 1), 1, 1);
		GameSuccessfulActivity s = next(g, GameSuccessfulActivity.class);
		String cong = "Congratulations! You have checked in at Holy House of Mercy and won its coin.";
		assertEquals("Holy House of Mercy", text(s, R.id.txtName));
		assertEquals(cong, text(s, R.id.txtCong));
		// Online, the share button opens a WebDialog whose first child starts with the
		// congratulation text and whose second child closes it.
		s.findViewById(R.id.btnShareFB).performClick();
		Dialog feed = ShadowDialog.getLatestDialog();
		assertTrue(feed instanceof WebDialog && feed.isShowing());
		ViewGroup post = (ViewGroup) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) post.getChildAt(0)).getText().toString().startsWith(cong));
		post.getChildAt(1).performClick();
		assertFalse(feed.isShowing());
		// Removing the active network makes the next share show the popup_network alert instead of
		// the dialog.
		shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		s.findViewById(R.id.btnShareFB).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(s.getString(R.string.popup_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// layout_web_share is made visible directly, and img_web_del then has to hide it.
		s.layout_web_share.setVisibility(View.VISIBLE);
		s.findViewById(R.id.img_web_del).performClick();
		assertEquals(View.GONE, s.layout_web_share.getVisibility());
	}

	@Test
	public void collectionPagesDotsCoinsAndAllCollectedTipOnce() {
		// Coins 2 and 5 are saved straight through DataTaker, without the check-in screens.
		DataTaker dt = new ResourceTaker(app).getDataTaker();
		dt.saveCoin(2);
		dt.saveCoin(5);
		GameActivity game = game();
		game.findViewById(R.id.my_collection).performClick();
		GameCollectionActivity c = next(game, GameCollectionActivity.class);
		// With coins still missing, no alert appears when the collection opens.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ViewPager pager = c.findViewById(R.id.cionsPager);
		LinearLayout dots = c.findViewById(R.id.pagerIconLayout);
		// Two pages give two dots: the current page's dot uses dot1 and the other dot2, so moving
		// to page 1 swaps them.
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.dot1, resId(dots.getChildAt(0)));
		pager.setCurrentItem(1);
		assertEquals(R.drawable.dot2, resId(dots.getChildAt(0)));
		assertEquals(R.drawable.dot1, resId(dots.getChildAt(1)));
		// Eight places in all: six on the three-column first page and two on the second.
		GridView page1 = (GridView) pager.getChildAt(0), page2 = (GridView) pager.getChildAt(1);
		assertEquals(3, page1.getNumColumns());
		assertEquals(6, page1.getAdapter().getCount());
		assertEquals(2, page2.getAdapter().getCount());
		// Places come in the game order 2, 9, 6, 10, 7, 1, 8, 5 that DataTakerTest checks, so
		// Senado Square (id 2) and the last item of page 2 (id 5) are gold, and the two others
		// checked here are grey.
		int[] coins = { R.drawable.gold_coin_small, R.drawable.coin_grey_small };
		for (int i = 0; i < 2; i++) {
			View item = page1.getChildAt(i);
			assertEquals(i == 0 ? "Senado Square" : "Holy House of Mercy", ((TextView) item.findViewById(R.id.TextTitle)).getText());
			assertEquals(coins[i], resId(item.findViewById(R.id.ImgIcon)));
			assertEquals(coins[1 - i], resId(page2.getChildAt(i).findViewById(R.id.ImgIcon)));
		}
		// Saving the six remaining coins makes all eight collected.
		for (int id : new int[] { 1, 6, 7, 8, 9, 10 })
			dt.saveCoin(id);
		// A new collection screen with every coin collected shows the game_good_tip2 alert.
		Robolectric.buildActivity(GameCollectionActivity.class).setup();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.getString(R.string.game_good_tip2), shadowOf(tip).getMessage());
		// A second new screen adds no alert, because the latest alert is still the first tip.
		Robolectric.buildActivity(GameCollectionActivity.class).setup();
		assertEquals(tip, ShadowAlertDialog.getLatestAlertDialog());
	}
}
