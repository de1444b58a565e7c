package com.dalvinia.travel.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.builder.BCity;
import com.dalvinia.travel.view.ChooseCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The letter bar of the city picker jumps to the group of the touched letter. */
@RunWith(RobolectricTestRunner.class)
public class LetterListViewTest {

	@Test
	public void touchedLetterShowsInOverlay() {
		TestEnv.start();
		Activity activity = Robolectric.setupActivity(ChooseCityActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 6);
		String letter = ((BCity) list.getAdapter().getItem(6)).getPinyi().substring(0, 1).toUpperCase();

		View bar = activity.findViewById(R.id.MyLetterListView01);
		float y = (letter.charAt(0) - 'A' + 1.5f) * bar.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));

		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		TextView overlay = null;
		for (View v : wm.getViews()) {
			if (v instanceof TextView) {
				overlay = (TextView) v;
			}
		}
		assertEquals(letter, overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}
}
