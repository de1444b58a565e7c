/*
 * Checks the web address CharacteristicFoodActivity loads, built from the "mycity" entry of the
 * "city" preferences.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The featured page of the saved city. */
@RunWith(RobolectricTestRunner.class)
public class CharacteristicFoodActivityTest {

	@Before
	public void setUp() {
		TestEnv.start();
	}

	/**
	 * Writes the city only when one is given, so null leaves the preference unset, then returns
	 * the last URL the activity's WebView loaded.
	 */
	private static String address(String city) {
		if (city != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("mycity", city).commit();
		}
		CharacteristicFoodActivity a = Robolectric.buildActivity(CharacteristicFoodActivity.class).setup().get();
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void loadsTheSavedCitysPageWithoutTheShi() {
		// The trailing 市 is dropped before the city goes into the query, so 洛阳市 becomes 洛阳.
		assertEquals("https://www.travel-site.example/new/mahang/featurejq.html?city=洛阳", address("洛阳市"));
	}

	@Test
	public void noSavedCityStillOpens() {
		// With no saved city, the query value is empty and the page still loads.
		assertEquals("https://www.travel-site.example/new/mahang/featurejq.html?city=", address(null));
	}
}
