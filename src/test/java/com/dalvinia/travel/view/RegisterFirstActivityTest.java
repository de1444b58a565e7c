/*
 * Walks through RegisterFirstActivity's sign-up: phone number, code request, the SMS code, the
 * password twice, then next. Afterwards the new account logs in through LoginActivityTest.logIn.
 * The stub server issues the code, which AccountRoutes.lastSms reads back. A phone number the stub
 * already knows is refused a code.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static com.dalvinia.travel.view.LoginActivityTest.type;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
public class RegisterFirstActivityTest {

	@Before
	public void setUp() {
		TestEnv.start();
	}

	@Test
	public void registersWithTheSmsCodeThenTheAccountLogsIn() {
		RegisterFirstActivity a = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		type(a, R.id.register_phone, "13612345678");
		// The code request must have finished, as its toast shows, before lastSms can return a
		// code for this number.
		a.findViewById(R.id.get_iv_verify).performClick();
		waitForToast("已发送短信，注意查收！");
		type(a, R.id.register_et_verify, AccountRoutes.lastSms("13612345678"));
		type(a, R.id.register_et_code, "sun2015");
		type(a, R.id.register_et_code_again, "sun2015");
		a.findViewById(R.id.register_iv_next).performClick();
		// Registration answers asynchronously, so the test polls until a screen has been started;
		// that screen must be UserCenterActivity.
		TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(UserCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// 2014 is the same result code that SearchDetaileActivityTest feeds back as a successful
		// login.
		assertEquals(2014, shadowOf(logIn("13612345678", "sun2015", false)).getResultCode());
		// Neither the code request nor the registration may have gone over cleartext.
		assertFalse(StubServer.CLEARTEXT.contains("/inter/lsly/getcode") || StubServer.CLEARTEXT.contains("/inter/lsly/reg"));
	}

	@Test
	public void aRegisteredPhoneGetsNoCode() {
		RegisterFirstActivity a = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		// This number must already be registered in the stub's accounts, so the request ends in
		// the already-registered toast.
		type(a, R.id.register_phone, "13800138000");
		a.findViewById(R.id.get_iv_verify).performClick();
		waitForToast("该手机号已注册,请使用账号登录");
	}
}
