/*
 * Tests the city picker ChooseCityActivity after StartApp.device(). It covers the list of hot and
 * lettered cities, the letter bar with its overlay, the keeping of fetched cities in the city
 * database, a plain-text server error, handing the chosen city back, and closing. start() waits
 * until the list has an adapter, and overlay() finds the letter TextView among the views the
 * window manager holds.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.StartApp;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {
	private Application app;

	@Before
	public void setUp() {
		StartApp.device();
		app = RuntimeEnvironment.getApplication();
	}

	/** As the home screen starts it (for a result), once its list is shown. */
	private ChooseCityActivity start() {
		ChooseCityActivity c = Robolectric.buildActivity(ChooseCityActivity.class, new Intent(app, ChooseCityActivity.class))
				.setup().get();
		ListView list = c.findViewById(R.id.list_view);
		TestEnv.waitFor(() -> list.getAdapter() != null);
		return c;
	}


	/** The letter overlay, while it is in the window. */
	private static TextView overlay(ChooseCityActivity c) {
		// The overlay lives in the window manager, not in the activity's layout, so it is found by
		// scanning the shadow's views; null means it has been removed.
		ShadowWindowManagerImpl wm = Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v instanceof TextView) {
				return (TextView) v;
			}
		}
		return null;
	}

	/**
	 * Row texts as StartApp.rows gives them: a blank row, the located-city row, four hot-city rows
	 * with the header on the first, then one row per city under its letter.
	 */
	private static final String CITIES = "[, 定位城市, 热门城市 洛阳, 上海, 成都, 三亚, A 安阳, B 北京, C 成都, D 大理, G 广州, H 杭州, "
			+ "K 开封, L 洛阳, S 三亚, 上海, X 西安, Z 郑州]";

	@Test
	public void citiesGroupedByLetterWithTheLetterBar() {
		ChooseCityActivity c = start();
		ListView list = c.findViewById(R.id.list_view);
		assertEquals(CITIES, StartApp.rows(list).toString());

		View bar = c.findViewById(R.id.MyLetterListView01);
		// Touches the middle of slot 19 of 27 equal letter slots, counting from 0, which the
		// assertions show is S.
		float y = bar.getHeight() * (19 + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Position 14 is S 三亚: blank at 0, located city at 1, hot cities at 2 to 5, then A 安阳 at 6
		// through L 洛阳 at 13.
		assertEquals(14, list.getSelectedItemPosition());
		assertEquals("S", overlay(c).getText().toString());
		assertEquals(View.VISIBLE, overlay(c).getVisibility());
		// The overlay stays visible after the touch and is hidden once 1.5 s have been idled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.GONE, overlay(c).getVisibility());
	}

	@Test
	public void citiesFetchedOnceAreKeptInTheCityDatabase() throws Exception {
		// The first visit fetches and keeps the cities, then the server's list is emptied, so a
		// full list on the second screen must come from the city database.
		start().finish();
		synchronized (StubServer.class) {
			StubServer.db.put("cities", new JSONArray());
		}
		try {
			ChooseCityActivity again = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
			assertEquals(CITIES, StartApp.rows(again.findViewById(R.id.list_view)).toString());
		} finally {
			// Restores the server's data so later tests see the original cities again.
			StubServer.reset();
		}
	}

	@Test
	public void serverErrorInPlainTextClosesTheDialogWithAMessage() throws Exception {
		synchronized (StubServer.class) {
			// A bare string in place of the city array must make the screen show the network toast
			// and close its dialog.
			StubServer.db.put("cities", "none");
		}
		try {
			ChooseCityActivity c = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
			TestEnv.waitFor(() -> "由于网络问题，请稍后再试^0^".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(c.dialog.isShowing());
		} finally {
			StubServer.reset();
		}
	}

	@Test
	public void chosenCityIsHandedBack() {
		// The located-city row hands back currentcity, which is 郑州 here.
		app.getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("currentcity", "郑州").commit();
		ChooseCityActivity c = start();
		ListView list = c.findViewById(R.id.list_view);
		// Position 0 is the blank row and is ignored; position 9 is D 大理, which comes back with
		// result code 101 under "cityname".
		list.performItemClick(null, 0, 0);
		assertFalse("the blank first row is no city", c.isFinishing());
		list.performItemClick(null, 9, 9);
		assertEquals(101, shadowOf(c).getResultCode());
		assertEquals("大理", shadowOf(c).getResultIntent().getStringExtra("cityname"));
		assertTrue(c.isFinishing());

		ChooseCityActivity located = start();
		ListView locatedList = located.findViewById(R.id.list_view);
		// Row 1 is the located-city row; its layout_positioncity view is clicked on a row view
		// fetched from the adapter.
		locatedList.getAdapter().getView(1, null, locatedList).findViewById(R.id.layout_positioncity).performClick();
		assertEquals("郑州", shadowOf(located).getResultIntent().getStringExtra("cityname"));
	}

	@Test
	public void cancelAndBackCloseTheScreenAndItsOverlay() {
		ChooseCityActivity c = start();
		c.findViewById(R.id.chose_cancel).performClick();
		assertTrue(c.isFinishing());
		// Closing must also take the letter overlay out of the window, so overlay() finds nothing.
		assertEquals(null, overlay(c));

		ChooseCityActivity back = start();
		// A full down and up pair of back key events.
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		assertEquals(null, overlay(back));
	}
}
