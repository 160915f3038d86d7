/*
 * A TextView whose setFaceText shows the text as given, with null turned into an empty string; it
 * adds no other behaviour.
 */
package ll.formwork.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView for posts' text. */
public class FaceTextView extends TextView {
	public FaceTextView(Context context) {
		super(context);
	}

	public FaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** null shows nothing */
	public void setFaceText(String text) {
		// The null check means callers can pass a missing server field straight through.
		setText(text == null ? "" : text);
	}
}
