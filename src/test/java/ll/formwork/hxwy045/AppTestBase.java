/*
 * A JUnit base for Robolectric tests. Before each test it starts a StubServer on a system-chosen
 * port, points Static.SERVER at it, and resets the static organisation, login, message-count and
 * HomeActivity state. After each test it stops the server and destroys the ImageLoader. waitFor
 * lets tests poll for results that arrive asynchronously.
 */
package ll.formwork.hxwy045;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import ll.formwork.util.Static;
import stubserver.StubServer;

/** Each test gets a fresh server replacement on a free port and the app's shared state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() {
		// Port 0 lets the system pick a free port, so repeated runs do not clash.
		server = StubServer.start(0);
		Static.SERVER = server.baseUrl();
		// Statics outlive each activity within the test process, so every field a test may change
		// is reset here before the next test.
		Static.organizationCode = 0;
		Static.ORGINCODE = Static.project;
		Static.orginName = Static.projectName;
		Static.isLog = false;
		Static.msgNum = Static.msgTzNum = Static.msgHfNum = Static.moreHfNum = 0;
		Static.peoplenumber = "";
		HomeActivity.floor = HomeActivity.unit = HomeActivity.homeNum = HomeActivity.stage = new String[0];
		HomeActivity.floorInfoList.clear();
	}

	@After
	public void stopServer() {
		server.stop();
		// Destroyed so the next test's activity initialises the loader afresh.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Runs the main looper (answers arrive on it) until the condition holds, at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 10 s deadline is checked only between polls, so one slow condition call can run past
		// it.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs queued main-looper work first, so results posted from background threads reach
			// the views before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The short sleep gives background requests time to finish between polls.
			Thread.sleep(20);
		}
		fail("condition not reached in 10 s");
	}
}
