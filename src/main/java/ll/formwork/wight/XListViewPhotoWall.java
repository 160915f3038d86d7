/*
 * An XListView subtype whose listener interface only extends the base one. setXListViewListener
 * still takes the base type, so it behaves the same.
 */
package ll.formwork.wight;

import android.content.Context;
import android.util.AttributeSet;

/** The photo wall's list: an XListView with its own listener type. */
public class XListViewPhotoWall extends XListView {
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public XListViewPhotoWall(Context context) {
		super(context);
	}

	public XListViewPhotoWall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
