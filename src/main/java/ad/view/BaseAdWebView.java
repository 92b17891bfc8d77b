/*
 * WebView base of AdWebView and VastWebView. loadHtml puts markup into the view directly with
 * loadDataWithBaseURL, so it does not pass through loadUrl, which AdWebView limits to javascript:
 * URLs.
 */
package ad.view;

import android.content.Context;
import android.webkit.WebView;

public class BaseAdWebView extends WebView {
	public BaseAdWebView(final Context context) {
		super(context);
	}

	public final void loadHtml(final String html) {
		// A null base URL makes the page's origin about:blank.
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
