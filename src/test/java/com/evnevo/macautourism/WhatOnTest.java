/*
 * Tests the What's On categories, event list and event detail, and the link handling shared by the
 * place and event detail screens. Screens are reached by clicking through from home and collected
 * with ExpMacauTest.next. A web link first shows a dialog and opens the browser only after the
 * negative button. A tel: link dials at once, and other links open nothing.
 */
package com.evnevo.macautourism;

import static com.evnevo.macautourism.ExpMacauTest.next;
import static com.evnevo.macautourism.ExpMacauTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/** What's On categories, list and detail; the link handling of both detail screens. */
@RunWith(RobolectricTestRunner.class)
public class WhatOnTest {

	@Before
	public void setUp() throws Exception {
		ExpMacauTest.reset(Locale.ENGLISH);
	}

	static void tap(ListView l, int i) {
		// Position and row id are both passed as i, so the click listener sees the row index
		// either way.
		l.performItemClick(l.getChildAt(i), i, i);
	}

	static String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Reaches the categories the way a user does, through home's What's On button.
	 */
	static WhatOnCategoryActivity categories() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.what).performClick();
		return next(home, WhatOnCategoryActivity.class);
	}

	@Test
	public void categoriesOpenTheirEvents() {
		WhatOnCategoryActivity cat = categories();
		assertEquals(5, cat.list.getCount());
		// Row 4 has no events: it shows the no-event dialog instead of starting a list.
		tap(cat.list, 4);
		assertEquals(cat.getString(R.string.whats_on_noevent), dialogText());
		assertNull(shadowOf(cat).getNextStartedActivity());
		String[] names = { "Events", "Performances", "Sports", "Exhibitions" };
		for (int i = 0; i < 4; i++) {
			tap(cat.list, i);
			Intent in = shadowOf(cat).getNextStartedActivity();
			assertEquals(WhatOnListActivity.class.getName(), in.getComponent().getClassName());
			// Rows 0 to 3 carry IDs 7 to 10, row plus 7; for example Sports at row 2 gets 9.
			assertEquals(i + 7, in.getIntExtra("ID", -1));
			assertEquals(names[i], in.getStringExtra("NAME"));
		}
	}

	@Test
	public void listShowsDatesAndOpensDetail() {
		WhatOnCategoryActivity cat = categories();
		tap(cat.list, 2);
		WhatOnListActivity list = next(cat, WhatOnListActivity.class);
		// Sports has two events; each list row shows its date in parentheses.
		assertEquals(2, list.mylist.getCount());
		TextView time = (TextView) list.mylist.getChildAt(1).findViewById(R.id.TextTime);
		assertEquals("(2024-12-01)", time.getText().toString());
		tap(list.mylist, 1);
		WhatOnDetailActivity d = next(list, WhatOnDetailActivity.class);
		assertEquals("Sports", text(d, R.id.head_title));
		assertEquals("International Marathon", text(d, R.id.title).trim());
		assertEquals("(2024-12-01)", text(d, R.id.date));
		// The description is loaded as HTML through loadDataWithBaseURL, not from a URL.
		assertTrue(shadowOf(d.content).getLastLoadDataWithBaseURL().data.startsWith("Full and half marathon"));
	}

	/** The web link asks first, then views; other links open nothing but the dialer for tel:. */
	static void webLinkAsksFirst(Activity a, WebView v) {
		// Returning true keeps the WebView from loading the link itself; nothing starts until the
		// dialog is answered.
		assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, "http://www.icm.gov.mo"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.url_tip), dialogText());
		// The negative button opens the link; the ACTION_VIEW intent starts only once the looper
		// runs the click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.icm.gov.mo", view.getDataString());
		// Clears the recorded dialog so the mailto check can show that no new one appears.
		ShadowAlertDialog.reset();
		// A mailto link is also intercepted, but it neither asks nor starts anything.
		assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, "mailto:a@example.org"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void detailLinks() {
		ExpMacauDetailActivity place = ExpMacauTest.detail(11);
		String html = shadowOf(place.content).getLastLoadDataWithBaseURL().data;
		// Place 11's description contains a web link, which the shared checks then follow.
		assertTrue(html.contains("<a target=_blank href=\"http://www.macaumuseum.gov.mo\">"));
		webLinkAsksFirst(place, place.content);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WhatOnDetailActivity.class).putExtra("ID", 6);
		WhatOnDetailActivity event = Robolectric.buildActivity(WhatOnDetailActivity.class, in).setup().get();
		// "(853) 2800 0006" becomes tel:85328000006: spaces and parentheses are dropped before
		// dialing.
		assertTrue(shadowOf(event.content).getWebViewClient().shouldOverrideUrlLoading(event.content, "tel:(853) 2800 0006"));
		Intent dial = shadowOf(event).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:85328000006", dial.getDataString());
		// Phone links skip the confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		webLinkAsksFirst(event, event.content);
	}
}
