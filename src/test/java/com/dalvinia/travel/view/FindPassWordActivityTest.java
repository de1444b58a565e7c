/*
 * Tests for FindPassWordActivity: a phone number and the SMS code the stub account routes record
 * reset the password and open MainActivity, and a wrong code is refused.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static com.dalvinia.travel.view.LoginActivityTest.type;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.AccountRoutes;
import com.dalvinia.travel.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindPassWordActivityTest {

	@Before
	public void setUp() {
		TestEnv.start();
	}

	@Test
	public void verifiedCodeSetsANewPasswordThatLogsIn() {
		FindPassWordActivity a = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		type(a, R.id.tel, "13900139000");
		a.findViewById(R.id.btn_getcode).performClick();
		waitForToast("已发送短信，注意查收！");
		// AccountRoutes keeps the last code texted to each number, so the test types exactly what
		// was sent.
		type(a, R.id.verfy_code, AccountRoutes.lastSms("13900139000"));
		a.findViewById(R.id.btn_next).performClick();
		TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The same code then works as lily's password on the login screen, which returns uid 1002.
		assertEquals("1002", shadowOf(logIn("lily", AccountRoutes.lastSms("13900139000"), false))
				.getResultIntent().getStringExtra("uid"));
		// Neither code endpoint may appear in StubServer.CLEARTEXT.
		assertFalse(StubServer.CLEARTEXT.contains("/inter/user/getpvcode") || StubServer.CLEARTEXT.contains("/inter/user/verifycode"));
	}

	@Test
	public void aWrongCodeIsRefused() {
		FindPassWordActivity a = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		type(a, R.id.tel, "13900139000");
		// No code was requested, so "x" gets the wrong-code toast and no screen starts.
		type(a, R.id.verfy_code, "x");
		a.findViewById(R.id.btn_next).performClick();
		waitForToast("验证码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
