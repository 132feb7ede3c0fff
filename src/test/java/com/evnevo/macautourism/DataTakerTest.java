/*
 * Runs DataTaker's queries on the bundled database once for each of three app languages, downloads
 * a database and an image from a local HTTP server reached through the JVM's HTTP proxy settings,
 * and checks how CustomTrip stores and reads back its days. The query test first copies the
 * bundled assets into ResourceTaker's data paths with ExpMacauTest.copyData, so DataTaker reads
 * known rows. ResourceTaker.App_Language is static and shared across tests, which is why tearDown
 * sets it back to English.
 */
package com.evnevo.macautourism;

import static org.junit.Assert.*;

import android.widget.ProgressBar;

import com.evnevo.Tools.util.ImageUtil;
import com.evnevo.macautourism.database.CustomTrip;
import com.evnevo.macautourism.database.MacauList;
import com.evnevo.macautourism.database.New;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DataTaker's queries on the bundled database, and CustomTrip's day encoding. */
@RunWith(RobolectricTestRunner.class)
public class DataTakerTest {

	@After
	public void tearDown() {
		// Without this reset, the last language of the query loop, Traditional Chinese, would
		// carry into whatever test runs next.
		ResourceTaker.App_Language = Locale.ENGLISH;
	}

	/**
	 * Keeps the ids in result order, so the assertions check ordering as well as membership.
	 */
	static List<Integer> ids(List<MacauList> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (MacauList m : list) ids.add(m.getId());
		return ids;
	}

	@Test
	public void queriesReturnTheRowsOfTheCurrentLanguage() throws Exception {
		// DataTaker reads from ResourceTaker's paths, so the db, image and audio assets are copied
		// there before it is built.
		ExpMacauTest.copyData(RuntimeEnvironment.getApplication());
		DataTaker t = new DataTaker(RuntimeEnvironment.getApplication());
		Locale[] langs = { Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE };
		String[][] names = { { "Museums", "Macao Museum", "Ruins of St. Paul's", "International Marathon " },
				{ "博物馆", "澳门博物馆", "大三巴牌坊", "国际马拉松 " }, { "博物館", "澳門博物館", "大三巴牌坊", "國際馬拉松 " } };
		// The ids, counts and orders asserted are the same in all three passes; only names,
		// category titles and news titles change with the language.
		for (int l = 0; l < 3; l++) {
			ResourceTaker.App_Language = langs[l];
			assertEquals(7, t.getCategories(0).size());
			assertEquals(names[l][0], t.getCategory(1).name);
			List<MacauList> museums = t.getMacauListsByCatid(1);
			assertEquals(Arrays.asList(11, 12, 13, 14), ids(museums));
			assertEquals(names[l][1], museums.get(0).name);
			MacauList m = t.getMacauList(11);
			assertEquals(names[l][1], m.name);
			assertTrue(m.content.contains("http://") && !m.address.isEmpty() && !m.openhour.isEmpty() && !m.email.isEmpty());
			// Place 4 has no contact, and an empty string, not null, is expected.
			assertEquals("", t.getMacauList(4).contact);
			// The expected file name embeds getAppLanguage(), so each pass checks a different
			// audio file.
			assertEquals("guide/a_ma_temple_" + ResourceTaker.getAppLanguage() + ".wav", t.getMacauList(3).audio);
			// Each star rank r of category 5 yields exactly one hotel, id 22 + r: rank 1 gives 23
			// and rank 7 gives 29.
			for (int rank = 1; rank <= 7; rank++) assertEquals(Arrays.asList(22 + rank), ids(t.getMacauListsByStar(5, rank)));
			// Day queries return places in a set order that is not id order, for example 3, 2, 1,
			// 5, 4 for the arguments (1, 1).
			assertEquals(Arrays.asList(3, 2, 1, 5, 4), ids(t.getMacauListsByDay(1, 1)));
			assertEquals(Arrays.asList(14, 19, 17), ids(t.getMacauListsByDay(2, 2)));
			assertEquals(Arrays.asList(14, 16, 32), ids(t.getMacauListsByDay(3, 3)));
			List<MacauList> game = t.getGamingMacauLists();
			assertEquals(Arrays.asList(2, 9, 6, 10, 7, 1, 8, 5), ids(game));
			// Id 99 matches no row; the result still starts with the place whose id is 1.
			assertEquals(names[l][2], t.getMacauListByids(new Integer[] { 1, 99 }).get(0).name);
			assertEquals(32, t.getALLARMacauLists().size());
			// pins lie on the 640-wide reference maps
			for (MacauList p : t.getALLARMacauLists()) assertTrue(p.mapx > 0 && p.mapx < 640 && p.mapy > 0 && p.mapy < 640);
			// News category 9 holds two items; category 11 holds none and yields an empty list
			// rather than null.
			List<New> sports = t.getNews(9);
			assertEquals(2, sports.size());
			assertEquals(names[l][3], sports.get(1).name);
			assertEquals("(2024-12-01)", sports.get(1).date);
			// Phone numbers in news content are kept as tel: links.
			assertTrue(t.getNew(6).content.contains("href=\"tel:(853) 2800 0006\""));
			assertTrue(t.getNews(11).isEmpty());
		}
	}

