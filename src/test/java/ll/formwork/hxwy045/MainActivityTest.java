/*
 * Tests the tab host MainActivity: the four tabs with their icons, colours and titles, community
 * extras saved to preferences, red dots driven by a broadcast, and the photo flow that takes a
 * picture and then a circle to post it to. ShadowHost supplies a current tab view so tab switches
 * run under Robolectric. Picked answers image queries with a file path in the DATA column and
 * NoPath with only a display name. photoDialog opens the picture dialog, circleList waits for the
 * circle list dialog, and row finds a circle by its shown name.
 */
package ll.formwork.hxwy045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import ll.formwork.util.Static;

@Config(shadows = MainActivityTest.ShadowHost.class)
public class MainActivityTest extends AppTestBase {

	/** The host's current tab view, which Robolectric's TabHost does not give. */
	@Implements(TabHost.class)
	public static class ShadowHost extends ShadowTabHost {
		/**
		 * One view serves as the current view for every tab, made once per shadow.
		 */
		private final View current = new View(RuntimeEnvironment.getApplication());

		@Implementation
		protected View getCurrentView() {
			return current;
		}
	}

	/** The media store's part for a picked image: its path in the DATA column. */
	public static class Picked extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// The path the activity must pass as picUrl after an album pick resolved through this
			// provider.
			c.addRow(new Object[] {"/sdcard/DCIM/picked.jpg"});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A document provider's part: a picture with no file path. */
	public static class NoPath extends Picked {
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"_display_name"});
			c.addRow(new Object[] {"picked.jpg"});
			return c;
		}
	}

	private MainActivity start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Checks the current tag, the selected icon's resource, the orange label colour and the title
	 * bar text for the chosen tab.
	 */
	private void assertTab(MainActivity a, String tag, int but, int icon, int text, int title) {
		assertEquals(tag, a.getTabHost().getCurrentTabTag());
		assertEquals(icon, shadowOf(((ImageView) a.findViewById(but)).getDrawable()).getCreatedFromResId());
		assertEquals(a.getResources().getColor(R.color.orange), ((TextView) a.findViewById(text)).getCurrentTextColor());
		assertEquals(a.getString(title), ((TextView) a.findViewById(R.id.item2)).getText().toString());
	}

	private Dialog photoDialog(MainActivity a) {
		a.findViewById(R.id.channel_photo).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private ListView circleList() throws Exception {
		// The circles load from the server, so this waits until the newest dialog holds the list.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.xListView) != null);
		return ShadowDialog.getLatestDialog().findViewById(R.id.xListView);
	}

	private View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows come straight from the adapter's getView, so no layout pass is needed to read
			// them.
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.text_title_name)).getText().toString())) {
				return row;
			}
		}
		// Fails the test, naming the circle that was missing.
		throw new AssertionError("no circle " + name);
	}

	@Test
	public void tabsSwitchIconColourAndTitle() {
		MainActivity a = start(new Intent());
		TabHost host = a.getTabHost();
		String[] tags = {"appointment", "introduce", "traffic", "more"};
		Class<?>[] screens = {HomeActivity.class, WaterFallFragmentActivity.class, MyCenterActivity.class, MoreActivity.class};
		for (int i = 0; i < 4; i++) {
			// Each tab spec's content intent must start the matching screen class.
			Intent content = shadowOf(shadowOf(host).getSpecByTag(tags[i])).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		assertTab(a, "appointment", R.id.imageView1, R.drawable.home_home_c, R.id.textview1, R.string.home);
		a.findViewById(R.id.channel2).performClick();
		assertTab(a, "introduce", R.id.imageView2, R.drawable.home_circlel_c, R.id.textview2, R.string.circle);
		assertEquals(R.drawable.home_home, shadowOf(((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.channel4).performClick();
		assertTab(a, "more", R.id.imageView4, R.drawable.home_more_c, R.id.textview4, R.string.more);
		a.findViewById(R.id.channel3).performClick();
		assertTab(a, "traffic", R.id.imageView3, R.drawable.home_head_c, R.id.textview3, R.string.mide);
		a.findViewById(R.id.channel1).performClick();
		assertTab(a, "appointment", R.id.imageView1, R.drawable.home_home_c, R.id.textview1, R.string.home);
		// Back on the home tab is consumed, returning true, and leaves the activity running.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
	}

	@Test
	public void extrasStoredAndSspokEndsOnCircleTab() {
		// orginCode and orginName are saved in host_ip under host and hostname; rerurn set to
		// sspok opens the circle tab with the home icon unselected.
		MainActivity a = start(new Intent().putExtra("orginCode", "1002").putExtra("orginName", "北区").putExtra("rerurn", "sspok"));
		SharedPreferences sp = a.getSharedPreferences("host_ip", Context.MODE_PRIVATE);
		assertEquals("1002", sp.getString("host", null));
		assertEquals("北区", sp.getString("hostname", null));
		assertTab(a, "introduce", R.id.imageView2, R.drawable.home_circlel_c, R.id.textview2, R.string.circle);
		assertEquals(R.drawable.home_home, shadowOf(((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.channel1).performClick();
		assertTab(a, "appointment", R.id.imageView1, R.drawable.home_home_c, R.id.textview1, R.string.home);
	}

	@Test
	public void broadcastShowsRedDotWhileItsCounterIsNotZero() {
		MainActivity a = start(new Intent());
		// Columns are msgNum, msgTzNum, msgHfNum, moreHfNum; dots are for tabs 2 to 4. Row
		// {0,1,0,1} lights tabs 3 and 4, {0,0,2,0} only tab 3, so tab 3 follows either of its two
		// counters and all zero hides every dot.
		int[][] counters = {{1, 0, 0, 0}, {0, 1, 0, 1}, {0, 0, 2, 0}, {0, 0, 0, 0}};
		boolean[][] shown = {{true, false, false}, {false, true, true}, {false, true, false}, {false, false, false}};
		for (int i = 0; i < counters.length; i++) {
			Static.msgNum = counters[i][0];
			Static.msgTzNum = counters[i][1];
			Static.msgHfNum = counters[i][2];
			Static.moreHfNum = counters[i][3];
			a.sendBroadcast(new Intent("ll.formwork.PointTimeReceiver"));
			shadowOf(Looper.getMainLooper()).idle();
			int[] dots = {R.id.imageView2_point, R.id.imageView3_point, R.id.imageView4_point};
			for (int d = 0; d < 3; d++) {
				assertEquals("case " + i + " dot " + d, shown[i][d] ? View.VISIBLE : View.GONE, a.findViewById(dots[d]).getVisibility());
			}
		}
	}

	@Test
	public void photoPostsToChosenCircle() throws Exception {
		Static.isLog = true;
		// External storage must report mounted for the camera to be given an output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity a = start(new Intent());
		Dialog d = photoDialog(a);
		d.findViewById(R.id.photo_picture_wall).performClick();
		assertFalse(d.isShowing());
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns no data, so the post's picUrl must come from this output URI's path.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		ListView list = circleList();
		assertEquals(3, list.getAdapter().getCount());
		row(list, "辣妈帮");
		row(list, "闲聊");
		// The chosen circle's id and name, the picture path and type 2 must all reach
		// PostedActivity.
		row(list, "驴友").performClick();
		Intent posted = shadowOf(a).getNextStartedActivity();
		assertEquals(PostedActivity.class.getName(), posted.getComponent().getClassName());
		assertEquals("2", posted.getStringExtra("cid"));
		assertEquals("驴友", posted.getStringExtra("name"));
		assertEquals(output.getPath(), posted.getStringExtra("picUrl"));
		assertEquals(2, posted.getIntExtra("type", 0));
	}

	@Test
	public void loggedOutPhotoAsksForLogin() {
		MainActivity a = start(new Intent());
		// Both the camera and album choices close the dialog, toast, open LoginActivity and start
		// nothing more.
		for (int choice : new int[] {R.id.photo_picture_wall, R.id.photo_get_xiangce}) {
			Dialog d = photoDialog(a);
			d.findViewById(choice).performClick();
			assertFalse(d.isShowing());
			assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			assertNull(shadowOf(a).getNextStartedActivity());
			ShadowToast.reset();
		}
	}

	@Test
	public void secondPhotoFromAlbumReusesLoadedCircles() throws Exception {
		Static.isLog = true;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the provider under authority picked, which the album URI later points at.
		Robolectric.setupContentProvider(Picked.class, "picked");
		MainActivity a = start(new Intent());
		photoDialog(a).findViewById(R.id.photo_picture_wall).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		circleList();
		Dialog first = ShadowDialog.getLatestDialog();
		first.findViewById(R.id.clode_image).performClick();
		assertFalse(first.isShowing());
		// With the server stopped, any later circle list can only come from circles loaded before.
		server.stop();
		// A cancelled camera or album, or a picture with no path (no cursor, no DATA column), opens no circle list.
		Robolectric.setupContentProvider(NoPath.class, "nopath");
		// Cases: cancelled camera, cancelled album, an OK result whose authority has no provider
		// (no cursor), and an OK result from NoPath (no DATA column); each must leave the photo
		// dialog as the newest dialog.
		Uri[] pathless = {null, null, Uri.parse("content://nowhere/images/1"), Uri.parse("content://nopath/1")};
		for (int i = 0; i < pathless.length; i++) {
			Dialog d = photoDialog(a);
			d.findViewById(i == 0 ? R.id.photo_picture_wall : R.id.photo_get_xiangce).performClick();
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, i < 2 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
					pathless[i] == null ? null : new Intent().setData(pathless[i]));
			assertTrue("case " + i, ShadowDialog.getLatestDialog() == d);
		}
		photoDialog(a).findViewById(R.id.photo_get_xiangce).performClick();
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// An OK album result through Picked opens a new list with the three saved circles, even
		// though the server is stopped.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/images/1")));
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.xListView);
		assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, list.getAdapter().getCount());
		row(list, "闲聊").performClick();
		Intent posted = shadowOf(a).getNextStartedActivity();
		assertEquals("3", posted.getStringExtra("cid"));
		assertEquals("/sdcard/DCIM/picked.jpg", posted.getStringExtra("picUrl"));
	}
}
