/*
 * Robolectric tests for the settings screen, each checking a tap by the intent or service it
 * starts, as read back from the activity's shadow. setUp resets the stub server and builds Setting
 * with no extras. The update check therefore sees the seed release unless a test publishes a newer
 * one through HomeRoutes.release.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.HomeRoutes;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.service.MyDownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private Setting a;

	/** Opens the settings as the "more" tab and the other callers do (no extras). */
	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		StubServer.reset();
		a = Robolectric.buildActivity(Setting.class).setup().get();
	}

	/**
	 * Clicks the view and returns the next activity intent the screen started, or null if it
	 * started none.
	 */
	private Intent tap(int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void sharesTheAppThroughTheChooser() {
		Intent chooser = tap(R.id.setting_tell_others);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
		assertEquals(a.getString(R.string.doshare), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackAboutAndScanOpenTheirScreens() {
		assertEquals(SuggestionActivity.class.getName(), tap(R.id.setting_tell_us).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), tap(R.id.setting_about_us).getComponent().getClassName());
		Intent scan = tap(R.id.setting_scan);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// Building the scanner screen is enough for it to request the camera permission; the first
		// permission of its last request is checked.
		assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void theSeedVersionIsAlreadyTheNewest() {
		a.findViewById(R.id.setting_update).performClick();
		// With only the seed release on the server, the update check ends in a toast and no
		// dialog.
		waitForToast("已是最新版本,无需更新");
	}

	@Test
	public void aNewerVersionOffersItsDownload() throws Exception {
		// Publishes version 1.1 with its download URL on the stub server, which makes the check
		// find an update.
		HomeRoutes.release("1.1", "http://www.travelapp.example/app/download/travel-1.1.apk");
		a.findViewById(R.id.setting_update).performClick();
		TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,是否更新", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the button click runs before the started service
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(a).getNextStartedService();
		assertEquals(MyDownLoadService.class.getName(), download.getComponent().getClassName());
		// The download service receives the URL under the extra "name".
		assertEquals("http://www.travelapp.example/app/download/travel-1.1.apk", download.getStringExtra("name"));
	}
}
