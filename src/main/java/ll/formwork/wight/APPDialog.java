/*
 * A Dialog built with the given theme resource; it adds nothing else to the platform Dialog.
 */
package ll.formwork.wight;

import android.app.Dialog;
import android.content.Context;

/** The app's dialogs, with the theme given. */
public class APPDialog extends Dialog {
	public APPDialog(Context context, int theme) {
		super(context, theme);
	}
}
