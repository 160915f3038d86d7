/*
 * Robolectric tests of CommunityActivity's offer list against the StubServer. They cover first
 * page size, row contents, load more, refresh, stepping back after an empty or failed page,
 * retrying through the retry text, and row taps that need login and route by shopsign. Expected
 * values are fetched from the same server URLs the activity uses, so the assertions follow the
 * stub's data rather than fixed strings.
 */
package ll.formwork.hxwy045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import ll.formwork.util.Static;
import ll.formwork.wight.XListView;

public class CommunityActivityTest extends AppTestBase {
	private CommunityActivity act;
	private XListView list;

	private void open() {
		// setup() runs create, start and resume, so the first page request is already under way
		// when this returns.
		act = Robolectric.buildActivity(CommunityActivity.class, new Intent().putExtra("name", "社区特惠"))
				.setup().get();
		list = act.findViewById(R.id.xListView);
	}

	private int rows() {
		// Counts data rows only: the wrapped adapter leaves out XListView's header and footer. It
		// gives 0 before the first answer sets an adapter.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private View row(int i) {
		// Position i + 1 skips the header at adapter position 0.
		return ((HeaderViewListAdapter) list.getAdapter()).getView(i + 1, null, list);
	}

	private JSONArray offers(String org, int start) throws Exception {
		// The same page request the activity makes: 20 items from start.
		String url = server.baseUrl() + "preferlist.do?orginCode=" + org + "&start=" + start + "&end=20";
		// The "\\A" delimiter makes Scanner return the whole response as one token.
		return new JSONObject(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next())
				.getJSONArray("announcements");
	}

	private TextView retry() {
		return act.findViewById(R.id.restart_textView);
	}

	@Test
	public void showsServerOffersTwentyAtATime() throws Exception {
		open();
		assertEquals("社区特惠", ((TextView) act.findViewById(R.id.item2)).getText().toString());
		waitFor(() -> rows() > 0);
		// The default organisation's first page is full: 20 rows.
		assertEquals(20, rows());
		JSONObject first = offers("1001", 0).getJSONObject(0);
		View row = row(0);
		assertEquals(first.getString("nTitle"), ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		assertEquals("截至日期:" + first.getString("cptime"),
				((TextView) row.findViewById(R.id.text_date)).getText().toString());
		// startsWith is used because the loader's key for a view may carry more after the URI.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.coupons_bg))
				.startsWith(server.baseUrl() + first.getString("nPic")));
	}

	@Test
	public void loadMoreRefreshAndStepBackAfterError() throws Exception {
		open();
		waitFor(() -> rows() == 20);
		act.onLoadMore();
		// The second page adds 5, so the stub holds 25 offers for 1001.
		waitFor(() -> rows() == 25);
		assertEquals(offers("1001", 20).getJSONObject(4).getString("nTitle"),
				((TextView) row(24).findViewById(R.id.text_title)).getText().toString());
		act.onRefresh();
		// Refresh replaces the list with page one again, going from 25 back to 20.
		waitFor(() -> rows() == 20);
		// An unknown organisation makes the next page empty, so the retry text appears.
		Static.ORGINCODE = "9999";
		act.onLoadMore();
		waitFor(() -> retry().getVisibility() == View.VISIBLE);
		assertEquals("暂无特惠信息，尽情期待！", retry().getText().toString());
		// The next load more again appends 1001's last 5 offers, so the failed page did not move
		// the position on.
		Static.ORGINCODE = "1001";
		act.onLoadMore();
		waitFor(() -> rows() == 25);
	}

	@Test
	public void loadMoreWithNoAnswerStepsBack() throws Exception {
		open();
		waitFor(() -> rows() == 20);
		// Nothing listens on port 1 of the loopback address, so this request fails.
		Static.SERVER = "http://127.0.0.1:1/";
		act.onLoadMore();
		waitFor(() -> "暂无特惠信息，尽情期待！".equals(retry().getText().toString()));
		Static.SERVER = server.baseUrl();
		// The retry click asks again; its answer is appended, taking the list from 20 to 40 rows.
		retry().performClick();
		waitFor(() -> rows() == 40);
	}

	@Test
	public void emptyPageAndFailureShowTextAndRetryAsksAgain() throws Exception {
		Static.ORGINCODE = "1002";
		open();
		// Organisation 1002 has a first page of only two offers.
		waitFor(() -> rows() == 2);
		act.onLoadMore();
		waitFor(() -> retry().getVisibility() == View.VISIBLE);
		assertEquals("暂无特惠信息，尽情期待！", retry().getText().toString());
		// An empty load more leaves the existing rows as they were.
		assertEquals(2, rows());
		Static.ORGINCODE = "1001";
		Static.SERVER = "http://127.0.0.1:1/";
		open();
		// isShown also requires the parents to be visible, not just the retry view.
		waitFor(() -> retry().isShown());
		assertEquals("暂无特惠信息，尽情期待！", retry().getText().toString());
		// A failed first page leaves no rows. The retry then loads page one.
		assertEquals(0, rows());
		Static.SERVER = server.baseUrl();
		retry().performClick();
		waitFor(() -> rows() == 20);
	}

	@Test
	public void rowTapNeedsLoginThenRoutesByShopsign() throws Exception {
		open();
		waitFor(() -> rows() == 20);
		row(0).performClick();
		// Not logged in: any row tap shows this toast and starts LoginActivity.
		assertEquals("请你先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		Static.isLog = true;
		JSONArray page = offers("1001", 0);
		JSONObject o = page.getJSONObject(0);
		// The stub's row 0 has shopsign 0 and row 1 has shopsign 1, covering both routes.
		assertEquals("0", o.getString("shopsign"));
		row(0).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		// shopsign 0 opens CLItemActivity with the screen name, the offer id as cid, and type 2.
		assertEquals(CLItemActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("社区特惠", next.getStringExtra("name"));
		assertEquals(o.getString("nId"), next.getStringExtra("cid"));
		assertEquals("2", next.getStringExtra("type"));
		o = page.getJSONObject(1);
		assertEquals("1", o.getString("shopsign"));
		row(1).performClick();
		next = shadowOf(act).getNextStartedActivity();
		// shopsign 1 opens CommunityPreferDetailsActivity named after the offer, with its id as
		// customerId.
		assertEquals(CommunityPreferDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(o.getString("nTitle"), next.getStringExtra("name"));
		assertEquals(o.getString("nId"), next.getStringExtra("customerId"));
	}
}
