/*
 * Tests posting a review through CommentActivity, opened from the user centre's reviews row. Each
 * test starts with a reset server and no session. Logging in as tom gives the session whose uid
 * 1001 the server stores with the review. The tests check the prompt for empty text, a successful
 * post with trimmed text and a 4-star score, and a post without stars that the server refuses.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.CashCouponActivityTest.fromUserCenter;
import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static com.dalvinia.travel.view.LoginActivityTest.type;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.RatingBar;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		StubServer.reset();
		// With no session, the reviews row leads to LoginActivity, which the first test relies on.
		Utils.SESSION = null;
	}

	private static CommentActivity open() {
		return Robolectric.buildActivity(CommentActivity.class, fromUserCenter(R.id.layout_comment)).setup().get();
	}

	@Test
	public void loggedOutTheReviewsRowOpensLogin() {
		assertEquals(LoginActivity.class.getName(), fromUserCenter(R.id.layout_comment).getComponent().getClassName());
	}

	@Test
	public void postsAReviewWithStarsAndText() throws Exception {
		logIn("tom", "123456", false);
		CommentActivity a = open();
		// Submitting with no text is stopped on the device with a toast, and the screen stays
		// open.
		a.findViewById(R.id.btn_comit).performClick();
		waitForToast("请给我们提一点意见吧！");
		assertFalse(a.isFinishing());
		// The surrounding spaces are typed on purpose; the stored cnt has them trimmed.
		type(a, R.id.comment_content, "  景色很美，排队有点久  ");
		((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
		a.findViewById(R.id.btn_comit).performClick();
		waitForToast("恭喜你，点评成功！");
		TestEnv.waitFor(a::isFinishing);
		JSONObject c = StubServer.table("comments").getJSONObject(0);
		assertEquals("1001", c.getString("uid"));
		// The rating is sent as a float, so 4 is stored as "4.0".
		assertEquals("4.0", c.getString("score"));
		assertEquals("景色很美，排队有点久", c.getString("cnt"));
	}

	@Test
	public void aReviewWithoutStarsShowsTheServersReason() throws Exception {
		logIn("tom", "123456", false);
		CommentActivity a = open();
		type(a, R.id.comment_content, "不错");
		a.findViewById(R.id.btn_comit).performClick();
		// Without a rating, the toast shows the refusal and nothing is stored, so the comments
		// table stays at length 0.
		waitForToast("请先给出星级评分");
		assertEquals(0, StubServer.table("comments").length());
	}
}
