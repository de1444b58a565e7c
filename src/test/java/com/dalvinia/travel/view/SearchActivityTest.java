/*
 * Covers SearchActivity, built in setUp after 洛阳 is stored as "currentcity". The search button,
 * the Enter key and the keyboard's search action each start SearchResultActivity with the trimmed
 * text; empty text gets a toast instead. Hot-city shortcuts open CustomerActivity and store the
 * city as "mycity". The "more" shortcut goes through ChooseCityActivity for a result, and theme
 * shortcuts open TouristSelectActivity.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity a;

	@Before
	public void setUp() {
		TestEnv.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("currentcity", "洛阳").commit();
		a = Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	/**
	 * Takes one started intent, checks its class and, when key is non-null, one string extra. It
	 * then asserts that nothing else was started.
	 */
	private void assertStarted(Class<?> screen, String key, String value) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		if (key != null) {
			assertEquals(value, i.getStringExtra(key));
		}
		// This empty-queue check is what catches one press starting a screen twice.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void showsTheCurrentCity() {
		assertEquals("洛阳", ((TextView) a.findViewById(R.id.search_city)).getText().toString());
	}

	@Test
	public void searchButtonOpensResultsAndRefusesEmptyText() {
		a.findViewById(R.id.search_btn).performClick();
		assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		((EditText) a.findViewById(R.id.sort_search_edit)).setText(" 门票 ");
		a.findViewById(R.id.search_btn).performClick();
		assertStarted(SearchResultActivity.class, "searchContent", "门票");
	}

	/** The device's part: while the user types, the keyboard is active. */
	@Implements(InputMethodManager.class)
	public static class ActiveKeyboard extends ShadowInputMethodManager {
		@Implementation
		protected boolean isActive() {
			return true;
		}
	}

	@Test
	@Config(shadows = ActiveKeyboard.class)
	public void enterKeyAndImeSearchKeySearchOncePerPress() {
		EditText edit = a.findViewById(R.id.sort_search_edit);
		edit.setText("白马寺");
		// Focus is set by hand so the key events dispatched through the decor view reach the edit
		// text.
		shadowOf(a).setCurrentFocus(edit);
		// Enter arrives as two events, down and up, yet assertStarted proves that only one search
		// starts; the IME search action then starts exactly one more.
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertStarted(SearchResultActivity.class, "searchContent", "白马寺");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertStarted(SearchResultActivity.class, "searchContent", "白马寺");
	}

	@Test
	@Config(shadows = ActiveKeyboard.class)
	public void enterKeyWithNoFocusedViewSearches() {
		((EditText) a.findViewById(R.id.sort_search_edit)).setText("白马寺");
		// Sent to the activity itself with no focused view set; the search must still run.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertStarted(SearchResultActivity.class, "searchContent", "白马寺");
	}

	@Test
	public void hotCityShortcutsOpenTheCityAndKeepIt() {
		int[] ids = { R.id.search_txt_hot_city_beijing, R.id.search_txt_hot_city_shanghai,
				R.id.search_txt_hot_city_chengdu, R.id.search_txt_hot_city_luoyang };
		// ids and cities pair up by index; the expected city for each id is the string at the same
		// position.
		String[] cities = { "洛阳", "上海", "成都", "三亚" };
		for (int k = 0; k < ids.length; k++) {
			a.findViewById(ids[k]).performClick();
			assertStarted(CustomerActivity.class, "hotcity", cities[k]);
			assertEquals(cities[k], a.getSharedPreferences("city", Context.MODE_PRIVATE).getString("mycity", ""));
		}
		a.findViewById(R.id.search_txt_hot_city_more).performClick();
		// "more" starts a screen for a result with request code 101; the same start also sits in
		// the plain queue, which assertStarted then empties.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(101, pick.requestCode);
		assertStarted(ChooseCityActivity.class, null, null);
		// Feeding back a cityname with code 101 must open CustomerActivity for that city and store
		// it, as the shortcuts do.
		shadowOf(a).receiveResult(pick.intent, 101, new Intent().putExtra("cityname", "北京"));
		assertStarted(CustomerActivity.class, "hotcity", "北京");
		assertEquals("北京", a.getSharedPreferences("city", Context.MODE_PRIVATE).getString("mycity", ""));
	}

	@Test
	public void themeShortcutsOpenTheTheme() {
		int[] ids = { R.id.search_txt_hot_city_art, R.id.search_txt_hot_city_family, R.id.search_txt_hot_city_scenic,
				R.id.search_txt_hot_city_romantic, R.id.search_txt_hot_city_natural };
		// Themes pair with ids by index, and each becomes the theme extra.
		String[] themes = { "艺术", "家庭", "著名景点", "浪漫", "自然" };
		for (int k = 0; k < ids.length; k++) {
			a.findViewById(ids[k]).performClick();
			assertStarted(TouristSelectActivity.class, "theme", themes[k]);
		}
	}

	@Test
	public void nearbyOpensNearByAndBackFinishes() {
		a.findViewById(R.id.search_nearby).performClick();
		assertStarted(NearBy.class, null, null);
		a.findViewById(R.id.search_back).performClick();
		assertEquals(true, a.isFinishing());
	}
}
