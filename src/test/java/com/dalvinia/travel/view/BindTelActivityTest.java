/*
 * Checks that BindTelActivity, given a phone number and the send tap, finishes with result code
 * 2014 and the number in the "phone" extra.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindTelActivityTest {

	@Before
	public void setUp() {
		TestEnv.start();
	}

	@Test
	public void handsThePhoneBack() {
		BindTelActivity a = Robolectric.buildActivity(BindTelActivity.class).setup().get();
		type(a, R.id.bind_et_phone, "15012345678");
		a.findViewById(R.id.bind_iv_send).performClick();
		// Checked right after the click with no waitFor, so the activity must finish
		// synchronously, without any server round trip.
		assertTrue(a.isFinishing());
		assertEquals(2014, shadowOf(a).getResultCode());
		assertEquals("15012345678", shadowOf(a).getResultIntent().getStringExtra("phone"));
	}
}
