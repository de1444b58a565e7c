/*
 * Tests for the cart screen, backed by the stub server and a cart filled through a real HTTP
 * request. setUp creates user 2001 with no phone and makes it the static session. It adds products
 * p1001 and p1002 to that cart and waits for the reply, then builds ShoppingCartActivity and waits
 * for both rows. The tests tick rows, press plus and delete, and feed coupon and phone-binding
 * results back. Totals and the phone are read from the decor view because they sit outside the
 * list.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.bean.UserSession;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.util.HttpUtil;
import com.dalvinia.travel.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

	private ShoppingCartActivity a;
	/**
	 * The cart list; row() builds a fresh view for a position from its adapter.
	 */
	private ListView list;

	/** Adds to the cart as TouristRecomandActivity does, then opens the cart as every caller does. */
	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		StubServer.reset();
		// User 2001 has no phone number, which is why the first submit in the hand-off test is
		// refused.
		StubServer.table("users").put(new JSONObject().put("uid", "2001").put("nickname", "NoPhone"));
		Utils.SESSION = new UserSession();
		Utils.SESSION.setUid("2001");
		// A one-element array lets the anonymous handler write the reply's error field back to the
		// test; null means no reply has come yet.
		final String[] error = new String[1];
		RequestParams params = new RequestParams();
		params.put("uid", "2001");
		params.put("pids", "p1001,p1002");
		HttpUtil.post("https://www.tourguide.example/inter/lsly/addtocart", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				error[0] = response.optString("error");
			}
		});
		// Waits for the reply, then requires an empty error. optString gives "" when the key is
		// absent, so a reply without an error field also passes.
		TestEnv.waitFor(() -> error[0] != null);
		assertEquals("", error[0]);
		a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		list = a.findViewById(R.id.shopping_cart_list);
		// Both products must be listed before any test taps a row.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
	}

	/**
	 * Passing no convertView makes the adapter build a new view from its current data, so repeated
	 * calls see updated quantities.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheRowsAndTotalsTheChosenOnes() {
		View first = row(0);
		assertEquals("龙门石窟门票", text(first, R.id.shopping_cart_name));
		assertEquals("￥90", text(first, R.id.shopping_cart_tv_price));
		assertEquals("1", text(first, R.id.shopping_cart_et_num));
		// Only the visit date's length is checked: ten characters.
		assertEquals(10, text(first, R.id.shopping_cart_tv_selecttime).length());
		// With both rows chosen the total is 125; the first row is 90, so the second costs 35.
		assertEquals("￥125", text(a.getWindow().getDecorView(), R.id.shopping_cart_tv_moneny));
		// Unticking row 1 removes its 35, leaving 90.
		row(1).findViewById(R.id.shopping_cart_choose).performClick();
		assertEquals("￥90", text(a.getWindow().getDecorView(), R.id.shopping_cart_tv_moneny));
		// Plus raises row 0 to quantity 2, so the total becomes 2 × 90 = 180. The wait reads a
		// freshly built row because the quantity changes after the click.
		first.findViewById(R.id.order_plus).performClick();
		TestEnv.waitFor(() -> text(row(0), R.id.shopping_cart_et_num).equals("2"));
		assertEquals("￥180", text(a.getWindow().getDecorView(), R.id.shopping_cart_tv_moneny));
	}

	@Test
	public void deletesTheChosenRows() {
		// Unticks row 1, so only row 0 stays chosen; delete then removes row 0, and the row left
		// is the second product.
		row(1).findViewById(R.id.shopping_cart_choose).performClick();
		a.findViewById(R.id.shopping_cart_delete).performClick();
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("白马寺门票", text(row(0), R.id.shopping_cart_name));
	}

	@Test
	public void handsOffToCouponPhoneAndPayment() {
		a.findViewById(R.id.ry_gocash).performClick();
		IntentForResult coupon = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MyBoundsActivity.class.getName(), coupon.intent.getComponent().getClassName());
		// Result code 1 with coupon id 3 worth 20 brings the total from 125 to 105.
		shadowOf(a).receiveResult(coupon.intent, 1, new Intent().putExtra("id", 3).putExtra("cash_num", 20));
		assertEquals("￥105", text(a.getWindow().getDecorView(), R.id.shopping_cart_tv_moneny));
		a.findViewById(R.id.shopping_cart_bt_post).performClick();
		// User 2001 has no phone, so the submit is refused with a toast and starts nothing.
		waitForToast("请先绑定手机号码！");
		a.findViewById(R.id.rl_tel).performClick();
		IntentForResult bind = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BindTelActivity.class.getName(), bind.intent.getComponent().getClassName());
		// The bind screen's result, code 2014 with the phone extra, makes the cart show the
		// number.
		shadowOf(a).receiveResult(bind.intent, 2014, new Intent().putExtra("phone", "15012345678"));
		TestEnv.waitFor(() -> text(a.getWindow().getDecorView(), R.id.shopping_cart_tv_number).equals("15012345678"));
		// Once a number is shown, the change link opens the screen for binding a new one.
		a.findViewById(R.id.shopping_cart_tv_change).performClick();
		assertEquals(BindNewTelActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		a.findViewById(R.id.shopping_cart_bt_post).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(NotCardActivity.class.getName(), pay.getComponent().getClassName());
		// nocard_data holds one comma-separated item per cart line, with the items joined by "|".
		// The pipe is escaped because split takes a regex. In the first item, fields 1, 2 and 5
		// hold price, quantity and name.
		String[] items = pay.getStringExtra("nocard_data").split("\\|");
		assertEquals(2, items.length);
		String[] first = items[0].split(",");
		assertEquals("90", first[1]);
		assertEquals("1", first[2]);
		assertEquals("龙门石窟门票", first[5]);
		// The total handed to payment is the coupon-reduced 105.
		assertEquals("105", pay.getStringExtra("total_price"));
	}
}
