package ll.formwork.hxwy045;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ll.formwork.manager.ScreenManager;
import ll.formwork.util.Static;
import ll.formwork.wight.ProgressWebView;

/** 在线支付: opens the "payurl" that ConfirmIndentActivity hands over; links stay inside. */
public class SpecialGoodsActivity extends BaseActivity implements View.OnClickListener {
	private WebView webview;
	private LinearLayout back_image_left;

	@Override
	public void initView() {
		setContentView(R.layout.activity_specialgoods);
		setTitle();
		setWebView();
	}

	private void setTitle() {
		Button item1 = (Button) findViewById(R.id.item1);
		item1.setVisibility(View.VISIBLE);
		item1.setOnClickListener(this);
		TextView item2 = (TextView) findViewById(R.id.item2);
		item2.setText("在线支付");
		item2.setVisibility(View.VISIBLE);
		back_image_left = (LinearLayout) findViewById(R.id.back_image_left);
		back_image_left.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		webview = (ProgressWebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String payurl = getIntent().getStringExtra("payurl");
		if (payurl != null && !payurl.equals("")) {
			// A path without a host is taken as one on the app's server.
			webview.loadUrl(payurl.startsWith("http") ? payurl : Static.getURL(payurl));
		}
	}

	/** Back walks the pages opened inside first, then leaves. */
	private void goBack() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			ScreenManager.getScreenManager().goBlackPage();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item1:
		case R.id.back_image_left:
			goBack();
			break;
		}
	}
}
