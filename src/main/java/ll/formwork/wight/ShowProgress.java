/*
 * A process-wide singleton that holds one ProgressDialog and the Context that opened it.
 * showProgress first closes a dialog from the same context, then opens a new one. dismissProgress
 * acts only for that context.
 */
package ll.formwork.wight;

import android.app.ProgressDialog;
import android.content.Context;

/** The one progress dialog of the app, shown over the screen that asked for it. */
public class ShowProgress {
	private static ShowProgress instance;
	private String message;
	private ProgressDialog dialog;
	private Context owner;

	private ShowProgress() {
	}

	/** A null message keeps the one given before. */
	public static ShowProgress getInstance(Context context, String message) {
		if (instance == null) {
			instance = new ShowProgress();
		}
		if (message != null) {
			// The message is stored on the shared instance, so it is used by every later
			// showProgress.
			instance.message = message;
		}
		return instance;
	}

	public void showProgress(Context context) {
		// This only closes a dialog opened by this same context. One owned by another screen is
		// left showing when the new dialog replaces the reference.
		dismissProgress(context);
		owner = context;
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.show();
	}

	public void dismissProgress(Context context) {
		// Identity comparison: a different Context, even another instance of the same activity,
		// dismisses nothing.
		if (dialog != null && owner == context && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
