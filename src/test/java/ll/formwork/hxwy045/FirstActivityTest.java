package ll.formwork.hxwy045;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ll.formwork.util.SharedPreferencesUtil;

public class FirstActivityTest extends AppTestBase {

	@Test
	public void laterStartEndsOnMainActivity() throws Exception {
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setisFirst(true);
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
