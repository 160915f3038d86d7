/*
 * A title-bar screen with a web view. initView runs the shared bar setup and then prepares the
 * view: JavaScript is on, every link is loaded in the same view, and the "payurl" extra is loaded.
 * Back steps through the view's history before leaving through PlainActivity.
 */
package ll.formwork.hxwy045;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ll.formwork.util.Static;
import ll.formwork.wight.ProgressWebView;

/** 在线支付: opens the "payurl" that ConfirmIndentActivity hands over; links stay inside. */
public class SpecialGoodsActivity extends PlainActivity {
	private WebView webview;

	public SpecialGoodsActivity() {
		super("在线支付");
	}

	@Override
	public void initView() {
		initView(R.layout.activity_specialgoods);
		setWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		webview = (ProgressWebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading the link here keeps the system from handing it to
				// another app.
				return true;
			}
		});
		String payurl = getIntent().getStringExtra("payurl");
		// A null or empty extra loads nothing, and the view stays blank.
		if (payurl != null && !payurl.equals("")) {
			// A path without a host is taken as one on the app's server.
			webview.loadUrl(payurl.startsWith("http") ? payurl : Static.getURL(payurl));
		}
	}

	/** Back walks the pages opened inside first, then leaves. */
	@Override
	public void onClick(View v) {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onClick(v);
		}
	}
}
