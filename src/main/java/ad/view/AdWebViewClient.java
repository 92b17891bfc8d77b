/*
 * Sends every link navigation in an ad WebView to outside handling instead of loading it in place,
 * and passes page-finished events to an AdEventListener.
 */
package ad.view;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ad.loader.ClickTracker;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.utils.IntentUtils;
import request.TrackingRequester;

public final class AdWebViewClient extends WebViewClient {
	public final Context context;
	public final AdEventListener listener;

	public AdWebViewClient(Context context, AdEventListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		MLog.d("HtmlWebViewClient", "[shouldOverrideUrlLoading]" + url);
		try {
			// For an AdWebView, a listener that intercepts the URL gets only the click trackers
			// fired and no onClickHandled; otherwise ClickTracker handles the URL along with the
			// trackers. Any other WebView just opens the link.
			if (view instanceof AdWebView) {
				AdWebView adWebView = (AdWebView) view;
				AdResData adData = adWebView.adData;
				if (listener != null && listener.onClickInterceptor(url)) {
					TrackingRequester.sendTrackingList(context, adData.getClickTrackers());
					return true;
				} else {
					ClickTracker clickTracker = new ClickTracker(url, adData.getClickTrackers());
					clickTracker.handleClick(view.getContext());
				}
			} else IntentUtils.clickLink(view.getContext(), url);
		} catch (Exception e) {
			// Failures are printed and swallowed, so onClickHandled still follows.
			e.printStackTrace();
		}
		if (listener != null) listener.onClickHandled();
		// Returning true always stops the WebView from navigating by itself.
		return true;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (listener != null) listener.onPageLoaded();
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// the default implementation cancels the load
		super.onReceivedSslError(view, handler, error);
	}
}
