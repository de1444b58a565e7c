/*
 * Tests for the feedback screen that walk one screen through each branch of sending: logged out,
 * blank text, a reply that is an HTML page, then success. setUp clears the stub server and the
 * static session, so the first tap always meets the logged-out case. The dialing test checks only
 * the intent the phone number starts.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static com.dalvinia.travel.view.LoginActivityTest.type;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.MineRoutes;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		StubServer.reset();
		Utils.SESSION = null;
	}

	@Test
	public void sendsFeedbackOnceLoggedInAndWritten() throws Exception {
		SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		a.findViewById(R.id.feedback_send).performClick();
		waitForToast("请先登录后，再留下您的意见,^0^");
		// When logged out, the tap also opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		logIn("tom", "123456", false);
		// Text of a single space is refused just as empty text would be, and the screen stays
		// open.
		type(a, R.id.feedback_edit, " ");
		a.findViewById(R.id.feedback_send).performClick();
		waitForToast("请认真填写您的意见");
		assertFalse(a.isFinishing());
		type(a, R.id.feedback_edit, "希望增加更多城市");
		// Routes addcmt to an HTML error page instead of JSON, which makes the screen show its
		// network toast.
		StubServer.route("/inter/set/addcmt", req -> "<html><body>502 Bad Gateway</body></html>");
		a.findViewById(R.id.feedback_send).performClick();
		waitForToast("由于网络问题，请稍后再试^0^");
		// Registering MineRoutes again restores normal handling of the route, after which the same
		// text sends.
		MineRoutes.register();
		a.findViewById(R.id.feedback_send).performClick();
		waitForToast("发送成功！");
		TestEnv.waitFor(a::isFinishing);
		// The stub's feedback table keeps the sender's uid, 1001 for tom, and the text.
		JSONObject f = StubServer.table("feedback").getJSONObject(0);
		assertEquals("1001", f.getString("uid"));
		assertEquals("希望增加更多城市", f.getString("cmt"));
	}

	@Test
	public void thePhoneNumberDials() {
		SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		a.findViewById(R.id.sugg_company_phone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only fills in the dialer with the tel: URI; it places no call.
		assertEquals("tel:4008001234", dial.getDataString());
	}
}
