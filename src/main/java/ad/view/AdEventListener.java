/*
 * Callbacks from AdWebViewClient for page loaded, click handled and click interception.
 */
package ad.view;

public interface AdEventListener {
	void onPageLoaded();
	void onClickHandled();
	boolean onClickInterceptor(String url);
}
