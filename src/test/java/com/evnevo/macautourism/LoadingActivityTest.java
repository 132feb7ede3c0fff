/*
 * Tests the loading screen: picking a language, then checking for, downloading or copying the
 * guide data. setUp copies src/main/assets into a temporary folder and stamps db/db.sqlite with
 * DATE. It then starts DataServer on a free port, points the HTTP proxy at it and wipes local
 * storage. DataServer reports an update only when that stamp, formatted as text, sorts after the
 * client's lastupdate, so a test that stores DATE first sees no update dialog. Background work is
 * awaited with waitFor, which polls while draining the main looper.
 */
package com.evnevo.macautourism;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evnevo.macautourism.taker.ResourceTaker;
import com.evnevo.stubs.DataServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Language pick and update check, download, first launch without download. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
	/**
	 * DataServer compares this text with the client's lastupdate as strings. Storing exactly DATE
	 * gives compareTo 0 and the answer "update": 0. The fixed-width yyyy-MM-dd'T'HH:mm:ss form
	 * makes string order match time order.
	 */
	static final String DATE = "2024-05-01T10:00:00";
	/**
	 * A relative path resolves against the working directory, so the tests must run from the
	 * module root.
	 */
	static final Path ASSETS = Paths.get("src/main/assets");
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;
	SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		// the stand-in serves a copy of the bundled data, written at DATE
		File data = tmp.getRoot();
		// Files.walk lists a directory before its contents, so createDirectories always runs
		// before files are copied into it. The walk starts at ASSETS itself, which relativizes to
		// "" and maps to the folder root.
		try (Stream<Path> files = Files.walk(ASSETS)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = data.toPath().resolve(ASSETS.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The server's "last date" is this modification time, so every download reports DATE back
		// to the app.
		new File(data, "db/db.sqlite").setLastModified(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(DATE).getTime());
		// Port 0 lets the OS pick a free port; the chosen one is read back for the proxy setting.
		server = DataServer.start(data, 0);
		// These JVM-wide proxy properties send the app's unchanged http URLs to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// Without this, files downloaded by one test would satisfy the file checks of the next.
		delete(new File(ResourceTaker.LOCAL_STORAGE_ROOT));
		// The app writes lang, lastUpdate and firstLaunch to this preferences file, and the tests
		// both read and seed it.
		pref = RuntimeEnvironment.getApplication().getSharedPreferences("MacauTourism", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Picking a language changes this static value, and later test classes expect English.
		ResourceTaker.App_Language = Locale.ENGLISH;
	}

	/**
	 * Reverse order puts children before their parents, so each directory is already empty when it
	 * is deleted. A missing f is simply skipped.
	 */
	static void delete(File f) throws Exception {
		if (f.exists()) try (Stream<Path> s = Files.walk(f.toPath())) {
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/**
	 * Gives up after 500 polls of 20 ms, about 10 seconds. Idling the main looper runs work that
	 * background threads post, such as showing a dialog or starting home.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 500);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * ProgressDialog extends AlertDialog, so it is excluded here; otherwise the download's
	 * progress box would be mistaken for the update prompt. A dismissed dialog also counts as
	 * none.
	 */
	static AlertDialog updateDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
	}

	LoadingActivity pick(int button) throws Exception {
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		a.findViewById(button).performClick();
		return a;
	}

	/**
	 * Consumes the next started intent, so a repeated call only sees activities started after the
	 * previous one.
	 */
	static boolean home(LoadingActivity a) {
		android.content.Intent i = shadowOf(a).getNextStartedActivity();
		return i != null && i.getComponent().getClassName().equals(MainActivity.class.getName());
	}

	/**
	 * A copy counts as correct only if it exists and matches the bundled asset byte for byte.
	 */
	static boolean same(String copy, String asset) throws Exception {
		return new File(copy).exists() && java.util.Arrays.equals(Files.readAllBytes(Paths.get(copy)), Files.readAllBytes(ASSETS.resolve(asset)));
	}

	@Test
	public void pickLanguageThenDownloadUpdate() throws Exception {
		LoadingActivity a = pick(R.id.zh_rCN);
		assertEquals("zh_CN", ResourceTaker.getAppLanguage());
		assertEquals("zh", pref.getString("lang", null));
		waitFor(() -> updateDialog() != null);
		// In these flows the negative button accepts the download.
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> home(a));
		// The progress bar has reached at least 99 by the time home starts.
		assertTrue(a.progress.getProgress() >= 99);
		// The stored lastUpdate is the server's "last date", which is DATE from the file stamp.
		assertEquals(DATE, pref.getString("lastUpdate", null));
		assertFalse(pref.getBoolean("firstLaunch", true));
		assertTrue(same(ResourceTaker.DATABASE_PATH + "db.sqlite", "db/db.sqlite"));
		assertTrue(same(ResourceTaker.IMAGE_PATH + "sightseeing_cathedral.jpg", "image/sightseeing_cathedral.jpg"));
		assertTrue(same(ResourceTaker.IMAGE_PATH + "360_taipa_houses.jpg", "image/360_taipa_houses.jpg"));
		// audio guides of every language come down, whatever the chosen one
		assertEquals(9, new File(ResourceTaker.AUDIO_PATH).list().length);
		assertTrue(same(ResourceTaker.AUDIO_PATH + "guide_a_ma_temple_en.wav", "audio/guide_a_ma_temple_en.wav"));
	}

	@Test
	public void noNewerDataGoesHome() throws Exception {
		// With lastUpdate equal to DATE and firstLaunch false, the check returns "update": 0, so
		// nothing is downloaded or copied.
		pref.edit().putString("lastUpdate", DATE).putBoolean("firstLaunch", false).commit();
		LoadingActivity a = pick(R.id.eng);
		waitFor(() -> home(a));
		assertNull(updateDialog());
		assertFalse(new File(ResourceTaker.DATABASE_PATH + "db.sqlite").exists());
	}

	@Test
	public void serverDown() throws Exception {
		LoadingActivity a = pick(R.id.zh_rTW);
		waitFor(() -> updateDialog() != null);
		// The server stops after the prompt but before the download, so the download itself fails.
		// Home is not started and lastUpdate stays unset.
		server.stop(0);
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "Connection Exception".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(home(a));
		assertNull(pref.getString("lastUpdate", null));

		// a first launch that can't reach the server copies the bundled files
		LoadingActivity b = pick(R.id.eng);
		// No dialog is awaited here: with the server stopped the update check itself fails, and
		// this first launch goes straight home with the bundled copy.
		waitFor(() -> home(b));
		assertTrue(same(ResourceTaker.DATABASE_PATH + "db.sqlite", "db/db.sqlite"));
	}

	@Test
	public void firstLaunchCancelCopiesBundledFiles() throws Exception {
		LoadingActivity a = pick(R.id.eng);
		waitFor(() -> updateDialog() != null);
		// The positive button declines the download; on a first launch the bundled assets are
		// copied instead.
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> home(a));
		assertFalse(pref.getBoolean("firstLaunch", true));
		assertTrue(same(ResourceTaker.DATABASE_PATH + "db.sqlite", "db/db.sqlite"));
		// Every bundled image is copied, not only the ones named below.
		assertEquals(ASSETS.resolve("image").toFile().list().length, new File(ResourceTaker.IMAGE_PATH).list().length);
		assertTrue(same(ResourceTaker.IMAGE_PATH + "360_ruins_st_pauls.jpg", "image/360_ruins_st_pauls.jpg"));
		assertTrue(same(ResourceTaker.AUDIO_PATH + "guide_senado_square_zh_TW.wav", "audio/guide_senado_square_zh_TW.wav"));

		// a later launch's cancel goes home without copying
		delete(new File(ResourceTaker.LOCAL_STORAGE_ROOT));
		LoadingActivity b = pick(R.id.eng);
		waitFor(() -> updateDialog() != null);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> home(b));
		assertFalse(new File(ResourceTaker.DATABASE_PATH).exists());
	}
}
