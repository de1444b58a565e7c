/*
 * Robolectric tests that drive CustomerMadeActivity against the stub server that TestEnv starts.
 * Each test may first store a trip sid under "sid" in the "SP" preferences, then builds the
 * activity through open. It then clicks views or calls the activity's removeFunc and buyFunc
 * directly. Results are checked on the WebView's last loaded URL, on the next started activity, on
 * toasts, or on the stub server's tables, which are read through inCart. Replies arrive
 * asynchronously, so they are awaited with TestEnv.waitFor.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.util.Utils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The custom trip: its page, adding to it, removing an item and buying it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerMadeActivityTest {

	/**
	 * The screen under test. Each test sets it by calling open before touching any view.
	 */
	private CustomerMadeActivity a;

	@Before
	public void setUp() {
		TestEnv.start();
		// The session is static, so clearing it keeps one test's login out of the next. Tests that
		// need a user call logIn before open.
		Utils.SESSION = null;
	}

	/** Opens the screen with the trip a product page has kept (none when sid is null). */
	private void open(String sid) {
		if (sid != null) {
			// commit writes synchronously, so the sid is already stored when the activity is built
			// on the next line.
			RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit().putString("sid", sid).commit();
		}
		a = Robolectric.buildActivity(CustomerMadeActivity.class).setup().get();
	}

	private WebView web() {
		return a.findViewById(R.id.customer_webview);
	}

	private String started() {
		// getNextStartedActivity removes the intent it returns, so each call reads the next start
		// in order. When nothing was started, the chain throws instead of failing an assertion.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static boolean inCart(String uid, String pid) throws Exception {
		// Tables are read under the StubServer class lock, the same lock these tests hold around
		// table access while replies may still be in flight.
		synchronized (StubServer.class) {
			// Narrows the cart table to uid's rows, then to those rows with pid. Any row left
			// means the product is in that user's cart.
			return StubServer.where(StubServer.where(StubServer.table("cart"), "uid", uid), "pid", pid).length() > 0;
		}
	}

	@Test
	public void withoutATripThePageStaysBlankAndBuyingAsksToLogIn() {
		open(null);
		// With no stored sid the WebView never loads a URL and the progress overlay stays hidden.
		assertNull(shadowOf(web()).getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.progressBarLayout).getVisibility());
		a.findViewById(R.id.layout_buy).performClick();
		assertEquals(LoginActivity.class.getName(), started());
	}

	@Test
	public void loadsTheKeptTripsPage() {
		logIn("tom", "123456", false);
		open("t1001");
		assertEquals("https://www.travel-site.example/new/mahang/myatant.html?sid=t1001", shadowOf(web()).getLastLoadedUrl());
		// The URL carries the stored sid as its query. The page's JavaScript bridge named
		// "myatant" is the activity itself.
		assertSame(a, shadowOf(web()).getJavascriptInterface("myatant"));
	}

	@Test
	public void thePlusPopupAddsStayFoodFunOrSpots() {
		open("t1001");
		// The first three popup items start FeatureActivity with "feature" equal to their index
		// here: stay "0", food "1", fun "2". The fourth item starts TouristSelectActivity instead.
		int[] items = { R.id.customer_zhu, R.id.customer_canyin, R.id.customer_yule };
		for (int i = 0; i < items.length; i++) {
			// The popup is opened again on each pass, because choosing an item closes it, as
			// asserted below.
			a.findViewById(R.id.customermade_add).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewById(items[i]).performClick();
			assertFalse(popup.isShowing());
			Intent feature = shadowOf(a).getNextStartedActivity();
			assertEquals(FeatureActivity.class.getName(), feature.getComponent().getClassName());
			assertEquals(String.valueOf(i), feature.getStringExtra("feature"));
		}
		a.findViewById(R.id.customermade_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.customer_biqujingdian).performClick();
		assertEquals(TouristSelectActivity.class.getName(), started());
	}

	@Test
	public void removingAnItemTellsThePageAndASecondRemoveFails() throws Exception {
		open("t1001");
		// The argument is "sid#itemId". Once the server drops f1001 from the trip, the activity
		// calls the page's javacallremove with only the item id.
		a.removeFunc("t1001#f1001");
		TestEnv.waitFor(() -> "javascript:javacallremove('f1001')".equals(shadowOf(web()).getLastLoadedUrl()));
		synchronized (StubServer.class) {
			JSONArray items = StubServer.where(StubServer.table("trips"), "sid", "t1001").getJSONObject(0).getJSONArray("items");
			assertEquals(0, StubServer.where(items, "id", "f1001").length());
		}
		// The same item, now absent, gets a failure reply, which shows as a toast.
		a.removeFunc("t1001#f1001");
		TestEnv.waitFor(() -> "移除失败,请稍后再试~".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void buyingPutsTheTripInTheCart() throws Exception {
		logIn("tom", "123456", false);
		open("t1001");
		// With tom logged in (uid 1001, per the inCart checks), buyFunc puts f1003 in the cart and
		// opens ShoppingCartActivity. The buy bar then puts p1002 in the cart for trip t1001.
		a.buyFunc("t1001#f1003");
		// peek leaves the intent queued, so started() can still read and remove it.
		TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ShoppingCartActivity.class.getName(), started());
		assertEquals(true, inCart("1001", "f1003"));
		a.findViewById(R.id.layout_buy).performClick();
		TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ShoppingCartActivity.class.getName(), started());
		assertEquals(true, inCart("1001", "p1002"));
	}

	@Test
	public void buyingATripThatIsGoneSaysSo() {
		logIn("tom", "123456", false);
		// The stub server has no trip with sid t404, so buying it only shows the not-found toast.
		open("t404");
		a.findViewById(R.id.layout_buy).performClick();
		TestEnv.waitFor(() -> "定制不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
