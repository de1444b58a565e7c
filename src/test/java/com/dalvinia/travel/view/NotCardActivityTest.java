/*
 * Opens NotCardActivity with cart rows and a total in its extras, fills in the card and holder
 * fields and taps pay, then checks which result screen starts and what it shows. Each test logs in
 * the second stub account first, and tearDown turns payment acceptance off and restores the
 * routes, so acceptPayments(true) and route overrides stay within one test. Refused input only
 * shows a toast and starts nothing. An unpaid answer opens VerifyFailtureActivity and leaves the
 * form open, while an accepted one opens VerifySuccessActivity and finishes the form.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.logIn;
import static com.dalvinia.travel.view.LoginActivityTest.type;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.server.PayRoutes;
import com.dalvinia.travel.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The card payment form, opened as ShoppingCartActivity opens it: lily pays for her cart row c1. */
@RunWith(RobolectricTestRunner.class)
public class NotCardActivityTest {

	/**
	 * One cart row in the nocard_data format: six comma-separated fields ended by "|". In
	 * showsTheItemsBeingPaidFor a second row shows its second field as the money (90 as ￥90), its
	 * third as the count and its last as the product name.
	 */
	private static final String CART = "c1,35,2,2026-12-20,p1002,白马寺门票|";
	/**
	 * The identity number the form accepts; the one tried as bad later differs from it only in its
	 * last character.
	 */
	private static final String ID = "11010519491231002X";
	private NotCardActivity a;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		StubServer.reset();
		logIn("lily", "abc123", false);
	}

	@After
	public void tearDown() {
		PayRoutes.acceptPayments(false);
		PayRoutes.register();
	}

	private void open(String data, String total) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NotCardActivity.class);
		// The total travels as a string, apart from the rows: 160 for rows of 35 × 2 and 90 × 1,
		// and 70 for CART alone, which is 35 × 2.
		i.putExtra("nocard_data", data).putExtra("total_price", total);
		a = Robolectric.buildActivity(NotCardActivity.class, i).setup().get();
	}

	/** Fills in the card and holder and taps "pay". */
	private void pay(String id, String tel, String user) {
		// Card number, expiry and security code are the same in every call; only the phone,
		// identity number and holder name vary between tests.
		type(a, R.id.nocard_name, "6222021234567890123");
		type(a, R.id.nocard_time, "1228");
		type(a, R.id.nocard_number, "123");
		type(a, R.id.nocard_tel, tel);
		type(a, R.id.nocard_ID, id);
		type(a, R.id.nocard_user, user);
		a.findViewById(R.id.nocard_to_buy).performClick();
	}

	private Intent started() {
		// The payment answer arrives asynchronously, so this polls until an activity start is
		// recorded and then takes it.
		TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsTheItemsBeingPaidFor() {
		open(CART + "c9,90,1,2026-12-21,p1001,龙门石窟门票|", "160");
		ListView list = a.findViewById(R.id.nocard_list);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("龙门石窟门票", ((TextView) second.findViewById(R.id.nocard_down_product_name)).getText().toString());
		assertEquals("1", ((TextView) second.findViewById(R.id.nocard_down_total)).getText().toString());
		assertEquals("￥90", ((TextView) second.findViewById(R.id.nocard_down_money)).getText().toString());
	}

	@Test
	public void refusesAnEmptyFieldABadIdNumberAndABadPhone() {
		open(CART, "70");
		// The empty holder name is caught first; each later call fixes one field and breaks
		// another, so each toast names exactly one fault.
		pay(ID, "13900139000", "");
		waitForToast("您的信息未输入完全!");
		pay("110105194912310021", "13900139000", "李丽");
		waitForToast("您的身份证信息输入有误！");
		// This phone starts with 12 where the accepted one starts with 13, and it is expected to
		// be refused.
		pay(ID, "12900139000", "李丽");
		waitForToast("您的手机号信息输入有误！");
		// None of the three refused attempts may start a result screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void anUnpaidPaymentShowsTheServersReason() {
		open(CART, "70");
		pay(ID, "13900139000", "李丽");
		Intent i = started();
		assertEquals(VerifyFailtureActivity.class.getName(), i.getComponent().getClassName());
		// After an unpaid answer the form stays open, so the user can try again.
		assertFalse(a.isFinishing());
		VerifyFailtureActivity failed = Robolectric.buildActivity(VerifyFailtureActivity.class, i).setup().get();
		assertEquals("支付未成功：发卡银行未授权本次扣款", ((TextView) failed.findViewById(R.id.tv_failture)).getText().toString());
		failed.findViewById(R.id.failtrue_btn_cancel).performClick();
		assertTrue(failed.isFinishing());
	}

	@Test
	public void anHtmlErrorPageEndsTheWaitWithAMessage() {
		StubServer.route("/inter/yeepayyd/dealpay/ajax/1", req -> "<html><body>502 Bad Gateway</body></html>");
		open(CART, "70");
		pay(ID, "13900139000", "李丽");
		// An HTML page in place of the payment answer must end with a toast and the waiting dialog
		// hidden, not with a result screen.
		waitForToast("网络不稳定,请稍后再试！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anAcceptedPaymentShowsTheServersMessage() {
		PayRoutes.acceptPayments(true);
		open(CART, "70");
		pay(ID, "13900139000", "李丽");
		Intent i = started();
		assertEquals(VerifySuccessActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(a.isFinishing());
		VerifySuccessActivity paid = Robolectric.buildActivity(VerifySuccessActivity.class, i).setup().get();
		// The success text must carry the total of 70 passed to open and an order number that
		// starts with T.
		assertTrue(((TextView) paid.findViewById(R.id.tv_success)).getText().toString().startsWith("支付成功，共70元，订单号T"));
		// The payment path must not be among the StubServer.CLEARTEXT paths.
		assertFalse(StubServer.CLEARTEXT.contains("/inter/yeepayyd/dealpay/ajax/1/"));
		paid.findViewById(R.id.success_btn_next).performClick();
		assertTrue(paid.isFinishing());
	}

	@Test
	public void theItemListHidesWhileTheKeyboardIsUp() {
		open(CART, "70");
		View root = a.findViewById(R.id.nocard_myLinearLayoutView);
		View list = a.findViewById(R.id.nocard_list);
		int w = root.getWidth(), h = root.getHeight();
		assertTrue(h > 0);
		// Halving the root's height, as a raised keyboard would, must hide the item list, and
		// restoring the full height must show it again.
		root.layout(0, 0, w, h / 2);
		assertEquals(View.GONE, list.getVisibility());
		root.layout(0, 0, w, h);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
