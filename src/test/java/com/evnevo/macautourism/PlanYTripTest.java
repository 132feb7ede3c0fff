/*
 * Tests the fixed 1-, 2- and 3-day routes and the own-trip editor, backed by the bundled data and
 * the ORMLite store. Each test resets to English, clears ORMLite's shared helper and builds the
 * plan screen. open() taps a route button and builds whatever activity that button starts, from
 * its own intent. tap, row and add click and then drain the main looper, so lists and menus are
 * updated before the next check. The own-trip tests follow one trip through create, save, reopen,
 * edit and delete, plus saves that must store nothing.
 */
package com.evnevo.macautourism;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evnevo.macautourism.database.MacauList;
import com.evnevo.macautourism.taker.DataTaker;
import com.evnevo.macautourism.taker.ResourceTaker;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Fixed routes and the own-trip editor, on the bundled data and the ORMLite store. */
@RunWith(RobolectricTestRunner.class)
public class PlanYTripTest {
	PlanYTripActivity plan;

	@Before
	public void setUp() throws Exception {
		ExpMacauTest.reset(Locale.ENGLISH);
		// OpenHelperManager keeps one static helper; clearing it stops a helper bound to an
		// earlier test's application from being reused.
		OpenHelperManager.setHelper(null);
		plan = Robolectric.buildActivity(PlanYTripActivity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next(Activity act) {
		return shadowOf(act).getNextStartedActivity();
	}

	/** Taps a route button on the plan screen and opens what it starts. */
	Activity open(int id) throws Exception {
		plan.findViewById(id).performClick();
		Intent i = next(plan);
		// The activity is built from the same intent, so extras such as ID reach it. asSubclass
		// fails at once if the started class is not an Activity.
		Activity a = (Activity) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		// Lets the new screen's posted work, such as filling its list, finish before the caller
		// checks it.
		idle();
		return a;
	}

	static List<Integer> ids(List<MacauList> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (MacauList m : list) ids.add(m.getId());
		return ids;
	}

	/**
	 * Each arrow shows yellow when usable and red at an end: prev is enabled only on yellow_2 and
	 * next only on yellow_1. For example, day 1 of 3 shows red_1 and yellow_1, so prev is off and
	 * next is on.
	 */
	static void arrows(PlanYTripListActivity l, int pre, int next) {
		assertEquals(pre, shadowOf(l.dayPre.getDrawable()).getCreatedFromResId());
		assertEquals(next, shadowOf(l.dayNext.getDrawable()).getCreatedFromResId());
		assertEquals(pre == R.drawable.order_arrow_yellow_2, l.dayPre.isEnabled());
		assertEquals(next == R.drawable.order_arrow_yellow_1, l.dayNext.isEnabled());
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Idling first lets the ListView lay out its rows; i is a visible child index, not an adapter
	 * position.
	 */
	static void row(ListView list, int i, int button) {
		idle();
		list.getChildAt(i).findViewById(button).performClick();
		idle();
	}

	/** Adds the category's place at row i to the given day through the two menus. */
	static void add(PlanYTripEditActivity e, int day, int cat, int i) {
		e.layout.getChildAt(day).findViewById(R.id.btn_sel_place).performClick();
		assertEquals(View.VISIBLE, e.catMenu.getVisibility());
		tap(e, cat);
		assertEquals(View.GONE, e.catMenu.getVisibility());
		row(e.listMenuList, i, R.id.img_add);
		assertEquals(View.GONE, e.listMenu.getVisibility());
	}

	@Test
	public void fixedRoutesListEachDayInOrder() throws Exception {
		PlanYTripListActivity one = (PlanYTripListActivity) open(R.id.img1Day);
		// The one-day route has a single day, so the day arrows and the edit button stay hidden.
		// Its text list holds 6 rows for these 5 places.
		assertEquals(Arrays.asList(3, 2, 1, 5, 4), ids(one.myList));
		assertEquals(View.INVISIBLE, one.dayPre.getVisibility());
		assertEquals(View.INVISIBLE, one.dayNext.getVisibility());
		assertEquals(View.INVISIBLE, one.edit.getVisibility());
		assertEquals(6, one.txtList.getAdapter().getCount());

		PlanYTripListActivity two = (PlanYTripListActivity) open(R.id.img2Days);
		assertEquals(Arrays.asList(2, 1, 11), ids(two.myList));
		tap(two, R.id.day_next);
		assertEquals(Arrays.asList(14, 19, 17), ids(two.myList));
		// Day 2 is the last of two, so next turns red and is disabled.
		arrows(two, R.drawable.order_arrow_yellow_2, R.drawable.order_arrow_red_2);

		PlanYTripListActivity three = (PlanYTripListActivity) open(R.id.img3Days);
		assertEquals("3 Days", three.title.getText().toString());
		assertEquals(Arrays.asList(3, 12, 21), ids(three.myList));
		assertEquals("Day 1", three.day.getText().toString());
		arrows(three, R.drawable.order_arrow_red_1, R.drawable.order_arrow_yellow_1);
		tap(three, R.id.day_next);
		arrows(three, R.drawable.order_arrow_yellow_2, R.drawable.order_arrow_yellow_1);
		tap(three, R.id.day_next);
		// Two next taps reach day 3; the prev tap after it steps back to day 2.
		assertEquals(Arrays.asList(14, 16, 32), ids(three.myList));
		assertEquals("Day 3", three.day.getText().toString());
		arrows(three, R.drawable.order_arrow_yellow_2, R.drawable.order_arrow_red_2);
		tap(three, R.id.day_pre);
		assertEquals(Arrays.asList(4, 15, 18), ids(three.myList));
		// Stepping back a day leaves the list screen open.
		assertFalse(three.isFinishing());
		// the selection frame opens the selected place
		tap(three, R.id.selitembg);
		Intent detail = next(three);
		assertEquals(ExpMacauDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The selection frame opens the first place of the shown day, here day 2's ID 4, passing
		// both ID and NAME.
		assertEquals(4, detail.getIntExtra("ID", 0));
		assertEquals("Guia Fortress", detail.getStringExtra("NAME"));
	}

	@Test
	public void ownTripIsCreatedSavedReopenedEditedAndDeleted() throws Exception {
		PlanYTripEditActivity e = (PlanYTripEditActivity) open(R.id.imgYoutOwnTrip);
		// A new trip has nothing to delete, so the delete button is hidden.
		assertEquals(View.INVISIBLE, e.delete.getVisibility());
		tap(e, R.id.btn_add_day);
		assertEquals(1, e.layout.getChildCount());
		// The add-day button hides while the newest day is empty and returns once it gets a place.
		assertEquals(View.GONE, e.addday.getVisibility());
		// back closes the category menu, then the place list, before the screen
		e.layout.getChildAt(0).findViewById(R.id.btn_sel_place).performClick();
		e.onBackPressed();
		assertEquals(View.GONE, e.catMenu.getVisibility());
		tap(e, R.id.FFLayout);
		// family fun (category 2) on its purple
		assertEquals(View.VISIBLE, e.listMenu.getVisibility());
		assertEquals(R.drawable.selection_list_purple, shadowOf(e.listMenu.getBackground()).getCreatedFromResId());
		// The family fun list holds places 15, 16 and 17.
		assertEquals(Arrays.asList(15, 16, 17), ids(((PlanYTripEditActivity.AppsAdapterAdd) e.listMenuList.getAdapter()).lstPlace));
		e.onBackPressed();
		assertEquals(View.GONE, e.listMenu.getVisibility());
		assertFalse(e.isFinishing());
		add(e, 0, R.id.FFLayout, 0);
		assertEquals(View.VISIBLE, e.addday.getVisibility());
		// Adding row 0 (place 15) a second time adds nothing: rows 0, 0, 2 leave the day with 15
		// and 17.
		add(e, 0, R.id.FFLayout, 0);
		add(e, 0, R.id.FFLayout, 2);
		assertEquals(Arrays.asList(15, 17), ids(e.lstPlaces.get(0)));
		// Up on row 1 swaps it with row 0, giving 17, 15.
		row(e.lists.get(0), 1, R.id.up);
		assertEquals(Arrays.asList(17, 15), ids(e.lstPlaces.get(0)));
		tap(e, R.id.btn_add_day);
		add(e, 1, R.id.MusumsLayout, 0);
		assertEquals(R.drawable.selection_list_yellow, shadowOf(e.listMenu.getBackground()).getCreatedFromResId());
		add(e, 1, R.id.MusumsLayout, 3);
		// Museum rows 0 and 3 were added; deleting row 0 leaves place 14.
		row(e.lists.get(1), 0, R.id.delete);
		assertEquals(Arrays.asList(14), ids(e.lstPlaces.get(1)));
		tap(e, R.id.btn_ok);
		assertEquals("Trip saved", ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());

		// saved: the list (ID 0) with the saved days
		PlanYTripListActivity l = (PlanYTripListActivity) open(R.id.imgYoutOwnTrip);
		// The own-trip button opens the list with ID 0 once a trip is saved.
		assertEquals(0, l.getIntent().getIntExtra("ID", -1));
		assertEquals(Arrays.asList(17, 15), ids(l.myList));
		assertEquals(View.VISIBLE, l.edit.getVisibility());
		tap(l, R.id.day_next);
		assertEquals(Arrays.asList(14), ids(l.myList));
		tap(l, R.id.plan_ytrip_edit);
		assertTrue(l.isFinishing());
		Intent i = next(l);
		// Edit passes isCreate=false, so the editor loads the saved days and shows delete.
		assertFalse(i.getBooleanExtra("isCreate", true));
		e = Robolectric.buildActivity(PlanYTripEditActivity.class, i).setup().get();
		assertEquals(View.VISIBLE, e.delete.getVisibility());
		assertEquals(2, e.layout.getChildCount());
		assertEquals(Arrays.asList(14), ids(e.lstPlaces.get(1)));
		tap(e, R.id.btn_delete);
		// The negative button confirms deletion; afterwards no custom trip is stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(new DataTaker(e).getCustomTrip());
		assertTrue(e.isFinishing());
		// With no trip saved, the same button opens the editor again instead of the list.
		assertTrue(open(R.id.imgYoutOwnTrip) instanceof PlanYTripEditActivity);
	}

	@Test
	public void anEmptyMiddleDaySavesNothing() throws Exception {
		PlanYTripEditActivity e = (PlanYTripEditActivity) open(R.id.imgYoutOwnTrip);
		// Builds three days, each with one Shows place, taken from rows 0, 1 and 0.
		for (int d = 0; d < 3; d++) {
			tap(e, R.id.btn_add_day);
			add(e, d, R.id.ShowsLayout, d % 2);
		}
		// emptying a middle day keeps the add-day button: the last day still holds a place
		row(e.lists.get(1), 0, R.id.delete);
		assertEquals(View.VISIBLE, e.addday.getVisibility());
		tap(e, R.id.btn_ok);
		// No toast and no stored trip: a save with an empty day in the middle is refused.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(new DataTaker(e).getCustomTrip());
		// the editor stays open with the edits
		assertFalse(e.isFinishing());
		// emptying the last day hides it
		row(e.lists.get(2), 0, R.id.delete);
		assertEquals(View.GONE, e.addday.getVisibility());
	}

	@Test
	public void aMissingPictureOrATripWithoutDaysKeepsTheListOpen() throws Exception {
		// Removes the image file of day 1's first place, whose stored path maps "/" to "_"; the
		// route list must still open.
		new File(ResourceTaker.IMAGE_PATH, new DataTaker(plan).getMacauListsByDay(1, 1).get(0).image.replace("/", "_")).delete();
		assertFalse(open(R.id.img1Day).isFinishing());
		// saved without days, left and come back to, then touched
		tap(open(R.id.imgYoutOwnTrip), R.id.btn_ok);
		plan.findViewById(R.id.imgYoutOwnTrip).performClick();
		// Pausing and resuming reruns the list's lifecycle with no days to show, and a touch on
		// the frame must not close it.
		PlanYTripListActivity l = Robolectric.buildActivity(PlanYTripListActivity.class, next(plan)).setup().pause().resume().get();
		l.selitembg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(l.isFinishing());
	}
}
