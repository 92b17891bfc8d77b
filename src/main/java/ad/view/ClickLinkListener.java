/*
 * Click listener that opens its fixed URL through IntentUtils when the view is tapped.
 */
package ad.view;

import android.view.View;

import kr.evmeza.santa.utils.IntentUtils;

public final class ClickLinkListener implements View.OnClickListener {
	public final String url;

	public ClickLinkListener(String url) {
		this.url = url;
	}

	@Override
	public final void onClick(View v) {
		IntentUtils.clickLink(v.getContext(), url);
	}
}