	/**
	 * The body is sent chunked, so the download cannot size itself from a Content-Length and has
	 * to read until the stream ends.
	 */
	@Test
	public void updateWithoutContentLength() throws Exception {
		// a server that answers every request with the bundled database, chunked (no content length)
		byte[] db = Files.readAllBytes(Paths.get("src/main/assets/db/db.sqlite"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> { x.sendResponseHeaders(200, 0); x.getResponseBody().write(db); x.close(); });
		server.start();
		// Pointing the JVM's HTTP proxy at the local server sends the requests for the fixed host
		// names to it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			DataTaker t = new DataTaker(RuntimeEnvironment.getApplication());
			assertFalse(t.checkHasUpdate());
			// strLink is set directly; the server ignores the path and answers with the database
			// bytes.
			t.strLink = "http://data.travelguide.example/db.sqlite";
			assertTrue(t.dowloadDatabase(new ProgressBar(RuntimeEnvironment.getApplication())));
			// A byte-for-byte match fails if the download stopped early or wrote extra bytes.
			assertArrayEquals(db, Files.readAllBytes(Paths.get(ResourceTaker.DATABASE_PATH + "db.sqlite")));
			// The image download takes the same proxy route; its body is the database bytes, which
			// is enough because only the written bytes are compared.
			assertTrue(ImageUtil.downloadImage("http://data.travelguide.example/a.jpg", ResourceTaker.IMAGE_PATH + "a.jpg"));
			assertArrayEquals(db, Files.readAllBytes(Paths.get(ResourceTaker.IMAGE_PATH + "a.jpg")));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void customTripDaysRoundTrip() {
		// A new trip has no days, and getDaysTrips returns null for that, not an empty list.
		CustomTrip trip = new CustomTrip();
		assertNull(trip.getDaysTrips());
		// Four days go in: a normal day, a null day, an empty day and a day with ids 7, 0 and -2.
		trip.setDaysTrip(Arrays.asList(new Integer[] { 3, 5 }, null, new Integer[0], new Integer[] { 7, 0, -2 }));
		List<Integer[]> days = trip.getDaysTrips();
		// empty days drop out and later days move up; ids <= 0 are dropped when read
		assertEquals(2, days.size());
		assertArrayEquals(new Integer[] { 3, 5 }, days.get(0));
		assertArrayEquals(new Integer[] { 7 }, days.get(1));
		// Setting an empty list leaves the two stored days in place, so it does not clear the
		// trip.
		trip.setDaysTrip(new ArrayList<Integer[]>());
		assertEquals(2, trip.getDaysTrips().size());
	}
}
