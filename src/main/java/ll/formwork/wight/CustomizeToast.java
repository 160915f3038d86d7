/*
 * Keeps one Context so callers can show short-duration toasts with a single call.
 */
package ll.formwork.wight;

import android.content.Context;
import android.widget.Toast;

/** The app's toast. */
public class CustomizeToast {
	/**
	 * Every toast is created from this context for as long as the object lives.
	 */
	private final Context context;

	public CustomizeToast(Context context) {
		this.context = context;
	}

	public void SetToastShow(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
