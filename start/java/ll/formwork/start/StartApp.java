/*
 * The single test walks the launch flow once. show prints each screen's visible texts and writes a
 * 480 by 800 PNG numbered in visit order. next turns the screen's last started intent into the
 * following activity. The home tab's activity is built separately from its tab spec's intent, not
 * through the TabHost. It is then polled until its people count text fills in.
 */
package ll.formwork.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ll.formwork.hxwy045.FirstActivity;
import ll.formwork.hxwy045.GuidanceActivity;
import ll.formwork.hxwy045.HomeActivity;
import ll.formwork.hxwy045.MainActivity;
import ll.formwork.hxwy045.R;
import ll.formwork.mvc.model.ImageTitle;
import ll.formwork.util.Static;
import stubserver.StubServer;

/**
 * The app's start: brings up the server replacement, then starts FirstActivity in Robolectric
 * (the app's host) as Android would and follows it through the splash to MainActivity and its
 * home tab, printing each screen and saving a screenshot of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Counts screenshots for file names. It is raised before use, so the first file starts with 1.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		// Set before the first screen is built, so every request the app makes goes to the
		// replacement.
		Static.SERVER = server.baseUrl();
		System.out.println("server replacement at " + server.baseUrl());
		try {
			Activity screen = Robolectric.buildActivity(FirstActivity.class).setup().get();
			show(screen);
			screen = next(screen);
			// The splash can lead to the guidance screen or straight on. On guidance, its enter
			// button starts the next screen.
			if (screen instanceof GuidanceActivity) {
				show(screen);
				screen.findViewById(R.id.guidance_enter).performClick();
				screen = next(screen);
			}
			show(screen);
			TabHost tabs = ((MainActivity) screen).getTabHost();
			// The tab spec's content intent is what MainActivity would launch for the home tab.
			Intent home = shadowOf(shadowOf(tabs).getSpecByTag(MainActivity.TAB_TAG_HOME)).getContentAsIntent();
			HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
			TextView people = homeScreen.findViewById(R.id.people_number);
			// Polls for up to 15 seconds. Each pass runs posted main-thread work, then sleeps so
			// background requests can finish and post their results.
			long end = System.currentTimeMillis() + 15000;
			while (people.getText().length() == 0 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			show(homeScreen);
			Gallery carousel = homeScreen.findViewById(R.id.home_gallery);
			// No adapter means no carousel data arrived, so nothing is printed.
			if (carousel.getAdapter() != null) {
				System.out.println("carousel picture: " + ((ImageTitle) carousel.getSelectedItem()).getPtitle()
						+ " (" + ((ImageTitle) carousel.getSelectedItem()).getPpic() + ")");
			}
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					System.out.println("dialog over it: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
				}
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the splash run out and starts the screen it asked for. */
	private static Activity next(Activity from) {
		// Advances the main looper's clock by three seconds, so a delayed start posted by the
		// splash within that time runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getSimpleName() + " | " + texts(root, new StringBuilder()));
		// The decor view is not attached to a real display. Without an exact measure and layout
		// every view has zero size and draw would paint nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", ++shots + "-" + screen.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first and skips any subtree that is not VISIBLE, whether INVISIBLE
	 * or GONE. It appends each non-empty TextView's text, buttons included, in brackets to the
	 * shared builder.
	 */
	private static StringBuilder texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return sb;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
		return sb;
	}
}
