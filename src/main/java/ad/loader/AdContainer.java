/*
 * Places one of three child views (HTML web view, native layout, video view) inside the host
 * SantaAdView according to the ad's format, then shows and renders it. showAd stores the response,
 * sets renderPending and prepares the view for that format; video content is first fetched into
 * the disk cache, and showing waits for that callback. showFormat switches child visibility and
 * calls renderAd only while the host is visible. renderAd loads or plays the content, sends
 * impression trackers once per AdResData and clears renderPending. Native clicks go to the click
 * interceptor or to a ClickTracker, and web view events come back through the AdEventListener
 * methods.
 */
package ad.loader;

import ad.view.AdEventListener;
import ad.view.AdWebView;
import ad.view.ExoVideoView;
import ad.view.NativeAdViewHolder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import download.VideoCacheDownloader;

import kr.evmeza.santa.AdFormat;
import kr.evmeza.santa.NoAdCode;
import kr.evmeza.santa.ads.OnAdListener;
import kr.evmeza.santa.ads.OnClickInterceptor;
import kr.evmeza.santa.ads.view.NativeViewBinder;
import kr.evmeza.santa.ads.view.SantaAdView;
import kr.evmeza.santa.cache.CacheService;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.network.data.res.AdResNative;
import kr.evmeza.santa.utils.Dips;
import kr.evmeza.santa.utils.MotivInterface;

import request.TrackingRequester;

public final class AdContainer implements AdEventListener {
    
    public Context context;
    public SantaAdView adView;
    public AdWebView htmlView;
    public ExoVideoView videoView;
    public NativeViewBinder nativeViewBinder;
    public AdResData adData;
    public OnAdListener adListener;
    public OnClickInterceptor clickInterceptor;
    public AdFormat format;
    /**
     * Set by showAd and cleared only at the end of renderAd for a known format, so it stays true
     * while the host is hidden or a video download is still running.
     */
    public boolean renderPending;

    public AdContainer(Context context, SantaAdView parent) {
        this.context = context;
        this.adView = parent;
    }

    /**
     * Acts only for native ads. If the interceptor claims the click URL, only the click trackers
     * are sent and onClick is not reported; otherwise ClickTracker handles both the URL and the
     * trackers, and the listener gets onClick.
     */
    private void onAdViewClick(View view) {
        if (adData != null && adData.isNativeAd()) {
                
                if (clickInterceptor != null && clickInterceptor.onClickInterceptor(adData.getNativeAd().getClickUrl())) {
                    if (adData.isClickTrackers()) {
                        TrackingRequester.sendTrackingList(context, adData.getClickTrackers());
                    }
                } else {
                    ClickTracker clickTracker = new ClickTracker();
                    clickTracker.url = adData.getNativeAd().getClickUrl();
                    clickTracker.trackers = adData.getClickTrackers();
                    clickTracker.handleClick(context);
                    
                    if (adListener != null) {
                        adListener.onClick();
                    }
                }
            
        }
    }

