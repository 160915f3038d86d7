/*
 * Drives CustomActivity through Robolectric with a notification title and pid as intent extras,
 * then checks the text it loads from the test server, the failure and empty-answer texts, and the
 * back button. Each test starts the activity through open and then waits on the asynchronous
 * answer before asserting, because the content view stays empty until the request completes.
 */
package ll.formwork.hxwy045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ll.formwork.util.Static;

public class CustomActivityTest extends AppTestBase {

	/**
	 * Builds the activity with the two extras it reads; setup runs create, start and resume, so
	 * the request is already under way when this returns.
	 */
	private CustomActivity open(String title, String pid) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class)
				.putExtra("notification_title", title).putExtra("pid", pid);
		return Robolectric.buildActivity(CustomActivity.class, in).setup().get();
	}

	private static String text(CustomActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePushContentAndBackOpensMain() throws Exception {
		final CustomActivity a = open("停水提醒", "1");
		assertEquals("停水提醒", text(a, R.id.item2));
		// The answer arrives off the main thread, so the assertions run only once the content view
		// holds text.
		waitFor(() -> text(a, R.id.c_text_content).length() > 0);
		assertEquals("明日9:00至15:00全小区停水，请提前储水。", text(a, R.id.c_text_content));
		assertEquals(View.GONE, a.findViewById(R.id.initView_layout).getVisibility());
		a.findViewById(R.id.back_image_left).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void unknownPidSaysNoInfoAndRetryAsksAgain() throws Exception {
		final CustomActivity a = open("停电提醒", "3");
		waitFor(() -> a.findViewById(R.id.restart_textView).getVisibility() == View.VISIBLE);
		assertEquals("暂无信息！", text(a, R.id.restart_textView));
		assertEquals("", text(a, R.id.c_text_content));
		// With the shared community code changed to 1002, the retry for the same pid 3 now gets a
		// notice, which shows the click sends a new request instead of reusing the first empty
		// answer.
		Static.ORGINCODE = "1002";
		a.findViewById(R.id.restart_textView).performClick();
		waitFor(() -> text(a, R.id.c_text_content).length() > 0);
		assertEquals("明日上午A座停电检修两小时。", text(a, R.id.c_text_content));
		assertEquals(View.GONE, a.findViewById(R.id.initView_layout).getVisibility());
	}

	@Test
	public void noAnswerShowsTheFailureText() throws Exception {
		// Stopping the server before the activity starts makes the first request fail, which must
		// show the failure text and hide the progress view.
		server.stop();
		final CustomActivity a = open("停水提醒", "1");
		waitFor(() -> a.findViewById(R.id.restart_textView).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据！", text(a, R.id.restart_textView));
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
	}
}
