package ll.formwork.wight;

import android.content.Context;
import android.util.AttributeSet;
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
}
