/*
 * WebView that shows an ad's HTML with JavaScript on, no scrollbars or zoom, and a transparent
 * background. It carries the AdResData whose click trackers AdWebViewClient reads on each click.
 */
package ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import kr.evmeza.santa.network.data.res.AdResData;

/**
 * Display adhtml
 */

@SuppressLint("ViewConstructor")
public final class AdWebView extends BaseAdWebView {
	public AdResData adData;

	@SuppressLint("SetJavaScriptEnabled")
	public AdWebView(final Context context, final AdResData adData) {
		super(context);
		this.adData = adData;
		configureWebView();
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setAdData(AdResData adData) {
		this.adData = adData;
	}

	@Override
	public final void loadUrl(final String url) {
		// Only javascript: URLs are passed to the WebView; null and every other URL are dropped
		// without loading.
		if (url == null) return;
		if (url.startsWith("javascript:")) super.loadUrl(url);
	}

	public final void setEventListener(final AdEventListener adEventListener) {
		// Each call replaces the WebViewClient, so only the latest listener gets events.
		setWebViewClient(new AdWebViewClient(getContext(), adEventListener));
	}

	public final void configureWebView() {
		setHorizontalScrollBarEnabled(false);
		setHorizontalScrollbarOverlay(false);
		setVerticalScrollBarEnabled(false);
		setVerticalScrollbarOverlay(false);
		getSettings().setSupportZoom(false);
	}
}
