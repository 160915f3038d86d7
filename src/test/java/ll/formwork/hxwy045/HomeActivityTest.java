/*
 * Runs HomeActivity against the stub server, which answers a chain of requests ending with the
 * resident count, and checks the unread counters, carousel, building lists, update question,
 * failure handling, grid taps and location. home builds the activity with full setup and waits for
 * the people_number text, so every earlier step of the chain has finished. Many results land in
 * static fields of HomeActivity and Static shared across screens, so the tests read them directly;
 * updateQuestion finds the update prompt among shown dialogs, and dot reads the indicator's
 * private selected index.
 */
package ll.formwork.hxwy045;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import ll.formwork.mvc.model.ImageTitle;
import ll.formwork.util.ApkUpdate;
import ll.formwork.util.Static;
import ll.formwork.wight.FlowIndicator;
import ll.formwork.wight.GuideGallery;

public class HomeActivityTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so a test can later drive the lifecycle, for example pause, stop and destroy.
	 */
	private ActivityController<HomeActivity> controller;

	/** The home tab as MainActivity starts it; waits for the last answer of the chain (PEOPLENUMBER). */
	private HomeActivity home() throws Exception {
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		final TextView people = controller.get().findViewById(R.id.people_number);
		waitFor(() -> people.getText().length() > 0);
		return controller.get();
	}

	private static AlertDialog updateQuestion() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so it is excluded to keep a progress
			// dialog from being taken for the question.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static int dot(FlowIndicator i) {
		return (Integer) ReflectionHelpers.getField(i, "selected");
	}

	@Test
	public void homeRunsTheWholeChain() throws Exception {
		HomeActivity a = home();
		// server-data.txt, community 1001, no stored times: everything counts as new
		assertEquals(Arrays.asList(25, 25, 11, 2), Arrays.asList(Static.msgNum, Static.msgTzNum, Static.msgHfNum, Static.moreHfNum));
		// The first broadcast sent is the red-dot refresh action that MainActivity listens for.
		assertEquals("ll.formwork.PointTimeReceiver", shadowOf(app).getBroadcastIntents().get(0).getAction());
		GuideGallery g = a.findViewById(R.id.home_gallery);
		FlowIndicator ind = a.findViewById(R.id.myView);
		assertEquals(View.VISIBLE, g.getVisibility());
		assertEquals("春季社区运动会", ((ImageTitle) g.getItemAtPosition(0)).getPtitle());
		assertEquals("垃圾分类指南", ((ImageTitle) g.getItemAtPosition(2)).getPtitle());
		assertEquals(3, (int) (Integer) ReflectionHelpers.getField(ind, "count"));
		// Each 5 s of looper time advances the gallery one item while the indicator wraps over the
		// three images: at step 3 the gallery is on item 3 but the dot is back on 0.
		for (int step = 1; step <= 3; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(step, g.getSelectedItemPosition());
			assertEquals(step % 3, dot(ind));
		}
		assertArrayEquals(new String[] { "1栋", "2栋", "3栋", "5栋" }, HomeActivity.floor);
		assertArrayEquals(new String[] { "1单元", "2单元" }, HomeActivity.unit);
		assertEquals(6, HomeActivity.homeNum.length);
		assertArrayEquals(new String[] { "一期", "二期" }, HomeActivity.stage);
		AlertDialog q = updateQuestion();
		assertTrue(q.isShowing());
		String msg = shadowOf(q).getMessage().toString();
		assertTrue(msg, msg.contains("2.0") && msg.contains("新增社区特惠"));
		// not logged in: type 0, the 4 registered residents of 1001
		assertEquals("4", ((TextView) a.findViewById(R.id.people_number)).getText().toString());
		// Taken before destroying so the test can check that destroy removed pending message 1,
		// which would otherwise keep turning a gallery that is gone.
		Handler carousel = ReflectionHelpers.getField(a, "mHandler");
		controller.pause().stop().destroy();
		assertFalse(carousel.hasMessages(1));
	}

	@Test
	public void otherCommunityLoggedInAndLaterClosesTheQuestion() throws Exception {
		Static.ORGINCODE = "1002";
		Static.isLog = true;
		HomeActivity a = home();
		// Community 1002 yields three floor entries yet leaves the floor name array empty.
		assertEquals(3, HomeActivity.floorInfoList.size());
		assertEquals(0, HomeActivity.floor.length);
		assertEquals("翠湖苑欢迎您", ((ImageTitle) ((GuideGallery) a.findViewById(R.id.home_gallery)).getItemAtPosition(0)).getPtitle());
		// logged in: type 1, both residents of 1002 (one registered)
		assertEquals("2", ((TextView) a.findViewById(R.id.people_number)).getText().toString());
		AlertDialog q = updateQuestion();
		int shown = ShadowDialog.getShownDialogs().size();
		// Later only closes the question; the shown-dialog count staying the same means nothing
		// else opened.
		q.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(q.isShowing());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// the retry runs the chain again: the floors are not added twice, the carousel turns once per 5 s
		final TextView people = a.findViewById(R.id.people_number);
		// Clearing the count lets waitFor spot the end of the second chain; afterwards the list
		// still has three entries and the carousel moves one item per 5 s, not two.
		people.setText("");
		a.findViewById(R.id.restart_textView).performClick();
		waitFor(() -> people.getText().length() > 0);
		assertEquals(3, HomeActivity.floorInfoList.size());
		GuideGallery g = a.findViewById(R.id.home_gallery);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, g.getSelectedItemPosition());
	}

	@Test
	public void updateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		home();
		updateQuestion().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(ApkUpdate.APK_TYPE, install.getType());
		// The installer gets a file URI, and its bytes must equal the package the stub serves.
		File apk = new File(install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/hxwy045.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void failureTextAndRetry() throws Exception {
		server.stop();
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		final TextView restart = controller.get().findViewById(R.id.restart_textView);
		waitFor(() -> restart.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据！", restart.getText().toString());
		assertEquals(View.GONE, controller.get().findViewById(R.id.progress).getVisibility());
		// A new server is started and Static.SERVER pointed at it before the retry, so the second
		// run of the chain can succeed.
		server = stubserver.StubServer.start(0);
		Static.SERVER = server.baseUrl();
		restart.performClick();
		final View gallery = controller.get().findViewById(R.id.home_gallery);
		waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, restart.getVisibility());
		// Only the successful run sent the red-dot broadcast, so exactly one was recorded.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		// REDPOINT answers, then IMAGE gets the answer "error" (unknown community)
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).create();
		Static.ORGINCODE = "9999";
		controller.start().resume().visible();
		final TextView restart2 = controller.get().findViewById(R.id.restart_textView);
		waitFor(() -> restart2.getVisibility() == View.VISIBLE);
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
		assertEquals("暂无数据！", restart2.getText().toString());
	}

	@Test
	public void gridAndCarouselTapsOpenTheirScreens() throws Exception {
		HomeActivity a = home();
		GridView grid = a.findViewById(R.id.gridview1);
		// The third cell shows a dot because the circle counter from the chain is above zero.
		View circleDot = grid.getChildAt(2).findViewById(R.id.imageViewxqqz_point);
		assertEquals(View.VISIBLE, circleDot.getVisibility());
		// Expected screen, name extra and type extra for the four cells in order; a null means no
		// such extra.
		String[] screens = { "PropertyActivity", "CommunityLifeActivity", "CommunityLifeActivity", "CommunityActivity" };
		String[] names = { null, "社区生活", "小区圈子", "社区特惠" };
		String[] types = { null, "2", "1", null };
		for (int i = 0; i < 4; i++) {
			grid.performItemClick(grid.getChildAt(i), i, 0);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals("ll.formwork.hxwy045." + screens[i], next.getComponent().getClassName());
			assertEquals(names[i], next.getStringExtra("name"));
			assertEquals(types[i], next.getStringExtra("type"));
		}
		// Opening the cells cleared msgNum and sent another broadcast; pause and resume then hide
		// the circle dot within 100 ms.
		assertEquals(0, Static.msgNum);
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.imageViewxqqz_point).getVisibility());
		GuideGallery g = a.findViewById(R.id.home_gallery);
		// Position 4 lies past the three images, yet the click must still resolve to an item; name
		// and pid 2 then open AnnouncementDActivity, which shows the matching text.
		g.performItemClick(g.getSelectedView(), 4, 4);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("物业服务月", next.getStringExtra("name"));
		assertEquals("2", next.getStringExtra("pid"));
		AnnouncementDActivity d = Robolectric.buildActivity(AnnouncementDActivity.class, next).setup().get();
		assertEquals("物业服务月", ((TextView) d.findViewById(R.id.item2)).getText().toString());
		assertEquals("本月上门检修水电，免收人工费。", ((TextView) d.findViewById(R.id.announcement_content)).getText().toString());
	}

	@Test
	public void locationFromTheDevice() throws Exception {
		// Permission, provider and last known location are set before the build because the
		// activity reads the location during setup and stores each coordinate as a string;
		// simulateLocation then reaches its listener, which overwrites both.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.4);
		here.setLatitude(39.9);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		assertEquals("116.4", Static.mLongitude);
		assertEquals("39.9", Static.mLatitude);
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLongitude(121.5);
		moved.setLatitude(31.2);
		shadowOf(lm).simulateLocation(moved);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("121.5", Static.mLongitude);
		assertEquals("31.2", Static.mLatitude);
	}
}