    /**
     * Preconditions: data must be non-null, and for NATIVE ads nativeViewBinder must already be
     * set; each missing value throws NullPointerException before anything is shown.
     */
    public final void showAd(AdResData data) {
        if (data == null) {
            throw new NullPointerException("adResData is Null");
        }

        adData = data;
        renderPending = true;

        if (adData.getAdFormat() == AdFormat.HTML) {
            // The web view is created and added once; later calls reuse it and only update its
            // size and data.
            if (htmlView == null) {

                htmlView = new AdWebView(context, adData);
                htmlView.setEventListener(this);

                ViewGroup.LayoutParams lp = createLayoutParams(adData.getWidth(), adData.getHeight());
                adView.addView(htmlView, lp);
            } else {
                FrameLayout.LayoutParams lp = createLayoutParams(adData.getWidth(), adData.getHeight());
                // This cast relies on the view having been added with the FrameLayout params that
                // createLayoutParams returns.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) htmlView.getLayoutParams();

                // Only the new size is copied onto the existing params object, which
                // setLayoutParams then applies.
                params.width = lp.width;
                params.height = lp.height;
                htmlView.setLayoutParams(params);

                htmlView.setAdData(adData);
            }
            showFormat(AdFormat.HTML);

        } else if (adData.getAdFormat() == AdFormat.NATIVE) {

            final AdResNative nativeData = adData.getNativeAd();
            if (nativeData == null) {
                throw new NullPointerException("NativeData is Null");
            }
            if (nativeViewBinder == null) {
                throw new NullPointerException("NativeViewBinder is Null");
            }

            // Building the holder binds the native data into the host's own child views; the
            // reference is kept only so the video callback below can attach the config.
            final NativeAdViewHolder adViewHolder = new NativeAdViewHolder(adView, nativeViewBinder, adData);
            // Registered on the whole host, so a tap anywhere on it counts as a native click; each
            // showAd call replaces the earlier listener.
            adView.setOnClickListener(this::onAdViewClick);

            if (adData.getNativeAd().hasVideoAsset()) {

                // The disk cache must be ready before any download. On failure, onNoAd and
                // emit(false) happen only when a listener is set, and showAd returns either way
                // without showing anything.
                if(!CacheService.initializeDiskCache(context)){
                    MLog.e(NoAdCode.VIDEO_CACHE_ERROR.getErrorMessage());
                    if(adListener != null){
                        adListener.onNoAd(NoAdCode.VIDEO_CACHE_ERROR);
                        adView.emit(false);
                    }
                    return;
                }

                // Asynchronous. A null config reports a download error. Otherwise the config is
                // attached, the main image is hidden and the native format is shown from inside
                // the callback.
                VideoCacheDownloader.getInstance(context).download(nativeData.getVideo(), vastConfig -> {
                    if(vastConfig == null){
                        if(adListener != null){
                            adListener.onNoAd(NoAdCode.VIDEO_DOWNLOAD_ERROR);
                            adView.emit(false);
                        }
                    }else {
                        nativeData.setVastVideoConfig(vastConfig);

                        adViewHolder.setVastConfig(nativeData.getVastVideoConfig());
                        adViewHolder.hideMainImage();
                        showFormat(AdFormat.NATIVE);
                    }
                }, adData, context);

                // Returning here keeps showFormat from running before the video is ready.
                return;
            }
            showFormat(AdFormat.NATIVE);

        } else if (adData.getAdFormat() == AdFormat.VIDEO) {

            // Created and added once; unlike the HTML branch, a reused video view keeps the size
            // it was first given.
            if (videoView == null) {
                videoView = new ExoVideoView(context);

                ViewGroup.LayoutParams lp = createLayoutParams(adData.getWidth(), adData.getHeight());
                adView.addView(videoView, lp);
            }

            if(!CacheService.initializeDiskCache(context)){
                MLog.e(NoAdCode.VIDEO_CACHE_ERROR.getErrorMessage());
                if(adListener != null){
                    adListener.onNoAd(NoAdCode.VIDEO_CACHE_ERROR);
                    adView.emit(false);
                }
                return;
            }

            // The download is driven by adData.getAdm(), and the video format is shown only after
            // a config comes back.
            VideoCacheDownloader.getInstance(context).download(adData.getAdm(), vastConfig -> {
                if(vastConfig == null){
                    MLog.e("ERROR");
                    if(adListener != null){
                        adListener.onNoAd(NoAdCode.VIDEO_DOWNLOAD_ERROR);
                        adView.emit(false);
                    }
                }else {
                    videoView.loadVideo(vastConfig, -1, -1);
                    showFormat(AdFormat.VIDEO);
                }
            }, adData, context);
        }
    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onClickHandled() {
        if (adListener != null) {
            adListener.onClick();
        }
    }

    @Override
    public boolean onClickInterceptor(String url) {
        if (clickInterceptor != null) {
            return clickInterceptor.onClickInterceptor(url);
        }
        return false;
    }

    /**
     * The visibility pass runs only when the format changes. HTML and VIDEO show only their own
     * view, and NATIVE shows every child except those two. For example, children [title, htmlView]
     * switched to NATIVE hide htmlView and show title. The render attempt below runs on every
     * call, whether or not the format changed.
     */
    public final void showFormat(AdFormat format) {
        if (this.format != format) {

            for (int i = 0; i < adView.getChildCount(); i++) {
                View child = adView.getChildAt(i);
                if (format == AdFormat.HTML) {
                    if (htmlView != null && child == htmlView) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                } else if (format == AdFormat.VIDEO) {
                    if (videoView != null && child == videoView) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                } else if (format == AdFormat.NATIVE) {
                    if (htmlView != null && child == htmlView || videoView != null && child == videoView) {
                        child.setVisibility(View.GONE);
                    } else {
                        child.setVisibility(View.VISIBLE);
                    }
                }
            }
            this.format = format;
        }

        // While the host is not VISIBLE nothing renders and renderPending stays true.
        if (adView.getVisibility() == View.VISIBLE) {
            renderAd();
        }
    }

    @MotivInterface
    public final void renderAd() {
        if (adData == null) {
            return;
        }

        if (adData.getAdFormat() == AdFormat.HTML) {
            htmlView.loadHtml(adData.getAdm());
            adView.invalidate();
            trackImpression();

        } else if (adData.getAdFormat() == AdFormat.NATIVE) {
            trackImpression();

        } else if (adData.getAdFormat() == AdFormat.VIDEO) {
            if (videoView != null) {
                videoView.prepareVideo();
                videoView.playVideo();
                trackImpression();
            }
        } else {
            return;
        }
        renderPending = false;
    }

    /**
     * Both sizes must be positive to be converted from dips to pixels. For example, 320 by 0 falls
     * back to WRAP_CONTENT in both directions. Either way the child is centered.
     */
    public final FrameLayout.LayoutParams createLayoutParams(int width, int height) {
        if (width > 0 && height > 0) {
            final int destWidth = Dips.dipsToIntPixels(width, context);
            final int destHeight = Dips.dipsToIntPixels(height, context);
            return new FrameLayout.LayoutParams(destWidth, destHeight, Gravity.CENTER);
        } else {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
    }

    /**
     * Trackers are sent at most once per AdResData because the flag is set before sending, but
     * onShow fires on every call, including repeated renders.
     */
    public final void trackImpression() {
        if (context != null && adData != null) {
            // Skipped when there are no impression trackers or they were already requested for
            // this response.
            if (adData.isImpTrackers() && !adData.isImpressionRequested()) {
                adData.setImpressionRequested(true);
                TrackingRequester.sendTrackingList(context, adData.getImpTrackers());

                MLog.e("노출되었습니다. imp trackers size : " + adData.getImpTrackers().size());
            }
        }

        if (adListener != null) {
            adListener.onShow();
        }
    }
}
