/*
 * Drives the home menu, settings screen, language picker and disclaimer by clicking their views,
 * then checks which activity each click starts and what language state it leaves behind. started()
 * takes the next intent recorded by the activity's shadow and turns it into a class, so each check
 * compares classes directly. The language checks read two places: the static
 * ResourceTaker.App_Language and the "lang" entry in the preferences stored under
 * ResourceTaker.APP_NAME.
 */
package com.evnevo.macautourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evnevo.ar.MixView;
import com.evnevo.macautourism.taker.ResourceTaker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Locale;

/** Home menu, settings, language picker, disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {

	/**
	 * Runs before every test, so each test starts from the same English setup even though the
	 * language tests change global language state.
	 */
	@Before
	public void reset() throws Exception {
		ExpMacauTest.reset(Locale.ENGLISH);
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call reports
	 * only what was started since the last call, and it gives null when nothing was started.
	 */
	private static Class<?> started(Activity act) {
		Intent next = shadowOf(act).getNextStartedActivity();
		return next == null ? null : classOf(next);
	}

	/**
	 * A class that cannot be loaded becomes an AssertionError, so the test fails at that point
	 * instead of the helper declaring a checked exception.
	 */
	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void homeMenuOpensEachSection() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(home.menu.isOpened());
		assertEquals(home.getString(R.string.app_name), home.title.getText().toString());
		// ids and screens are parallel arrays: clicking ids[i] must start screens[i], for example
		// R.id.game must start GameActivity.
		int[] ids = { R.id.ar_view, R.id.map, R.id.exp_macau, R.id.what, R.id.plan_trip, R.id.game, R.id.head_setting };
		Class<?>[] screens = { MixView.class, MacauMapActivity.class, ExpMacauCategoryActivity.class,
				WhatOnCategoryActivity.class, PlanYTripActivity.class, GameActivity.class, SettingActivity.class };
		for (int i = 0; i < ids.length; i++) {
			// Each started() call consumes one intent, so every click is checked on its own and no
			// earlier start can satisfy a later check.
			home.findViewById(ids[i]).performClick();
			assertEquals(screens[i], started(home));
		}
		// the current section's own button does nothing
		WhatOnCategoryActivity what = Robolectric.buildActivity(WhatOnCategoryActivity.class).setup().get();
		what.findViewById(R.id.what).performClick();
		assertNull(started(what));
		// A section screen still navigates to the other sections; only its own button is inert.
		what.findViewById(R.id.game).performClick();
		assertEquals(GameActivity.class, started(what));
	}

	@Test
	public void settingsSwitchLanguageAndOpenRows() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The settings screen hides the header button that would reopen itself.
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.head_setting).getVisibility());
		// Traditional Chinese is stored in the preferences as just "zh". The application context
		// then resolves strings in Chinese at once, without restarting.
		settings.findViewById(R.id.zh_rTW).performClick();
		assertEquals(Locale.TRADITIONAL_CHINESE, ResourceTaker.App_Language);
		assertEquals("zh", settings.getSharedPreferences(ResourceTaker.APP_NAME, 0).getString("lang", null));
		assertEquals("設定", settings.getApplicationContext().getString(R.string.settings));
		settings.findViewById(R.id.eng).performClick();
		assertEquals("en", settings.getSharedPreferences(ResourceTaker.APP_NAME, 0).getString("lang", null));
		// The language and disclaimer rows open their own screens instead of switching anything in
		// place.
		settings.findViewById(R.id.languageLayout).performClick();
		assertEquals(LangSwitchActivity.class, started(settings));
		settings.findViewById(R.id.disclaimerLayout).performClick();
		assertEquals(DisclaimerActivity.class, started(settings));
	}

	@Test
	public void languagePickerTicksAndRestartsHome() {
		// A home activity is built first so the picker has one to replace. After the pick, the
		// static mainActivity is cleared and a fresh MainActivity intent is started.
		Robolectric.buildActivity(MainActivity.class).setup();
		LangSwitchActivity picker = Robolectric.buildActivity(LangSwitchActivity.class).setup().get();
		// The tick follows the current language, which reset set to English.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.langeng_tick).getVisibility());
		assertEquals(View.INVISIBLE, picker.findViewById(R.id.langcn_tick).getVisibility());
		picker.findViewById(R.id.langcn).performClick();
		assertTrue(picker.isFinishing());
		assertNull(_AbstractMenuActivity.mainActivity);
		Intent next = shadowOf(picker).getNextStartedActivity();
		assertEquals(MainActivity.class, classOf(next));
		// Builds home from the very intent the picker started, so the title shows the Simplified
		// Chinese picked on langcn.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("澳门导览", ((TextView) home.findViewById(R.id.head_title)).getText().toString());
	}

	@Test
	public void disclaimerHidesSettings() {
		DisclaimerActivity d = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
		assertEquals(View.INVISIBLE, d.findViewById(R.id.head_setting).getVisibility());
		// Exactly one view in the window must carry the full disclaimer string.
		ArrayList<View> found = new ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(found, d.getString(R.string.disclaimer_text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}
}
