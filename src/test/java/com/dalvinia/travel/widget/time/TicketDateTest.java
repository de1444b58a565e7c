/*
 * Tests JudgeDate.isDate on a few strings, and tests the visit date of TicketBook. The date starts
 * as tomorrow, a year picked on the wheel dialog is shown, and a picked date in the past falls
 * back to tomorrow. pickYears opens the dialog, drags its year wheel with raw touch events and
 * confirms, idling the main looper so the dialog and the text are updated before each check.
 */
package com.dalvinia.travel.widget.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.view.TicketBook;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The visit date of TicketBook: the wheel date picker and the date check. */
@RunWith(RobolectricTestRunner.class)
public class TicketDateTest {

	@Test
	public void judgeDateTellsDatesInThePattern() {
		assertTrue(JudgeDate.isDate("2026-12-17", "yyyy-MM-dd"));
		// A single-digit month and day also pass. This matters because the screen shows dates
		// unpadded, as format writes them.
		assertTrue(JudgeDate.isDate("2026-6-5", "yyyy-MM-dd"));
		assertFalse(JudgeDate.isDate("明天", "yyyy-MM-dd"));
	}

	@Test
	public void pickedDateIsShownAndPastDateFallsBackToTomorrow() {
		TestEnv.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketBook.class)
				.putExtra("sid", "1").putExtra("policyId", "11")
				.putExtra("policyName", "成人票").putExtra("tcPrice", "120");
		TicketBook book = Robolectric.buildActivity(TicketBook.class, intent).setup().get();
		TextView date = book.findViewById(R.id.ticket_book_tv_selecttime);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(format(tomorrow), date.getText().toString());

		pickYears(book, 1);
		Calendar nextYear = (Calendar) tomorrow.clone();
		nextYear.add(Calendar.YEAR, 1);
		assertEquals(format(nextYear), date.getText().toString());

		pickYears(book, -2);
		// Two years back from next year lands one year before tomorrow, a past date, so the text
		// returns to tomorrow.
		assertEquals(format(tomorrow), date.getText().toString());
	}

	private static String format(Calendar c) {
		// Calendar.MONTH counts from 0, hence the +1. There is no zero padding, so 5 June 2026
		// gives "2026-6-5".
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
	}

	/** Opens the picker, drags the year wheel by the given number of years and confirms. */
	private static void pickYears(TicketBook book, int years) {
		book.findViewById(R.id.ticket_book_time).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View year = dialog.findViewById(R.id.year);
		// The wheel is treated as five rows high, and moving the finger up by the given number of
		// rows turns it forward. For a 500-pixel wheel, years = 1 drags from y 200 to 100, and
		// years = -2 drags to 400.
		float itemHeight = year.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 - years * itemHeight, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - years * itemHeight, 0));
		// Confirming copies the chosen date into the screen's text, which the idle that follows
		// lets settle.
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
