package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.bean.UserSession;
import com.dalvinia.travel.server.StubServer;
import com.dalvinia.travel.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	@Test
	public void showsThePaidOrders() throws Exception {
		TestEnv.start();
		StubServer.reset();
		Utils.SESSION = new UserSession();
		Utils.SESSION.setUid("1001");
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		TestEnv.waitFor(() -> a.findViewById(R.id.orderpayed_listview) != null);
		ListView list = a.findViewById(R.id.orderpayed_listview);
		TestEnv.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		TextView code = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.order_msgcode);
		assertEquals("835201", code.getText().toString());
		a.findViewById(R.id.order_back).performClick();
		assertEquals(true, a.isFinishing());
	}
}
