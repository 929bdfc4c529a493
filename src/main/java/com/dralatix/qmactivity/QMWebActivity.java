/*
 * A web screen driven entirely by its intent's extras, which setBundleForQMWebActivity builds for
 * the caller. onCreate sets the layout, setupActivity applies the four boolean settings, and
 * bindContents sets the title and content. That order is needed because each step uses views or
 * settings from the one before.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.aan.annualmeeting2015.R;

/**
 * A screen with a web view that opens the URL (or shows the HTML) its bundle gives.
 */
public class QMWebActivity extends QMActivity {
	public static final String JAVASCRIPT = "webJavaScript";
	public static final String ZOOM = "webZoom";
	public static final String OVERVIEW = "webOverview";
	public static final String WIDE_VIEW_PORT = "webWideViewPort";
	public static final String TITLE = "webTitle";
	public static final String URL = "webUrl";
	public static final String HTML = "webHtml";

	private WebView mWebView;

	public static Bundle setBundleForQMWebActivity(boolean javaScript, boolean zoom, boolean overview,
			boolean wideViewPort, String title, String url, String html) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(JAVASCRIPT, javaScript);
		bundle.putBoolean(ZOOM, zoom);
		bundle.putBoolean(OVERVIEW, overview);
		bundle.putBoolean(WIDE_VIEW_PORT, wideViewPort);
		bundle.putString(TITLE, title);
		bundle.putString(URL, url);
		bundle.putString(HTML, html);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		setupActivity();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mWebView = (WebView) findViewById(R.id.webView);
		Bundle extras = getIntent().getExtras();
		WebSettings settings = mWebView.getSettings();
		// A missing boolean extra reads as false, so each setting is off unless the bundle turns
		// it on; the extras themselves must be present.
		settings.setJavaScriptEnabled(extras.getBoolean(JAVASCRIPT));
		settings.setBuiltInZoomControls(extras.getBoolean(ZOOM));
		settings.setLoadWithOverviewMode(extras.getBoolean(OVERVIEW));
		settings.setUseWideViewPort(extras.getBoolean(WIDE_VIEW_PORT));
		// A plain WebViewClient keeps followed links inside this web view instead of handing them
		// to another app.
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void bindContents() {
		Bundle extras = getIntent().getExtras();
		if (!TextUtils.isEmpty(extras.getString(TITLE))) {
			setTitle(extras.getString(TITLE));
		}
		// A non-empty URL wins over HTML; an empty URL falls back to the HTML, which is loaded
		// even when it is an empty string.
		if (!TextUtils.isEmpty(extras.getString(URL))) {
			mWebView.loadUrl(extras.getString(URL));
		} else if (extras.getString(HTML) != null) {
			mWebView.loadData(extras.getString(HTML), "text/html", "UTF-8");
		}
	}
}
