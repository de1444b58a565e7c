/*
 * Tests for adding, editing and deleting insured persons. InSuranceInfoActivity lists the people
 * for uid 1001, and InsuranceEditActivity is built from the intent the list screen starts. setUp
 * resets the stub tables, sets the session directly and waits for the one stored person. person
 * looks rows up in the server's "insured" table by safetyid.
 */
package com.dalvinia.travel.view;

import static com.dalvinia.travel.view.LoginActivityTest.type;
import static com.dalvinia.travel.view.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.bean.UserSession;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InsuranceActivityTest {

	/**
	 * Kept as a controller, so the list screen can be paused and resumed to reload.
	 */
	private ActivityController<InSuranceInfoActivity> info;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		StubServer.reset();
		// A session holding only uid 1001 is enough for these screens; no login is run.
		Utils.SESSION = new UserSession();
		Utils.SESSION.setUid("1001");
		info = Robolectric.buildActivity(InSuranceInfoActivity.class).setup();
		list = info.get().findViewById(R.id.insuranceinfo_list);
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 1);
	}

	/** The screen InSuranceInfoActivity or its adapter starts, run to its end. */
	private InsuranceEditActivity next() {
		Intent i = shadowOf(info.get()).getNextStartedActivity();
		return Robolectric.buildActivity(InsuranceEditActivity.class, i).setup().get();
	}

	private static JSONObject person(String safetyid) throws Exception {
		JSONObject found = null;
		for (int i = 0; i < StubServer.table("insured").length(); i++) {
			JSONObject p = StubServer.table("insured").getJSONObject(i);
			// Keeps the last row that matches and returns null when there is none. getString also
			// matches a safetyid stored as a number.
			found = p.getString("safetyid").equals(safetyid) ? p : found;
		}
		return found;
	}

	@Test
	public void addsAPersonOnceTheIdNumberIsValid() throws Exception {
		info.get().findViewById(R.id.insuranceinfo_iv_add).performClick();
		InsuranceEditActivity e = next();
		type(e, R.id.insurance_add_et_name, "李四");
		// This ID number and the one typed later differ only in their last character. This one is
		// refused with a toast and nothing is saved.
		type(e, R.id.insurance_add_et_id, "110105194912310030");
		type(e, R.id.insurance_et_tel, "13912345678");
		// The woman button is saved as sex 2.
		e.findViewById(R.id.sex_woman).performClick();
		e.findViewById(R.id.insurance_iv_add).performClick();
		waitForToast("身份证号码不正确,请重新输入！");
		type(e, R.id.insurance_add_et_id, "110105194912310038");
		e.findViewById(R.id.insurance_iv_add).performClick();
		TestEnv.waitFor(e::isFinishing);
		// The new person gets safetyid "2", after the one already stored.
		assertEquals(2, person("2").getInt("sex"));
		// Pausing and resuming the list screen reloads it from the server, which now has two
		// people.
		info.pause().resume();
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void editsThenDeletesTheTappedPerson() throws Exception {
		// Tapping a row opens the edit screen filled with that person. Saving renames the person
		// on the server, and deleting removes the row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.insurence_item).performClick();
		InsuranceEditActivity e = next();
		assertEquals("张三", ((TextView) e.findViewById(R.id.insurance_edit_name)).getText().toString());
		type(e, R.id.insurance_edit_name, "张三丰");
		e.findViewById(R.id.insurance_edit_btn).performClick();
		TestEnv.waitFor(e::isFinishing);
		assertEquals("张三丰", person("1").getString("name"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.insurence_item).performClick();
		e = next();
		e.findViewById(R.id.insurance_btn_del).performClick();
		TestEnv.waitFor(e::isFinishing);
		assertNull(person("1"));
	}
}
