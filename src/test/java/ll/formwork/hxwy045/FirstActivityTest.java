/*
 * Exercises the splash screen FirstActivity: where it forwards after its delay, the one-time
 * guide, push registration, the no-network dialog and notification extras. splashEnds advances the
 * main looper past the splash delay and reads the next started intent; network replaces the active
 * network info on the shadow connectivity manager before the activity is built; tap clicks a
 * button of the newest alert dialog and drains the looper. Stored preferences and Static fields
 * are shared state, so tests that want a later start set the isFirst flag before building the
 * activity.
 */
package ll.formwork.hxwy045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.baidu.android.pushservice.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import ll.formwork.util.SharedPreferencesUtil;
import ll.formwork.util.Static;

public class FirstActivityTest extends AppTestBase {

	/**
	 * Three seconds of looper time lets the delayed jump fire; the result is null when nothing was
	 * started, which the no-network tests assert.
	 */
	private static Intent splashEnds(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		return r == null ? null : r.intent;
	}

	/**
	 * The network is always reported as available; only its detailed state and connected flag
	 * follow on, so both say the same thing.
	 */
	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	/**
	 * Idling after the click lets work posted by the button's handler run before the caller
	 * asserts.
	 */
	private static AlertDialog tap(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void laterStartEndsOnMainActivity() throws Exception {
		// With this flag stored the splash skips the guide and forwards to MainActivity once the
		// three seconds pass.
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setisFirst(true);
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void countyEditionOpensTheStoredCommunityOrTheCommunityList() throws Exception {
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setisFirst(true);
		// Edition 1 needs a community: with nothing under host in host_ip the splash opens the
		// community list with switmechan set to enter; after 1002 is stored it goes to
		// MainActivity and copies that code into Static.ORGINCODE.
		Static.organizationCode = 1;
		Intent next = splashEnds(Robolectric.buildActivity(FirstActivity.class).setup().get());
		assertEquals(CommunitySelectListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("enter", next.getStringExtra("switmechan"));
		RuntimeEnvironment.getApplication().getSharedPreferences("host_ip", 0).edit().putString("host", "1002").commit();
		next = splashEnds(Robolectric.buildActivity(FirstActivity.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", Static.ORGINCODE);
	}

	@Test
	public void firstStartGoesThroughGuideOnceAndStartsPush() throws Exception {
		// Clearing the key first shows that building the activity is what registers push with the
		// key.
		PushManager.apiKey = null;
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertEquals("hxwy045-push-key", PushManager.apiKey);
		Intent guide = splashEnds(first);
		assertEquals(GuidanceActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(first.isFinishing());

		GuidanceActivity g = Robolectric.buildActivity(GuidanceActivity.class, guide).setup().get();
		g.findViewById(R.id.guidance_enter).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.isFinishing());

		// A second start goes straight to MainActivity because passing through the guide left the
		// first-run state stored.
		FirstActivity again = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), splashEnds(again).getComponent().getClassName());
	}

	@Test
	public void noNetworkAsksForSettingsAndChecksAgainOnResult500() throws Exception {
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setisFirst(true);
		// The network must be off before setup, since the check and its dialog happen while the
		// activity is created.
		network(false);
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(first.getString(R.string.network_hint), shadowOf(d).getTitle().toString());
		assertEquals(first.getString(R.string.network_message), shadowOf(d).getMessage().toString());
		assertNull(splashEnds(first));

		tap(AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult settings = shadowOf(first).getNextStartedActivityForResult();
		// Request code 500 marks the settings round trip; any result for it, even RESULT_CANCELED,
		// makes the activity check again: still offline gives a new dialog and no forward, online
		// lets the splash continue.
		assertEquals(500, settings.requestCode);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
		shadowOf(first).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(d, again);
		assertNull(splashEnds(first));

		tap(AlertDialog.BUTTON_POSITIVE);
		// The network is turned on before the result arrives, so this second check passes and the
		// splash ends on MainActivity.
		network(true);
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(MainActivity.class.getName(), splashEnds(first).getComponent().getClassName());
	}

	@Test
	public void noNetworkCancelEnds() throws Exception {
		network(false);
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// Cancelling finishes the splash with nothing started.
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());
		assertNull(splashEnds(first));
	}

	@Test
	public void notificationExtrasOpenCustomActivity() throws Exception {
		// All three extras must reach CustomActivity unchanged, and the splash finishes instead of
		// going to the main screen.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class)
				.putExtra("notification_title", "停水提醒").putExtra("notification_content", "明日停水").putExtra("pid", "1");
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class, in).setup().get();
		Intent next = splashEnds(first);
		assertEquals(CustomActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("停水提醒", next.getStringExtra("notification_title"));
		assertEquals("明日停水", next.getStringExtra("notification_content"));
		assertEquals("1", next.getStringExtra("pid"));
		assertTrue(first.isFinishing());
	}
}
