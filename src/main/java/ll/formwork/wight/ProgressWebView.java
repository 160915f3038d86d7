/*
 * A WebView that adds a horizontal ProgressBar as its own child view. A WebChromeClient installed
 * in the constructor drives the bar from load progress. onScrollChanged moves the bar to the
 * scroll offset so it stays at the top of the visible area.
 */
package ll.formwork.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/** A WebView with a thin progress bar on top while a page loads. */
public class ProgressWebView extends WebView {
	private final ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		// WebView's absolute LayoutParams: full width, 3 dp high, placed at content coordinates
		// 0,0.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setProgress(newProgress);
				// The bar hides when progress reaches 100 and shows again for any lower value,
				// such as when the next page starts loading.
				progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/** The bar stays at the top while the page scrolls */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The bar's x and y are content coordinates. Setting them to the scroll offset l,t keeps
		// it at the visible top-left corner.
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
