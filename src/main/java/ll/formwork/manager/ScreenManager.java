/*
 * A process-wide singleton that starts screens for a result and remembers, as weak references, the
 * screens that asked to be kept; goBackPage drops the newest one. The weak references let a
 * finished screen be collected even while it is still on the stack.
 */
package ll.formwork.manager;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Stack;

/** Starts screens and keeps a stack of the open ones that asked to be kept. */
public class ScreenManager {
	private static ScreenManager instance;
	private final Stack<WeakReference<Activity>> activityStack = new Stack<WeakReference<Activity>>();

	private ScreenManager() {
	}

	/**
	 * synchronized, so two threads asking at the same time cannot each create an instance.
	 */
	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/** Started for a result, so what the new screen sets reaches from.onActivityResult. */
	public void StartPage(Activity from, Intent intent, boolean keep) {
		if (keep) {
			activityStack.push(new WeakReference<Activity>(from));
		}
		from.startActivityForResult(intent, 0);
	}

	/** Forgets the newest kept screen; the screens finish themselves. */
	public void goBackPage() {
		if (!activityStack.isEmpty()) {
			activityStack.pop();
		}
	}
}
