/*
 * Robolectric tests of the notice list and notice page against the StubServer. The list,
 * CommunityBulletinListActivity, is opened with type noticelist.do and its rows are compared with
 * JSON fetched from the same URL. The page, CommunityBulletinActivity, is checked through its
 * WebView: the loaded URL, links kept inside the view, and a back arrow that walks WebView history
 * while the other button closes the page.
 */
package ll.formwork.hxwy045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ll.formwork.util.Static;
import ll.formwork.wight.XListView;

public class CommunityBulletinTest extends AppTestBase {
	private CommunityBulletinListActivity act;
	private XListView list;

	private static String fetch(String url) throws Exception {
		// The "\\A" delimiter makes Scanner read the whole response as one string.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private JSONArray notices(String org, int start) throws Exception {
		return new JSONObject(fetch(server.baseUrl() + "noticelist.do?orginCode=" + org + "&start=" + start + "&end=20"))
				.getJSONArray("announcements");
	}

	private void open() {
		act = Robolectric.buildActivity(CommunityBulletinListActivity.class,
				new Intent().putExtra("name", "社区公告").putExtra("type", "noticelist.do")).setup().get();
		list = act.findViewById(R.id.xListView);
	}

	private int rows() {
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private String text(int row, int id) {
		// row + 1 skips the header view at adapter position 0.
		View v = ((HeaderViewListAdapter) list.getAdapter()).getView(row + 1, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void noticeListShowsServerNoticesAndOpensOne() throws Exception {
		open();
		assertEquals("社区公告", ((TextView) act.findViewById(R.id.item2)).getText().toString());
		waitFor(() -> rows() > 0);
		assertEquals(20, rows());
		JSONObject n = notices("1001", 0).getJSONObject(3);
		assertEquals(n.getString("nTitle"), text(3, R.id.department_childs));
		assertEquals(n.getString("nCreateTime"), text(3, R.id.department_childs_date));
		((HeaderViewListAdapter) list.getAdapter()).getView(4, null, list).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(CommunityBulletinActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(n.getString("nTitle"), next.getStringExtra("name"));
		assertEquals(n.getString("nId"), next.getStringExtra("nid"));
	}

	@Test
	public void emptyPageStepsBackThenLoadMoreAndRefresh() throws Exception {
		Static.ORGINCODE = "1002";
		open();
		// Organisation 1002 has a first page of two notices, and its next page is empty.
		waitFor(() -> rows() == 2);
		act.onLoadMore();
		TextView retry = act.findViewById(R.id.restart_textView);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("暂无信息！", retry.getText().toString());
		Static.ORGINCODE = "1001";
		act.onLoadMore();
		// This load more asks for 1001's second page, which holds 5 notices, giving 2 + 5 = 7
		// rows. Data row 2 is that page's first notice.
		waitFor(() -> rows() == 7);
		assertEquals(notices("1001", 20).getJSONObject(0).getString("nTitle"), text(2, R.id.department_childs));
		act.onRefresh();
		// Refresh drops the mixed rows and reloads 1001's page one: 20 rows.
		waitFor(() -> rows() == 20);
		assertEquals(notices("1001", 0).getJSONObject(0).getString("nTitle"), text(0, R.id.department_childs));
	}

	private CommunityBulletinActivity page;
	private WebView web;

	private void openPage(String nid, String name) {
		page = Robolectric.buildActivity(CommunityBulletinActivity.class,
				new Intent().putExtra("name", name).putExtra("nid", nid)).setup().get();
		web = page.findViewById(R.id.webview);
	}

	@Test
	public void noticePageLoadsServerPage() throws Exception {
		JSONObject n = notices("1001", 0).getJSONObject(1);
		openPage(n.getString("nId"), n.getString("nTitle"));
		assertEquals(n.getString("nTitle"), ((TextView) page.findViewById(R.id.item2)).getText().toString());
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL must point at the stub and carry the notice id.
		assertTrue(url, url.startsWith(server.baseUrl()) && url.contains("nid=" + n.getString("nId")));
		// The stub page repeats the title in its heading, which shows the right notice was loaded.
		assertTrue(fetch(url).contains("<h2>" + n.getString("nTitle") + "</h2>"));
	}

	@Test
	public void linkLoadsInsideAndBackWalksHistoryThenLeaves() throws Exception {
		JSONObject n = notices("1001", 0).getJSONObject(0);
		openPage(n.getString("nId"), n.getString("nTitle"));
		ShadowWebView sw = shadowOf(web);
		String first = sw.getLastLoadedUrl();
		// History entries are pushed by hand so the back handling finds a page to go back to.
		sw.pushEntryToHistory(first);
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(first));
		assertTrue(m.find());
		// The stub's HTML escapes & in the href, so it is unescaped and the base prefixed to build
		// the URL the client receives.
		String link = server.baseUrl() + m.group(1).replace("&amp;", "&");
		// The client returns true and loads the link in the same WebView.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, sw.getLastLoadedUrl());
		sw.pushEntryToHistory(link);
		page.findViewById(R.id.back_image_left).performClick();
		// The first back press goes back in history and keeps the page open.
		assertEquals(1, sw.getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.item1).performClick();
		// item1 closes the page without another goBack call.
		assertEquals(1, sw.getGoBackInvocations());
		assertTrue(page.isFinishing());
	}
}
