/*
 * Opens CustomerActivity with hotcity 洛阳 before each test and checks its WebView page, title and
 * back button. The page's scripts reach the activity through a JavaScript interface named
 * featuredq. The tests call teseFunc and scenicFunc directly and check the Intents they start.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A city's page of featured services: its address, and its calls that open the featured places or the spots. */
@RunWith(RobolectricTestRunner.class)
public class CustomerActivityTest {

	private CustomerActivity a;

	@Before
	public void setUp() {
		TestEnv.start();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CustomerActivity.class).putExtra("hotcity", "洛阳");
		a = Robolectric.buildActivity(CustomerActivity.class, i).setup().get();
	}

	@Test
	public void loadsTheHotCitysPage() {
		WebView web = a.findViewById(R.id.customer_webview);
		assertEquals("https://www.travel-site.example/new/mahang/featuredq.html?city=洛阳", shadowOf(web).getLastLoadedUrl());
		// The activity registers itself as the interface, so the page's scripts call methods on
		// this activity.
		assertSame(a, shadowOf(web).getJavascriptInterface("featuredq"));
		assertEquals("洛阳", ((TextView) a.findViewById(R.id.customer_title)).getText().toString());
		a.findViewById(R.id.customer_back).performClick();
		// The back button finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void aCategoryOpensTheFeaturedPlacesOnItsPage() {
		// The argument is a city, then #, then a category code; tscy opens FeatureActivity with
		// feature "1".
		a.teseFunc("上海#tscy");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(FeatureActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("feature"));
		// The started Intent goes to a real FeatureActivity to check that the extra selects pager
		// page 1 and that the city reaches the title.
		FeatureActivity f = Robolectric.buildActivity(FeatureActivity.class, i).setup().get();
		assertEquals(1, ((ViewPager) f.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("上海特色服务", ((TextView) f.findViewById(R.id.feature_titles)).getText().toString());
	}

	@Test
	public void theSpotsLinkOpensTheCitysSpots() {
		// scenicFunc passes its argument on as the "city" extra of TouristSelectActivity.
		a.scenicFunc("洛阳");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TouristSelectActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("洛阳", i.getStringExtra("city"));
	}
}
