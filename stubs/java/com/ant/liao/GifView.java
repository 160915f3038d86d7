// A plain stand-in for the outside GIF view, which cannot be had here: it shows the image's
// first frame (the resource decoded as a bitmap) at the size it is given; it does not animate.
package com.ant.liao;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
	public enum GifImageType {
		COVER
	}

	private int showWidth = -1, showHeight = -1;
	private GifImageType type = GifImageType.COVER;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	public void setGifImageType(GifImageType type) {
		this.type = type;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (showWidth > 0 && showHeight > 0) {
			setMeasuredDimension(resolveSize(showWidth, widthMeasureSpec),
					resolveSize(showHeight, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
