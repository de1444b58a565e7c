package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The small screens: NearBy, MyActivity (from PreMainActivity's page) and AboutActivity. */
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
	public void myActivityLoadsTheAddressThePageHandsOn() {
		PreMainActivity home = Robolectric.buildActivity(PreMainActivity.class).setup().get();
		home.tswebFunc("http://www.tour.example/new/micro/ad.html?id=1#龙门石窟门票特惠");
		Intent i = shadowOf(home).getNextStartedActivity();
		MyActivity a = Robolectric.buildActivity(MyActivity.class, i).setup().get();
		WebView web = a.findViewById(R.id.my_webview);
		assertEquals("http://www.tour.example/new/micro/ad.html?id=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheVersionNameAndGoesBack() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("V1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}
}
