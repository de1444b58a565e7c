package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment results NotCardActivity opens: the text shows and a button closes. */
@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {

	@Before
	public void setUp() {
		TestEnv.start();
	}

	private static <T extends Activity> T open(Class<T> c, String key, String text) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, text);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void successShowsTheMessage() {
		VerifySuccessActivity a = open(VerifySuccessActivity.class, "msg", "支付成功，订单已生成");
		assertEquals("支付成功，订单已生成", ((TextView) a.findViewById(R.id.tv_success)).getText().toString());
		a.findViewById(R.id.success_btn_next).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void failureShowsTheReason() {
		VerifyFailtureActivity a = open(VerifyFailtureActivity.class, "error", "余额不足");
		assertEquals("余额不足", ((TextView) a.findViewById(R.id.tv_failture)).getText().toString());
		a.findViewById(R.id.failtrue_btn_cancel).performClick();
		assertTrue(a.isFinishing());
	}
}
