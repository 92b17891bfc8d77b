/*
 * Shows an HTML interstitial: an AdWebView fills the controller view, an optional ad-info icon
 * sits at the bottom end, and a close button appears after the ad's timer. Web view events turn
 * into broadcasts: a loaded page sends show and a handled click sends click. onDismiss destroys
 * the web view, stops the timer and sends dismiss.
 */
package app.activity;

import ad.view.AdEventListener;
import ad.view.AdWebView;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.utils.Dips;
import kr.evmeza.santa.utils.IntentUtils;

import widget.AdIcon;

public final class HtmlAdActivityController extends AdActivityController {

    public AdWebView htmlView;

    public HtmlAdActivityController(final Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // Must run first, because it fills adData and controllerView, which everything below uses.
        super.onCreate(bundle);
        // Without ad data the base has already finished the activity.
        if (adData == null) return;
        htmlView = new AdWebView(activity, adData);
        htmlView.setEventListener(htmlListener);
        // Loading starts before the view is attached; the show broadcast waits for onPageLoaded.
        htmlView.loadHtml(adData.getAdm());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        controllerView.addView(htmlView, lp);

        // The icon appears only when an info URL exists. Without an image URL the built-in privacy
        // icon is used; otherwise Glide loads the image, and an IllegalArgumentException is logged
        // and leaves the icon without an image.
        if (!TextUtils.isEmpty(adData.getAdInfoUrl())) {
            final ImageView iconView = new ImageView(controllerView.getContext());

            if(TextUtils.isEmpty(adData.getAdInfoImgUrl())) {
                iconView.setImageDrawable(AdIcon.PRIVACY_INFORMATION_ICON.getDrawable(activity));
            }else{
                try {
                    Glide.with(controllerView.getContext()).load(adData.getAdInfoImgUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(iconView);
                } catch (IllegalArgumentException e) {
                    MLog.e("HtmlActivityController onCreate : " + e.toString());
                }
            }

            // Copied into a final local so the anonymous listener can use it.
            final String url = adData.getAdInfoUrl();
            iconView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    IntentUtils.clickLink(activity, url);
                }
            });

            // The icon is a 20-dip square, with end and bottom margins a quarter of its size; a 40
            // px icon gets 10 px margins.
            final int iconSize = Dips.dipsToIntPixels(20f, activity);
            final RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
            iconLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iconLayout.setMargins(0, 0, iconSize/4, iconSize/4);
            controllerView.addView(iconView, iconLayout);
        }
        // Added after the web view and icon, so the close button is drawn above them.
        showCloseButton(adData.getInstlTimer());

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content view is set only after all children are added.
        activity.setContentView(controllerView, lp2);
    }

    @Override
    public void onDismiss() {
        if (htmlView != null) {
            htmlView.destroy();
        }
        if (controllerView.timerRunnable != null) {
            controllerView.timerRunnable.stop();
        }
        broadcastEvent("kr.evmeza.snata.interstitial.dismiss");
    }

    /**
     * Built when the object is constructed, so it is ready when onCreate registers it. Clicks are
     * never intercepted here.
     */
    public final AdEventListener htmlListener = new AdEventListener() {

        @Override
        public void onPageLoaded() {
            broadcastEvent("kr.evmeza.snata.interstitial.show");
        }

        @Override
        public void onClickHandled() {
            broadcastEvent("kr.evmeza.snata.interstitial.click");
        }

        @Override
        public boolean onClickInterceptor(String url) {
            return false;
        }
    };
}
