/*
 * Draws a row of count dots, each 4 dp in radius with 8 dp gaps, centred in the view's bounds. The
 * dot at the selected index is white and the others grey. setCount changes the wanted size, so it
 * asks for a new layout as well as a redraw. setSelection only redraws. Both fields start at 0, so
 * nothing is drawn until setCount is called.
 */
package ll.formwork.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per picture; the selected one is white, the others grey. */
public class FlowIndicator extends View {
	private static final int SELECTED = Color.WHITE, NORMAL = 0xFF999999;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius, space;
	private int count, selected;

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		space = 8 * density;
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	/** 选中第几个 */
	public void setSelection(int index) {
		selected = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted width is count diameters plus count − 1 gaps. At density 2 with 3 dots this
		// is 3·16 + 2·16 = 96 px plus padding. resolveSize then fits it to the parent's spec.
		int w = (int) (count * 2 * radius + Math.max(0, count - 1) * space) + getPaddingLeft()
				+ getPaddingRight();
		int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 居中画点
		float width = count * 2 * radius + Math.max(0, count - 1) * space;
		// The left edge of the centred row, moved right by one radius to reach the first dot's
		// centre.
		float x = (getWidth() - width) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// An index outside 0..count−1 leaves every dot grey.
			paint.setColor(i == selected ? SELECTED : NORMAL);
			canvas.drawCircle(x + i * (2 * radius + space), y, radius, paint);
		}
	}
}
