/*
 * Shows one community announcement in a WebView, loading a detail URL built from the "nid" and
 * "name" extras sent by the list screen. initView reads the intent before setWebView runs, because
 * the URL needs nid. Links open inside the same view, and both back controls step through its
 * history before leaving the screen.
 */
package ll.formwork.hxwy045;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ll.formwork.manager.ScreenManager;
import ll.formwork.util.Static;
import ll.formwork.wight.ProgressWebView;
import ll.formwork.wight.ShowProgress;

/** 社区公告 **/
public class CommunityBulletinActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webview; // 获取web的内容
	private Intent intentUp;// 用于获取上一个activity传来的intent对象;
	private LinearLayout back_image_left;
	/**
	 * Read from the "nid" extra in setTitle, which runs before setWebView builds the URL.
	 */
	private String nid = "";  //公告id

	@Override
	public void initView() {
		setContentView(R.layout.activity_communitybulletin);
		intentUp = getIntent();
		setTitle();
		setWebView();
	}

	private void setTitle() {

		nid = intentUp.getStringExtra("nid");

		Button button = (Button) findViewById(R.id.item1);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.item2);
		textView.setText(intentUp.getStringExtra("name"));
		textView.setVisibility(View.VISIBLE);
		back_image_left = (LinearLayout) findViewById(R.id.back_image_left);
		back_image_left.setOnClickListener(this);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		// The view is cast to ProgressWebView, so the layout must use that widget for this id.
		webview = (ProgressWebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setBackgroundColor(getResources().getColor(
				R.color.white));
		webview.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (url != null && url.startsWith("http://"))
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
			}
		});

		// Static.getURL receives the detail address carrying orginCode, nid and appVersion=2.1.
		webview.loadUrl(Static.getURL(Static.urlStringAnnouncementDetail
				+ "&orginCode=" + Static.ORGINCODE + "&nid=" + nid
				+ "&appVersion=2.1"));

		webview.setWebViewClient(new WebViewClient() {
			ShowProgress showProgress = ShowProgress.getInstance(
					CommunityBulletinActivity.this,
					getResources().getString(R.string.loading));

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView,
				// which gives goBack a page history to walk.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The progress dialog is shown at each page start and dismissed in onPageFinished.
				showProgress.showProgress(CommunityBulletinActivity.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showProgress.dismissProgress(CommunityBulletinActivity.this);

			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// On any SSL error the load is cancelled instead of continued.
				handler.cancel();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image_left:
			goBack();
			break;
		case R.id.item1:
			goBack();
			break;
		}
	}


	/**
	 * Steps back through the WebView history first, and leaves the screen only when no earlier
	 * page is left.
	 */
	private void goBack() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			ScreenManager.getScreenManager().goBackPage();
			this.finish();
		}
	}
}
