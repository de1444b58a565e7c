/*
 * Exercises the home screen PreMainActivity, launched the way the launcher starts it. Its tiles
 * and search box each start another screen. Its embedded web page exposes two JavaScript
 * callbacks, one opening a product detail and one an in-app web page. A newer release on the stub
 * server brings up an upgrade prompt that returns after being declined, and two back presses exit.
 * Each test begins with StartApp.device() and reads started intents through the activity's shadow,
 * which hands them out in start order, one per getNextStartedActivity call.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.StartApp;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.function.MyEditText;
import com.dalvinia.travel.server.HomeRoutes;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.service.MyDownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PreMainActivityTest {
	private Application app;

	@Before
	public void setUp() {
		StartApp.device();
		app = RuntimeEnvironment.getApplication();
	}

	/** From its own launcher entry. */
	private PreMainActivity start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, PreMainActivity.class);
		return Robolectric.buildActivity(PreMainActivity.class, launch).setup().get();
	}

	/**
	 * Takes the next started intent off the queue and reduces it to its short class name plus its
	 * extras, e.g. ".view.FeatureActivity feature=0". It throws if nothing was started, since
	 * getNextStartedActivity then returns null.
	 */
	private static String opened(PreMainActivity pre) {
		Intent i = shadowOf(pre).getNextStartedActivity();
		// The regex strips only the leading "Bundle[{" and trailing "}]" of Bundle.toString(),
		// leaving "key=value, key=value".
		return i.getComponent().getShortClassName() + (i.getExtras() == null ? "" : " " + i.getExtras().toString()
				.replaceAll("Bundle\\[\\{|\\}\\]", ""));
	}

	@Test
	public void tilesOpenTheirScreens() {
		PreMainActivity pre = start();
		// The expected list below pairs each id with its screen by position, so reordering this
		// array means reordering that string too.
		int[] tiles = { R.id.jqticket, R.id.home_my, R.id.home_customer, R.id.home_lodging, R.id.home_food,
				R.id.home_entertainment, R.id.home_shopping };
		List<String> opened = new ArrayList<String>();
		for (int tile : tiles) {
			long now = SystemClock.uptimeMillis();
			// A down and an up at (5,5) inside the view are delivered as a real touch sequence, so
			// whatever handles the tile's touch events runs, not just a click listener.
			pre.findViewById(tile).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			pre.findViewById(tile).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
			opened.add(opened(pre));
		}
		// Three tiles reach the same FeatureActivity and differ only in the feature extra: 0, 1
		// and 2.
		assertEquals("[.view.TouristActivity, .view.UserCenterActivity, .view.CustomerMadeActivity, .view.FeatureActivity feature=0, "
				+ ".view.FeatureActivity feature=1, .view.FeatureActivity feature=2, .view.Setting]", opened.toString());
	}

	@Test
	public void searchBoxOpensSearch() {
		PreMainActivity pre = start();
		MyEditText search = pre.findViewById(R.id.et_search);
		search.performClick();
		assertEquals(".view.SearchActivity", opened(pre));
		// The box takes no typed input (TYPE_NULL); a click alone leads to SearchActivity.
		assertEquals(InputType.TYPE_NULL, search.getInputType());
	}

	@Test
	public void adsPageOpensDetailAndWebPage() throws Exception {
		PreMainActivity pre = start();
		WebView web = pre.findViewById(R.id.web_view);
		String page = "https://www.travel-service.example/inter/mahang/getads";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The activity itself must be registered as the "getads" bridge object, so the page's
		// calls land on its tsdetailFunc and tswebFunc.
		assertSame(pre, shadowOf(web).getJavascriptInterface("getads"));

		String html;
		// Fetches the same ads page from the stub server, so the test can pull out the exact
		// arguments the page passes to each callback.
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), "UTF-8");
		}
		// Each pattern captures the single-quoted argument of the first call to that callback in
		// the page.
		Matcher detail = Pattern.compile("tsdetailFunc\\('([^']*)'\\)").matcher(html);
		Matcher webLink = Pattern.compile("tswebFunc\\('([^']*)'\\)").matcher(html);
		assertTrue(detail.find() && webLink.find());
		// Calling the bridge method directly does what the page's script would do; the detail
		// argument must end up as the searchName, searchServid and searchid extras.
		pre.tsdetailFunc(detail.group(1));
		assertEquals(".view.SearchDetaileActivity searchName=白马寺学生票, searchServid=2012, searchid=p1012", opened(pre));
		pre.tswebFunc(webLink.group(1));
		// peek leaves the MyActivity intent in the queue, so it can build MyActivity here and
		// still be consumed by opened(pre) below.
		MyActivity my = Robolectric.buildActivity(MyActivity.class, shadowOf(pre).peekNextStartedActivity()).setup().get();
		String ad = "http://www.tour.example/new/mahang/infots.html?id=p1001";
		assertEquals(ad, shadowOf((WebView) my.findViewById(R.id.my_webview)).getLastLoadedUrl());
		assertEquals(".view.MyActivity url=" + ad, opened(pre));
	}

	@Test
	public void newerVersionAsksUntilUpdated() throws Exception {
		// Publishes release 2.0 with its download link; the finally block resets the stub server
		// so later tests see no newer version.
		HomeRoutes.release("2.0", "http://www.travelapp.example/app/download/travel-2.0.apk");
		try {
			start();
			// Runs main-thread work posted with delays of up to one second, then polls, because
			// the dialog also depends on the server's reply.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			// No request to the upgrade endpoint may have reached the stub server over cleartext.
			assertFalse(StubServer.CLEARTEXT.contains("/inter/set/upmahangapp"));
			// Declining must not end the prompt: a toast asks again and a new dialog, a different
			// object from the first, is showing.
			ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			TestEnv.waitFor(() -> "亲,为了您的体验流畅,请升级哦!".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() != ask && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// Accepting on the new dialog must start MyDownLoadService with the release's link as
			// its name extra.
			MainActivityTest.pressExiting(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
			Intent download = MainActivityTest.started(app, MyDownLoadService.class).get(0);
			assertEquals("http://www.travelapp.example/app/download/travel-2.0.apk", download.getStringExtra("name"));
		} finally {
			StubServer.reset();
		}
	}

	@Test
	public void backTwiceExits() {
		PreMainActivity pre = start();
		pre.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		pre.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pre.isFinishing());
	}
}
