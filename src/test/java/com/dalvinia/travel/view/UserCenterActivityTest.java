/*
 * Checks UserCenterActivity in both login states. Logged out, the login block shows, and the login
 * button plus the order, cash and insurance rows open LoginActivity. Logged in through
 * LoginActivityTest.logIn, the account block shows and those rows open their own screens until
 * logging out clears the session.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	@Before
	public void setUp() {
		TestEnv.start();
		// The login state lives in this static field, so it is cleared before each activity is
		// built. A session left by another test would show the logged-in block.
		Utils.SESSION = null;
	}

	/** Taps a row and returns the name of the screen it starts. */
	private static String open(Activity a, int row) {
		a.findViewById(row).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call returns the screen
		// started by this tap.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loggedOutShowsTheLoginBlockAndGuardedRowsOpenLogin() {
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.didnot_login).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.hase_login).getVisibility());
		for (int row : new int[] { R.id.btn_login, R.id.ly_order, R.id.layout_cash, R.id.ly_insurance }) {
			assertEquals(LoginActivity.class.getName(), open(a, row));
		}
		// Recommend and settings open without a login.
		assertEquals(RecommendActivity.class.getName(), open(a, R.id.layout_recommend));
		assertEquals(Setting.class.getName(), open(a, R.id.user_setting_center));
	}

	@Test
	public void loggedInShowsTheAccountOpensItsScreensAndLogsOut() {
		ActivityController<UserCenterActivity> c = Robolectric.buildActivity(UserCenterActivity.class).setup();
		UserCenterActivity a = c.get();
		logIn("tom", "123456", true);
		// The session is set after the activity was built, so the test pauses and resumes the
		// activity before checking that the logged-in block shows.
		c.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.hase_login).getVisibility());
		// The name shown is the nickname from the login reply, "Tom", not the typed user name
		// "tom".
		assertEquals("Tom", ((TextView) a.findViewById(R.id.useraccount)).getText().toString());
		assertNotNull(((ImageView) a.findViewById(R.id.avatar_image)).getDrawable());
		assertEquals(OrderActivity.class.getName(), open(a, R.id.ly_order));
		assertEquals(CashCouponActivity.class.getName(), open(a, R.id.layout_cash));
		assertEquals(InSuranceInfoActivity.class.getName(), open(a, R.id.ly_insurance));
		a.findViewById(R.id.ly_exit).performClick();
		waitForToast("已注销！");
		// Logging out clears the static session and brings back the login block, so guarded rows
		// lead to LoginActivity again.
		assertNull(Utils.SESSION);
		assertEquals(View.VISIBLE, a.findViewById(R.id.didnot_login).getVisibility());
		assertEquals(LoginActivity.class.getName(), open(a, R.id.ly_order));
	}
}
