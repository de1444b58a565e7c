/*
 * Starts MainActivity the way the launcher does and checks its start-up work: the five tabs and
 * their sliding indicator, restoring a remembered login, starting MyService and locating the city,
 * offering and downloading a newer version, the double-back exit and waiting for the network.
 * StartApp.device() prepares the device before each test. Robolectric only records the services
 * the activity starts, so tests find their intents with started and run them by hand with
 * buildService. StubServer and HomeRoutes supply the server's answers, and a test that changes the
 * release resets the stub server in a finally block.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.ShadowDeviceGeocoder;
import com.dalvinia.travel.StartApp;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.HomeRoutes;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.service.ExitAppServise;
import com.dalvinia.travel.service.MyDownLoadService;
import com.dalvinia.travel.service.MyService;
import com.dalvinia.travel.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The test application, whose record of started services and whose shared preferences the
	 * tests read.
	 */
	private Application app;

	@Before
	public void setUp() {
		StartApp.device();
		app = RuntimeEnvironment.getApplication();
		// A session left by another test would let the restored-login checks pass without any
		// restore.
		Utils.SESSION = null;
	}

	/** The launcher's start: ACTION_MAIN, CATEGORY_LAUNCHER. */
	private MainActivity start() {
		// setClass names the component explicitly, so the intent reaches MainActivity as a
		// launcher tap would, without resolving it through the manifest.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** The services started so far of one class, the latest last. */
	static List<Intent> started(Application app, Class<?> service) {
		// Keeps only intents whose component class name equals the service's name exactly; the
		// list stays in recording order, so its last element is the newest start.
		List<Intent> out = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				out.add(i);
			}
		}
		return out;
	}

	@Test
	public void fiveTabsAndTheSlidingIndicator() {
		MainActivity main = start();
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		List<String> contents = new ArrayList<String>();
		// StartApp.tabIntents gives one intent per tab in tab order, so the joined short class
		// names pin both the tab contents and their order.
		for (Intent i : StartApp.tabIntents(tabs)) {
			contents.add(i.getComponent().getShortClassName());
		}
		assertEquals("[.view.HomeActivity, .view.SearchActivity, .view.NearBy, .view.UserCenterActivity, .view.Setting]",
				contents.toString());
		RadioButton home = main.findViewById(R.id.guide_home), mine = main.findViewById(R.id.guide_mine);
		mine.performClick();
		assertEquals("guide_mine", tabs.getCurrentTabTag());
		// The picked tab's label must turn orange while the others stay black, and the indicator
		// image must have an animation attached.
		assertEquals(Color.parseColor("#ff8000"), mine.getCurrentTextColor());
		assertEquals(Color.BLACK, home.getCurrentTextColor());
		assertNotNull(main.findViewById(R.id.img_tab_now).getAnimation());
	}

	@Test
	public void savedLoginIsRestored() {
		// Writes a remembered login, isOk true with uid, name and nickname, which MainActivity is
		// expected to restore into the session.
		app.getSharedPreferences("mylogin", Context.MODE_PRIVATE).edit().putBoolean("isExit", true).putInt("flag", 0)
				.putBoolean("isOk", true).putString("uid", "1001").putString("name", "tom").putString("nickname", "Tom").commit();
		start();
		assertEquals("1001", Utils.SESSION.getUid());
		assertEquals("Tom", Utils.SESSION.getNickname());

		Utils.SESSION = null;
		// Only isOk is flipped and every other saved value is kept, so isOk alone decides whether
		// the login is restored.
		app.getSharedPreferences("mylogin", Context.MODE_PRIVATE).edit().putBoolean("isOk", false).commit();
		start();
		assertNull("a login not remembered is not restored", Utils.SESSION);
	}

	@Test
	public void startUpWorkWithoutUpdateForTheSameVersion() {
		start();
		// settle lets the start-up work finish before the flags and the service starts are read.
		StartApp.settle();
		assertTrue(app.getSharedPreferences("net", Context.MODE_PRIVATE).getBoolean("beginIsOk", false));
		// Exactly one MyService start is expected; two would mean the start-up work ran twice.
		assertEquals(1, started(app, MyService.class).size());
		assertFalse("the device's push alias", app.getSharedPreferences("myalias", Context.MODE_PRIVATE).getString("alias", "").isEmpty());
		// With the installed version equal to the released one, no update dialog may appear.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The launcher's start with the device's part as set, then the system running the MyService it starts: the search tab's city. */
	private String startAndLocate() {
		MainActivity main = start();
		List<Intent> starts = started(app, MyService.class);
		// Runs the newest MyService start as the system would, through create and one
		// startCommand, then waits until the service stops itself, which ends its locating.
		MyService locating = Robolectric.buildService(MyService.class, starts.get(starts.size() - 1)).create().startCommand(0, 1).get();
		TestEnv.waitFor(() -> shadowOf(locating).isStoppedBySelf());
		// Index 1 is the search tab, second in the order that fiveTabsAndTheSlidingIndicator
		// checks.
		Intent search = StartApp.tabIntents(main.findViewById(android.R.id.tabhost)).get(1);
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		return ((TextView) s.findViewById(R.id.search_city)).getText().toString();
	}

	@Test
	public void theStartLocatesTheDevicesCityForSearchAndTheCityList() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(34.62);
		here.setLongitude(112.45);
		// The last known network location, the coarse permission and a geocoder answer whose
		// locality is set are the inputs the city is expected to come from.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowDeviceGeocoder.answer = new Address(Locale.CHINA);
		ShadowDeviceGeocoder.answer.setLocality("洛阳");
		assertEquals("洛阳", startAndLocate());
		ChooseCityActivity c = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		ListView list = c.findViewById(R.id.list_view);
		TestEnv.waitFor(() -> list.getAdapter() != null);
		// Position 1 of the city list is the row expected to hold the located city, and clicking
		// its layout returns that city as the cityname extra.
		list.getAdapter().getView(1, null, list).findViewById(R.id.layout_positioncity).performClick();
		assertEquals("洛阳", shadowOf(c).getResultIntent().getStringExtra("cityname"));
	}

	@Test
	public void withoutThePermissionOrALocationNoCityIsSaved() {
		// A GPS location is set but no permission is granted, so the city is expected to be empty
		// even though the geocoder has an answer.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ShadowDeviceGeocoder.answer = new Address(Locale.CHINA);
		ShadowDeviceGeocoder.answer.setLocality("洛阳");
		assertEquals("", startAndLocate());
		MainActivity main = start();
		// A start without the permission asks for coarse location; the callback below answers it
		// with request code 1.
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		int starts = started(app, MyService.class).size();
		// Granting the permission through the callback must start MyService once more, so the
		// count goes up by exactly one.
		main.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(starts + 1, started(app, MyService.class).size());

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// With the permission granted but no last known location, no city is found and currentcity
		// must stay absent from the "city" preferences.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		assertEquals("", startAndLocate());
		assertFalse(app.getSharedPreferences("city", Context.MODE_PRIVATE).contains("currentcity"));
	}

	@Test
	public void newerVersionIsDownloadedWithItsProgress() throws Exception {
		HomeRoutes.release("1.1", "http://www.travelapp.example/app/download/travel-1.1.apk");
		try {
			start();
			// Advances the main looper's clock by two seconds for delayed start-up work, then
			// polls until the dialog exists.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本,是否更新", shadowOf(ask).getMessage().toString());
			// The update check's path must not be among the StubServer.CLEARTEXT paths.
			assertFalse(StubServer.CLEARTEXT.contains("/inter/set/upmahangapp"));
			// The positive button is expected to end the process, so it is pressed through
			// pressExiting.
			pressExiting(ask, AlertDialog.BUTTON_POSITIVE);
			Intent download = started(app, MyDownLoadService.class).get(0);
			assertEquals("http://www.travelapp.example/app/download/travel-1.1.apk", download.getStringExtra("name"));

			Robolectric.buildService(MyDownLoadService.class, download).create().startCommand(0, 1);
			File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "travel-1.1.apk");
			// The download counts as done when the file reaches exactly 64 * 1024 = 65536 bytes,
			// and its content must begin with the release's name and version.
			TestEnv.waitFor(() -> apk.length() == 64 * 1024);
			assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("travel 1.1"));
		} finally {
			// Restores the default routes so the newer release does not reach later tests.
			StubServer.reset();
		}
	}

	@Test
	public void newerVersionIsOfferedOverAnInstalledVersionWithTwoDots() throws Exception {
		// The test expects 1.10 to count as newer than an installed 1.9.1, as it does when the
		// parts are compared as numbers (10 is above 9); a plain string comparison would rank
		// "1.10" lower.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.1";
		HomeRoutes.release("1.10", "http://www.travelapp.example/app/download/travel-1.10.apk");
		try {
			start();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			StubServer.reset();
		}
	}

	/** Presses a button whose handler ends the process: the test keeps its process, so the exit fails there. */
	static void pressExiting(AlertDialog dialog, int button) {
		// The previous security manager is kept so that the finally block restores it whatever the
		// click does.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// Turning an exit into a SecurityException keeps the JVM that runs the tests
				// alive, and the catch below takes it as proof that an exit was attempted.
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			dialog.getButton(button).performClick();
			// Idling runs an exit that the click posted to the main looper instead of calling it
			// directly.
			shadowOf(Looper.getMainLooper()).idle();
			// Reaching this line means no exit was attempted, which counts as a failure.
			throw new AssertionError("the app did not exit");
		} catch (SecurityException exited) {
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity main = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		// The first back press must only show the prompt toast and must not start ExitAppServise.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(started(app, ExitAppServise.class).isEmpty());
		main.dispatchKeyEvent(back);
		Intent exit = started(app, ExitAppServise.class).get(0);
		// The exit service is run by hand, and running it must finish the main screen.
		Robolectric.buildService(ExitAppServise.class, exit).create().startCommand(0, 1);
		assertTrue(main.isFinishing());
	}

	@Test
	public void startUpWorkRunsWhenTheNetworkComesBack() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The online NetworkInfo is saved so it can be put back; with no active network, the
		// broadcast must leave beginIsOk false and start no MyService.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast to receivers on the main looper before the checks run.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.getSharedPreferences("net", Context.MODE_PRIVATE).getBoolean("beginIsOk", true));
		assertTrue(started(app, MyService.class).isEmpty());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Once the network is back, the same broadcast must run the start-up work exactly once.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getSharedPreferences("net", Context.MODE_PRIVATE).getBoolean("beginIsOk", false));
		assertEquals(1, started(app, MyService.class).size());
	}
}
