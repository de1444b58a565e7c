/*
 * Builds NearBy and AboutActivity with no extras and checks their buttons. NearBy's custom-trip
 * button starts CustomerMadeActivity, and AboutActivity shows the version text. Each screen's back
 * button finishes it.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The small screens: NearBy and AboutActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		TestEnv.start();
	}

	@Test
	public void nearByOpensTheCustomTripAndGoesBack() {
		NearBy a = Robolectric.buildActivity(NearBy.class).setup().get();
		a.findViewById(R.id.activity_near_dingzhi).performClick();
		assertEquals(CustomerMadeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.near_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionNameAndGoesBack() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The text is checked in full, with its V prefix.
		assertEquals("V1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}
}
