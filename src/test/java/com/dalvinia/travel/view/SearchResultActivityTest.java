/*
 * Opens SearchResultActivity with a searchContent extra and reads its XListView rows and the total
 * shown above them. With the stub data, 门票 matches 7 products shown five at a time, 龙门 matches
 * one, and a text containing a percent sign matches none. open() must run before rows() or
 * total(), because they read the fields it sets.
 */
package com.dalvinia.travel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.TestEnv;
import com.dalvinia.travel.function.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	private SearchResultActivity a;
	private XListView list;

	@Before
	public void setUp() {
		TestEnv.start();
	}

	private void open(String text) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		a = Robolectric.buildActivity(SearchResultActivity.class, i.putExtra("searchContent", text)).setup().get();
		list = a.findViewById(R.id.search_listview);
	}

	private ListAdapter rows() {
		return TestEnv.rows(list);
	}

	private String total() {
		return ((TextView) a.findViewById(R.id.total)).getText().toString();
	}

	@Test
	public void listsMatchesWithTotalPagedWithLoadMoreAndRefresh() {
		open("门票");
		TestEnv.waitFor(() -> rows().getCount() == 5);
		// The total counts every match, 7, while only the first 5 are listed.
		assertEquals("7", total());
		TestEnv.loadMore(list);
		TestEnv.waitFor(() -> rows().getCount() == 7);
		// A load-more past the last batch adds nothing and toasts that everything is shown
		// instead.
		TestEnv.loadMore(list);
		TestEnv.waitFor(() -> "内容已全部显示了~".equals(ShadowToast.getTextOfLatestToast()));
		// A refresh starts again from the first batch: 5 rows, not more rows added to the 7
		// already there.
		TestEnv.pull(a::onRefresh);
		TestEnv.waitFor(() -> rows().getCount() == 5);
	}

	@Test
	public void aRowOpensItsDetail() {
		open("龙门");
		TestEnv.waitFor(() -> rows().getCount() == 1);
		// The click goes to the row's inner layout, whose listener must open the detail with the
		// id, name and service id as three extras.
		rows().getView(0, null, list).findViewById(R.id.layout_seachresult_item).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchDetaileActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("p1001", i.getStringExtra("searchid"));
		assertEquals("龙门石窟门票", i.getStringExtra("searchName"));
		assertEquals("2001", i.getStringExtra("searchServid"));
	}

	@Test
	public void aTextWithAPercentSignThatMatchesNothingSaysSo() {
		// A percent sign in the text must still end in an ordinary empty result: the total reads 0
		// and no rows are listed.
		open("100% 好评");
		TestEnv.waitFor(() -> "0".equals(total()));
		assertEquals(0, rows().getCount());
	}

	@Test
	public void customButtonOpensTheCustomTripAndBackFinishes() {
		open("门票");
		a.findViewById(R.id.customer_made).performClick();
		assertEquals(CustomerMadeActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.searchresult_back).performClick();
		assertEquals(true, a.isFinishing());
	}
}
