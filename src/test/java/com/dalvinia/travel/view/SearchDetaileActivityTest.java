/*
 * Opens SearchDetaileActivity for product p1001 with its name and service id, with Utils.SESSION
 * set to null first. The tests check the product page and its "infots" JavaScript bridge. The
 * page's deal callback must ask for a login first and open the cart once a uid comes back. The
 * custom button must add the product to a trip in the stub database and keep that trip's sid.
 * Sharing must go through a chooser.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchDetaileActivityTest {

	private SearchDetaileActivity a;

	@Before
	public void setUp() {
		TestEnv.start();
		// Set to null before the activity is built, so the test starts with no session.
		Utils.SESSION = null;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchDetaileActivity.class)
				.putExtra("searchid", "p1001").putExtra("searchName", "龙门石窟门票").putExtra("searchServid", "2001");
		a = Robolectric.buildActivity(SearchDetaileActivity.class, i).setup().get();
	}

	@Test
	public void loadsTheProductPage() {
		WebView web = a.findViewById(R.id.searchdetaile_webview);
		assertEquals("https://www.tour-site.example/new/mahang/infots.html?id=p1001", shadowOf(web).getLastLoadedUrl());
		assertSame(a, shadowOf(web).getJavascriptInterface("infots"));
	}

	@Test
	public void pageAddsToCartAfterLoggingIn() {
		a.dealFunc("p1001");
		// With no session, the deal callback starts LoginActivity for a result with request code
		// 1314; the next line takes that same start from the plain queue.
		assertEquals(1314, shadowOf(a).getNextStartedActivityForResult().requestCode);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Result code 2014 with a uid counts as logged in; the second deal call then goes to the
		// server, so the test waits for the cart screen.
		shadowOf(a).receiveResult(login, 2014, new Intent().putExtra("uid", "u1"));
		a.dealFunc("p1001");
		TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ShoppingCartActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void customButtonAddsToTheTripAndKeepsItsSid() throws Exception {
		a.findViewById(R.id.search_details_custom).performClick();
		TestEnv.waitFor(() -> "添加定制成功".equals(ShadowToast.getTextOfLatestToast()));
		// The newest trip is the last entry of the stub's trips array. The activity must have
		// stored that trip's sid under "sid" in the SP preferences.
		JSONArray trips = StubServer.db.getJSONArray("trips");
		JSONObject trip = trips.getJSONObject(trips.length() - 1);
		assertEquals(trip.getString("sid"), a.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("sid", ""));
		// The newest item is the last in that trip's items; its type is compared as the string
		// "2".
		JSONObject item = trip.getJSONArray("items").getJSONObject(trip.getJSONArray("items").length() - 1);
		assertEquals("p1001", item.getString("id"));
		assertEquals("2", item.getString("type"));
	}

	@Test
	public void shareGoesThroughTheChooserAndBackFinishes() {
		a.findViewById(R.id.search_details_doshare).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT; its text must be the
		// doshare string resource.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(a.getString(R.string.doshare), send.getStringExtra(Intent.EXTRA_TEXT));
		a.findViewById(R.id.search_details_back).performClick();
		assertEquals(true, a.isFinishing());
	}
}
