/*
 * Tests for LineInfoActivity, built by open from the extras a row of the spots list sets. The
 * tests cover switching tabs, playing a video fetched by id or passed in as an extra, adding to
 * the custom trip, and sending a combo's products to the cart after its video. Utils.SESSION is
 * cleared before each test, and a test that needs a user sets it itself. The stub server's tables
 * are read or replaced under the StubServer lock, and a test that replaces one resets it
 * afterwards.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.bean.UserSession;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A spot's page: its buy and detail pages, its video, the custom trip and, for a combo, its products to the cart. */
@RunWith(RobolectricTestRunner.class)
public class LineInfoActivityTest {

	private LineInfoActivity a;

	@Before
	public void setUp() {
		TestEnv.start();
		Utils.SESSION = null;
	}

	/** Opens the page as a row of the spots list does. */
	private void open(String id, String name, String tagId, String cid, String videourl, String iscombo) {
		// The cover URL is built from the id. Passing null for tag_id or videourl lets a test open
		// the page without those extras.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LineInfoActivity.class).putExtra("scenicName", name)
				.putExtra("scenicCover", "http://www.tour-site.example/img/" + id + ".jpg").putExtra("scenicId", id)
				.putExtra("tag_id", tagId).putExtra("cid", cid).putExtra("videourl", videourl)
				.putExtra("iscombo", iscombo).putExtra("city", "洛阳");
		a = Robolectric.buildActivity(LineInfoActivity.class, i).setup().get();
	}

	private int color(int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void tabsAndSwipeSwitchTheBuyAndDetailPages() {
		open("s1", "龙门石窟", "1001", "5", "", "0");
		assertEquals("龙门石窟", ((TextView) a.findViewById(R.id.line_info_name)).getText().toString());
		ViewPager pager = a.findViewById(R.id.line_info_viewpager);
		// The pager has two pages: buy and detail. The current tab is blue and the other is gray,
		// whether the switch comes from a tab click or from setCurrentItem.
		assertEquals(2, pager.getAdapter().getCount());
		int blue = a.getResources().getColor(R.color.blue);
		a.findViewById(R.id.line_info_detail).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(blue, color(R.id.line_info_detail));
		pager.setCurrentItem(0);
		assertEquals(blue, color(R.id.line_info_buy));
		assertEquals(a.getResources().getColor(R.color.gray), color(R.id.line_info_detail));
	}

	@Test
	public void theVideoFetchedByItsIdPlays() {
		// With an empty videourl the page fetches the video by its id. Only once the reply arrives
		// does the play button show; it then opens the MP4 in an ACTION_VIEW intent typed
		// video/mp4.
		open("s1", "龙门石窟", "1001", "5", "", "0");
		View play = a.findViewById(R.id.line_info_playvideo);
		TestEnv.waitFor(() -> play.getVisibility() == View.VISIBLE);
		play.performClick();
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.tour-site.example/video/longmen.mp4", video.getDataString());
		assertEquals("video/mp4", video.getType());
	}

	@Test
	public void theVideoPlaysOnADeviceWithTheSystemCropActivity() throws Exception {
		// Registers the system crop activity with a CROP intent filter in the package manager. The
		// video given in the extra must still open.
		ComponentName crop = new ComponentName("com.android.camera", "com.android.camera.CropImage");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(crop);
		IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(crop, filter);
		open("s2", "白马寺", "1002", "0", "http://www.tour-site.example/video/baima.mp4", "0");
		a.findViewById(R.id.line_info_playvideo).performClick();
		assertEquals("http://www.tour-site.example/video/baima.mp4", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutVideoAndTagExtrasThePageOpensAndTheCustomTripAsksToRetry() {
		// With no tag or video extras the page still opens, and the custom-trip button asks the
		// user to retry.
		open("s3", "老君山", null, "0", null, "0");
		a.findViewById(R.id.line_info_more).performClick();
		LoginActivityTest.waitForToast("请稍后再试~");
	}

	@Test
	public void theCustomTripButtonComesBackAfterAFailedReply() throws Exception {
		open("s3", "老君山", "1003", "0", "", "0");
		synchronized (StubServer.class) {
			// Replaces the trips table with a single trip that has only a sid, so the add reply
			// fails. The button stays unclickable while the request runs and becomes clickable
			// again after the reply.
			StubServer.db.put("trips", new JSONArray().put(new JSONObject().put("sid", "broken")));
		}
		try {
			View more = a.findViewById(R.id.line_info_more);
			more.performClick();
			assertFalse(more.isClickable());
			TestEnv.waitFor(more::isClickable);
		} finally {
			StubServer.reset();
		}
	}

	@Test
	public void addingToTheCustomTripKeepsItsSid() throws Exception {
		open("s3", "老君山", "1003", "0", "", "0");
		// An empty videourl with no video on the server keeps the play button hidden.
		assertEquals(View.GONE, a.findViewById(R.id.line_info_playvideo).getVisibility());
		a.findViewById(R.id.line_info_more).performClick();
		TestEnv.waitFor(() -> "添加定制成功~".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (StubServer.class) {
			JSONArray trips = StubServer.table("trips");
			// The sid of the newly added trip, the last row of the trips table, is stored under
			// "sid" in the "SP" preferences.
			assertEquals(trips.getJSONObject(trips.length() - 1).getString("sid"),
					a.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("sid", ""));
		}
	}

	@Test
	public void afterAComboVideoItsProductsGoToTheCart() throws Exception {
		UserSession session = new UserSession();
		session.setUid("1002");
		Utils.SESSION = session;
		open("s2", "白马寺", "1002", "0", "http://www.tour-site.example/video/baima.mp4", "1");
		// For a combo ("iscombo" "1") the page loads its product ids into the private field "ids".
		// The test waits until that field is filled before tapping play.
		TestEnv.waitFor(() -> !"".equals(ReflectionHelpers.getField(a, "ids")));
		a.findViewById(R.id.line_info_playvideo).performClick();
		IntentForResult video = shadowOf(a).getNextStartedActivityForResult();
		// The combo video starts for a result with request code 123.
		assertEquals(123, video.requestCode);
		// Clears the queue so the next start seen is the cart opened after the result.
		shadowOf(a).clearNextStartedActivities();
		// Even a cancelled result from the video adds the combo's two products, p1002 and p1022,
		// to uid 1002's cart and opens the cart.
		shadowOf(a).receiveResult(video.intent, Activity.RESULT_CANCELED, null);
		TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		synchronized (StubServer.class) {
			JSONArray mine = StubServer.where(StubServer.table("cart"), "uid", "1002");
			assertEquals(1, StubServer.where(mine, "pid", "p1002").length());
			assertEquals(1, StubServer.where(mine, "pid", "p1022").length());
		}
	}
}
