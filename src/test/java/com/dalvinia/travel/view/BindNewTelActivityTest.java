/*
 * Drives BindNewTelActivity against StubServer with a session whose uid is 1001. The success path
 * requests an SMS code and reads the code the server recorded for that number through
 * AccountRoutes.lastSms. It then submits that code and expects the screen to finish with result
 * code 2014 and the phone in the "phone" extra. The other paths check that a wrong code and a
 * short number leave the screen open, and that no SMS is recorded for the short number.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.type;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.bean.UserSession;
import com.dalvinia.travel.server.AccountRoutes;
import com.dalvinia.travel.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindNewTelActivityTest {

	@Before
	public void setUp() {
		// Utils.SESSION is static, so each test sets a fresh session instead of keeping one from
		// another test.
		TestEnv.start();
		Utils.SESSION = new UserSession();
		Utils.SESSION.setUid("1001");
	}

	@Test
	public void bindsThePhoneWithTheCodeTheServerSent() {
		BindNewTelActivity a = Robolectric.buildActivity(BindNewTelActivity.class).setup().get();
		type(a, R.id.bind_new_et_tel, "13712345678");
		a.findViewById(R.id.bind_new_iv_get).performClick();
		waitForToast("已发送短信，等待接收...");
		// Once the code is sent, the count_time button shows a countdown whose text ends with 秒.
		assertTrue(((Button) a.findViewById(R.id.count_time)).getText().toString().endsWith("秒"));
		// Uses the code the server actually stored, so it matches whatever the server generated.
		type(a, R.id.bind_new_et_code, AccountRoutes.lastSms("13712345678"));
		a.findViewById(R.id.bind_new_iv_send).performClick();
		TestEnv.waitFor(a::isFinishing);
		assertEquals(2014, shadowOf(a).getResultCode());
		assertEquals("13712345678", shadowOf(a).getResultIntent().getStringExtra("phone"));
	}

	@Test
	public void aWrongCodeKeepsTheScreenOpenToTryAgain() {
		BindNewTelActivity a = Robolectric.buildActivity(BindNewTelActivity.class).setup().get();
		type(a, R.id.bind_new_et_tel, "13712345679");
		// A different number from the first test is used and no code is requested for it, so
		// 000000 has nothing to match.
		type(a, R.id.bind_new_et_code, "000000");
		a.findViewById(R.id.bind_new_iv_send).performClick();
		waitForToast("验证码错误");
		assertFalse(a.isFinishing());
	}

	@Test
	public void refusesAnInvalidPhoneNumber() {
		BindNewTelActivity a = Robolectric.buildActivity(BindNewTelActivity.class).setup().get();
		// Seven digits, short of a full mobile number, so the request is refused on the device;
		// the null lastSms shows the server was never asked.
		type(a, R.id.bind_new_et_tel, "1371234");
		a.findViewById(R.id.bind_new_iv_get).performClick();
		waitForToast("手机号码输入不正确,请重新输入！");
		assertNull(AccountRoutes.lastSms("1371234"));
		assertFalse(a.isFinishing());
	}
}
