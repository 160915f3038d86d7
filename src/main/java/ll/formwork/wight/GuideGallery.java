/*
 * A Gallery that stores a picture count through setSize. It catches left and right D-pad keys and
 * moves the selection itself when the neighbouring child has not been laid out.
 */
package ll.formwork.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/** The carousel's Gallery; it knows how many real pictures it shows. */
public class GuideGallery extends Gallery {
	private int size;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 图片张数 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * The pictures are as wide as the gallery, so the neighbour is not laid out and Gallery's own
	 * left/right key (HomeActivity's 5 s step) cannot scroll to it: then step the selection here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Right steps +1, left steps −1, and any other key gives 0 and goes to Gallery unchanged.
		int step = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 0;
		int next = getSelectedItemPosition() + step;
		// The child index is the adapter position minus the first visible position. A null child
		// means the target is not on screen, so setSelection jumps to it directly. A target at
		// either end of the adapter falls through to Gallery.
		if (step != 0 && next >= 0 && next < getCount() && getChildAt(next - getFirstVisiblePosition()) == null) {
			setSelection(next);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
