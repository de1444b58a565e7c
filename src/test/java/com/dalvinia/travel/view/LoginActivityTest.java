/*
 * Drives LoginActivity under Robolectric as a user would, by filling its fields and tapping its
 * buttons, then checks the result code and uid it hands back, the shared Utils.SESSION and the
 * "mylogin" preferences. Each test starts from TestEnv.start() with no session. submit only taps,
 * while logIn also waits for the screen to finish, so the failing case uses submit and the
 * succeeding one uses logIn. Third-party sign-ins are driven through ShareSDK.setAccount, which a
 * test sets before its tap and clears afterwards, and other test classes reuse type, waitForToast
 * and logIn statically.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestEnv.start();
		// Clearing the static session keeps a login left by an earlier test from satisfying the
		// SESSION checks here.
		Utils.SESSION = null;
	}

	/** Types into a field of a screen. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Polls until the latest toast equals the text exactly, so an earlier toast with the same text
	 * already satisfies it; a caller expecting the same text a second time resets ShadowToast
	 * first.
	 */
	static void waitForToast(String text) {
		TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Fills in the login screen as a user would and taps "log in". */
	static LoginActivity submit(String uname, String passwd, boolean remember) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// anything is typed.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.user_account, uname);
		type(a, R.id.user_password, passwd);
		((CheckBox) a.findViewById(R.id.remberuserinfo)).setChecked(remember);
		// The click only starts the login, and the caller decides how to wait for its outcome.
		a.findViewById(R.id.login_btn).performClick();
		return a;
	}

	/** Logs in with an account and password and waits until the screen closes. */
	static LoginActivity logIn(String uname, String passwd, boolean remember) {
		LoginActivity a = submit(uname, passwd, remember);
		// Success is seen as the activity finishing, so a rejected login leaves this wait
		// unsatisfied.
		TestEnv.waitFor(a::isFinishing);
		return a;
	}

	/** No callback thread of the sign-in SDK is left running (held) after a log in. */
	private static boolean sdkThreadsEnded() {
		// Matches on the class name of the Thread object itself, so only Thread subclasses from
		// the cn.sharesdk packages count, not plain threads that run SDK code.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith("cn.sharesdk"));
	}

	private static String uid(Activity a) {
		// The result code must be 2014 before the uid extra is read, so any other code fails here
		// first.
		assertEquals(2014, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getStringExtra("uid");
	}

	@Test
	public void logsInWithAccountAndPasswordAndFillsThemInNextTime() {
		LoginActivity a = logIn("tom", "123456", true);
		assertEquals("1001", uid(a));
		assertEquals("Tom", Utils.SESSION.getNickname());
		assertFalse(StubServer.CLEARTEXT.contains("/inter/lsly/login"));
		// A fresh LoginActivity is expected to read back what the remembered login saved, with
		// account and password already filled in.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("tom", ((EditText) next.findViewById(R.id.user_account)).getText().toString());
		assertEquals("123456", ((EditText) next.findViewById(R.id.user_password)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersReason() {
		LoginActivity a = submit("tom", "wrong", false);
		waitForToast("用户名或密码错误");
		assertFalse(a.isFinishing());
		assertNull(Utils.SESSION);
	}

	@Test
	public void logsInWithQq() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.login_qq).performClick();
		// The first tap happens with no QQ account set, so the authorisation is expected to be
		// cancelled; the account is set only for the second tap.
		waitForToast("授权取消");
		ShareSDK.setAccount(QZone.NAME, "qq-7788", "QQ Rose", "f");
		a.findViewById(R.id.login_qq).performClick();
		TestEnv.waitFor(a::isFinishing);
		// The stub account is cleared before the asserts, so a failing assert cannot leave it set
		// for later tests.
		ShareSDK.setAccount(QZone.NAME, null, null, null);
		assertEquals(Utils.SESSION.getUid(), uid(a));
		assertEquals("QQ Rose", Utils.SESSION.getNickname());
		SharedPreferences sp = a.getSharedPreferences("mylogin", Context.MODE_PRIVATE);
		// The QQ login is expected to store flag 1 and isExit true, where the Weibo login below
		// stores flag 2.
		assertEquals(1, sp.getInt("flag", -1));
		assertTrue(sp.getBoolean("isExit", false));
		// Waits until no ShareSDK callback thread remains, so none runs on into the next test.
		TestEnv.waitFor(LoginActivityTest::sdkThreadsEnded);
	}

	@Test
	public void logsInWithSinaWeibo() {
		// Unlike the QQ test, the account is set before the first tap, so one tap is enough.
		ShareSDK.setAccount(SinaWeibo.NAME, "wb-5566", "Weibo Jack", "m");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.login_sina).performClick();
		TestEnv.waitFor(a::isFinishing);
		ShareSDK.setAccount(SinaWeibo.NAME, null, null, null);
		assertEquals(Utils.SESSION.getUid(), uid(a));
		assertEquals("Weibo Jack", a.getSharedPreferences("mylogin", Context.MODE_PRIVATE).getString("sina_nickname", ""));
		assertEquals(2, a.getSharedPreferences("mylogin", Context.MODE_PRIVATE).getInt("flag", -1));
		TestEnv.waitFor(LoginActivityTest::sdkThreadsEnded);
	}

	@Test
	public void linksOpenRegisterAndFindPassword() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.register).performClick();
		assertEquals(RegisterFirstActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.forgetpassword).performClick();
		assertEquals(FindPassWordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
