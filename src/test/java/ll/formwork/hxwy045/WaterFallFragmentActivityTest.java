/*
 * Checks the post wall screen against the test server: row texts and circle colours, opening a
 * post, the age text, picture heights, and paging by load more and refresh. open builds the screen
 * and waits for the list's first adapter. rows unwraps the header/footer adapter so indexes count
 * posts only. Rows are built through getView with no recycled view, except where a test passes one
 * in on purpose. After onLoadMore or onRefresh, settle must run before counting rows.
 */
package ll.formwork.hxwy045;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import ll.formwork.util.Static;
import stubserver.StubServer;

public class WaterFallFragmentActivityTest extends AppTestBase {
	private ActivityController<WaterFallFragmentActivity> controller;
	private WaterFallFragmentActivity activity;
	private ListView list;

	private void open() throws Exception {
		controller = Robolectric.buildActivity(WaterFallFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WaterFallFragmentActivity.class)).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.web_base_xlistview);
		waitFor(() -> list.getAdapter() != null);
	}

	private ListAdapter rows() {
		// The list's adapter is the header/footer wrapper, so the cast holds only while a footer
		// or header is attached. Index 0 of the wrapped adapter is the first post, not a header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private String text(int row, int id) {
		return ((TextView) rows().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Runs the posted request and waits until its answer has been handed to the screen. */
	private void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// A no-op queued behind whatever AsyncTask.SERIAL_EXECUTOR already holds. That executor
		// runs one task at a time in order, so once this completes, every earlier background task
		// has finished. The second idle then delivers their results on the main thread.
		FutureTask<Void> after = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int colour(int row) {
		// The circle label's background must be a plain ColorDrawable, or this cast fails.
		return ((ColorDrawable) rows().getView(row, null, list).findViewById(R.id.button_ftlx).getBackground()).getColor();
	}

	private int height(int row) {
		return rows().getView(row, null, list).findViewById(R.id.imageView).getLayoutParams().height;
	}

	@Test
	public void showsPostsAndOpensOne() throws Exception {
		open();
		// A full first page is 20 posts. Load more later brings this to 25.
		assertEquals(20, rows().getCount());
		assertEquals("辣妈帮", text(0, R.id.button_ftlx));
		assertEquals("宝宝第一次自己吃饭", text(0, R.id.text_tzcontent));
		assertEquals("1条", text(0, R.id.text_tshfnumber));
		assertEquals("3条", text(1, R.id.text_tshfnumber));
		assertEquals("2分钟前", text(0, R.id.text_fatietime));
		int[] expected = { R.color.lamabang, R.color.lyou, R.color.xiaoliao, R.color.ershouwujian, R.color.chongwu };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(activity.getResources().getColor(expected[i]), colour(i));
		}
		rows().getView(1, null, list).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CircleDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("502", next.getStringExtra("tid"));
		assertEquals("山顶合影", next.getStringExtra("name"));
		assertEquals("山顶合影", next.getStringExtra("title"));
		assertEquals("files/head1.png", next.getStringExtra("imgurl"));
		assertEquals("小明", next.getStringExtra("yhnc"));
		// Passed as an int extra, matching the "3条" reply count shown on row 1.
		assertEquals(3, next.getIntExtra("number", -1));
		assertEquals("1", next.getStringExtra("type"));
		assertEquals("1", next.getStringExtra("delete"));
		controller.destroy();
	}

	@Test
	public void ageShowsTheLargestUnitOrJustNow() throws Exception {
		File dir = Files.createTempDirectory("wall").toFile();
		// Each post gets an age suffix. -20s shows 刚刚, -20m shows 20分钟前, -5h20m shows only the
		// largest unit (5小时前), and -1d5h shows 1天前. The last post alone carries a 640x480 picture.
		String post = "post|org=1001|cid=1|uid=1|title=t|details=d|pic=|pwidth=|pheight=|time=";
		Files.write(new File(dir, "server-data.txt").toPath(), String.join("\n",
				"community|code=1001|name=c|address=list", "circle|org=1001|cid=1|cname=辣妈帮|cstate=1|ctype=1",
				post + "-20s", post + "-20m", post + "-5h20m", post + "-1d5h",
				post.replace("pic=|pwidth=|pheight=", "pic=files/post2.png|pwidth=640|pheight=480") + "-2d").getBytes(StandardCharsets.UTF_8));
		// Set only around start, so this server reads the temporary data and the property does not
		// outlast this test.
		System.setProperty("hxwy.data", dir.getPath());
		StubServer own = StubServer.start(0);
		System.clearProperty("hxwy.data");
		try {
			Static.SERVER = own.baseUrl();
			open();
			String[] ages = { "刚刚", "20分钟前", "5小时前", "1天前" };
			for (int i = 0; i < ages.length; i++) {
				assertEquals(ages[i], text(i, R.id.text_fatietime));
			}
			// a row without a picture, in the recycled row of one with a picture: its own height, no picture
			ImageView reused = rows().getView(0, rows().getView(4, null, list), list).findViewById(R.id.imageView);
			assertEquals(150, reused.getLayoutParams().height);
			assertNull(reused.getDrawable());
		} finally {
			own.stop();
			new File(dir, "server-data.txt").delete();
			dir.delete();
		}
	}

	@Test
	public void pictureHeightFromServerCappedOrFromDimens() throws Exception {
		open();
		// 501 200x150, 502 640x480, 503 none, 505 220x-, 506 -x260, 507 180x180, 515 250x350
		int[][] rowHeight = { { 0, 150 }, { 1, 300 }, { 2, 150 }, { 4, 150 }, { 5, 260 }, { 6, 180 }, { 14, 300 } };
		for (int[] r : rowHeight) {
			assertEquals("row " + r[0], r[1], height(r[0]));
		}
	}

	@Test
	public void loadMoreStepsBackOnEmptyOrErrorAndRefreshStartsAgain() throws Exception {
		Static.ORGINCODE = "1002";
		open();
		assertEquals(1, rows().getCount());
		// The footer is the wrapper's last item. Clicking its first child starts a load more, just
		// as scrolling to the end would.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
		settle();
		Static.ORGINCODE = "9999";
		// Called directly instead of through the footer. Under 9999 the load fails or comes back
		// empty.
		activity.onLoadMore();
		settle();
		// The failed page leaves the single row in place.
		assertEquals(1, rows().getCount());
		Static.ORGINCODE = "1001";
		activity.onLoadMore();
		settle();
		// Loading more under 1001 gives six rows in all, and the order is checked on the first
		// two.
		assertEquals(6, rows().getCount());
		assertEquals("翠湖边散步", text(0, R.id.text_tzcontent));
		assertEquals("周末一起打羽毛球", text(1, R.id.text_tzcontent));
		activity.onRefresh();
		settle();
		// A refresh goes back to a full first page of 20, and the next load more appends 5 to it.
		assertEquals(20, rows().getCount());
		assertEquals("宝宝第一次自己吃饭", text(0, R.id.text_tzcontent));
		activity.onLoadMore();
		settle();
		assertEquals(25, rows().getCount());
		assertEquals("妈妈们的下午茶", text(24, R.id.text_tzcontent));
	}
}
