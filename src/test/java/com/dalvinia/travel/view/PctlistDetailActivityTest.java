/*
 * Drives PctlistDetailActivity through Robolectric, passing the product id, cover and name as
 * intent extras, against the stub server that TestEnv.start brings up. The test checks the header
 * name and waits for the room list's adapter. It reads one row's three text fields, clicks that
 * row and inspects the result the activity finishes with. It then swaps the getroom route for a
 * gateway error page to check the network-failure toast. The finally block registers the tourist
 * routes again, so later tests get normal replies.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.server.TouristRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A product's room types: listed with their prices, the one picked handed back. */
@RunWith(RobolectricTestRunner.class)
public class PctlistDetailActivityTest {

	@Test
	public void listsTheRoomsAndHandsThePickBack() {
		TestEnv.start();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PctlistDetailActivity.class).putExtra("pctid", "p1021")
				.putExtra("cover", "http://www.tour-site.example/img/p1021.png").putExtra("searchName", "牡丹大酒店");
		// setup() runs the whole create-to-resume sequence, yet the list is filled from the server
		// reply, so the test polls for the adapter instead of reading it at once.
		PctlistDetailActivity a = Robolectric.buildActivity(PctlistDetailActivity.class, i).setup().get();
		assertEquals("牡丹大酒店", ((TextView) a.findViewById(R.id.pctlist_detaile_name)).getText().toString());
		ListView rows = a.getListView();
		TestEnv.waitFor(() -> rows.getAdapter() != null);
		// Once rows exist, the progress view must be GONE, not merely INVISIBLE.
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
		assertEquals(2, rows.getAdapter().getCount());
		// Position 1 is the second of the two rooms; a null convertView makes the adapter build a
		// fresh row whose texts can be read directly.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("豪华间", ((TextView) row.findViewById(R.id.pctlist_item_name)).getText().toString());
		assertEquals("￥320元", ((TextView) row.findViewById(R.id.pctlist_item_price)).getText().toString());
		assertEquals("市场价￥420", ((TextView) row.findViewById(R.id.pctlist_item_market_price)).getText().toString());
		// The click passes position 1 and id 1; the activity must finish with result code 20 and
		// put that position, plus the pctid it was opened with, into its result intent.
		rows.performItemClick(row, 1, 1);
		assertTrue(a.isFinishing());
		assertEquals(20, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("position", -1));
		assertEquals("p1021", shadowOf(a).getResultIntent().getStringExtra("pctid"));
		// From here on, the room request gets an HTML page instead of a proper reply, which the
		// activity must report with its network-problem toast.
		StubServer.route("/new/micro/getroom.html", req -> "<html><body>502 Bad Gateway</body></html>");
		try {
			// The intent is the same as before; only the server's answer differs.
			Robolectric.buildActivity(PctlistDetailActivity.class, i).setup();
			LoginActivityTest.waitForToast("由于网络问题，请稍后再试^0^");
		} finally {
			// This runs even if the toast never appears, so the broken route does not reach other
			// tests.
			TouristRoutes.register();
		}
	}
}
