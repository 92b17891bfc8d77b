/*
 * Shows a native interstitial. A layout id is taken from the NativeViewBinder passed in the Intent
 * as "nbinder", the layout is inflated, bound through NativeAdViewHolder and centered in the
 * controller view. A tap on the controller view sends the click through a ClickTracker and
 * broadcasts click. Show is broadcast right after the content view is set, and onDismiss stops the
 * timer and broadcasts dismiss.
 */
package app.activity;

import ad.loader.ClickTracker;
import ad.view.NativeAdViewHolder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import kr.evmeza.santa.ads.view.NativeViewBinder;

public final class NativeAdActivityController extends AdActivityController {

    
    public NativeAdActivityController(final Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        NativeViewBinder nativeViewBinder = (NativeViewBinder) activity.getIntent().getSerializableExtra("nbinder");

        // A layout id of zero or less finishes the activity before anything is inflated.
        if (nativeViewBinder.getLayoutId() <= 0) {
            activity.finish();
            return;
        }

        View adView = View.inflate(activity, nativeViewBinder.getLayoutId(), null);

        // The holder is not kept; constructing it binds the ad data into the inflated view.
        new NativeAdViewHolder(adView, nativeViewBinder, adData);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        controllerView.addView(adView, lp);

        showCloseButton(adData.getInstlTimer());
        controllerView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Unlike the in-page container, no click interceptor is consulted; every native
                // click opens through the tracker.
                if (adData != null && adData.isNativeAd()) {
                    ClickTracker clickTracker = new ClickTracker(adData.getNativeAd().getClickUrl());
                    clickTracker.trackers = adData.getClickTrackers();
                    clickTracker.handleClick(activity);
                    broadcastEvent("kr.evmeza.snata.interstitial.click");
                }
            }
        });

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.setContentView(controllerView, lp2);
        broadcastEvent("kr.evmeza.snata.interstitial.show");
    }

    @Override
    public void onDismiss() {
        if (controllerView.timerRunnable != null) {
            controllerView.timerRunnable.stop();
        }
        broadcastEvent("kr.evmeza.snata.interstitial.dismiss");
    }
}
