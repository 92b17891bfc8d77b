/*
 * A FrameLayout that hosts one ad, splitting the work between a BannerAd and an AdContainer. The
 * BannerAd holds the request settings and loads the ad; the AdContainer renders the result and
 * dispatches listener and click callbacks. The constructor applies XML attributes through the same
 * public setters that code can call later, and each setter writes straight into fields of those
 * two objects. Settings must be made before loadAd or loadMediation to affect the request. After
 * onDestroy both helpers are null, so every later call silently does nothing.
 */
package kr.evmeza.santa.ads.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.loader.AdContainer;
import ad.loader.BannerAd;
import request.AdRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.evmeza.santa.AdFormat;
import kr.evmeza.santa.MediationType;
import kr.evmeza.santa.ads.OnAdListener;
import kr.evmeza.santa.ads.OnClickInterceptor;
import kr.evmeza.santa.ads.R;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.utils.MotivInterface;

public class SantaAdView extends FrameLayout {

    /**
     * Receives ad data, the listener, the click interceptor and the native binder; null after
     * onDestroy.
     */
    private AdContainer viewController;
    /**
     * Holds the request builder, ad unit id, location and enabled mediations, and performs the
     * load; null after onDestroy.
     */
    private BannerAd santaAdController;

    public SantaAdView(@NonNull Context context) {
        this(context, null);
    }

    public SantaAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Both helpers are created before the attributes are read, because every setter called
        // below does nothing while its helper is null.
        santaAdController = new BannerAd(context, this);
        viewController = new AdContainer(context, this);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SantaAdView);
        // An empty or missing unit_id attribute leaves the ad unit id unset, to be given later
        // through setAdUnitId.
        String adUid = ta.getString(R.styleable.SantaAdView_unit_id);
        if(!TextUtils.isEmpty(adUid)){
            setAdUnitId(adUid);
        }
        // Integer flags: any value above zero turns the option on, while zero or a missing
        // attribute leaves the request unchanged.
        if(ta.getInteger(R.styleable.SantaAdView_rewared, 0) > 0){
            setRewarded(true);
        }
        if(ta.getInteger(R.styleable.SantaAdView_test_mode, 0) > 0){
            setTestMode(true);
        }
        AdFormat[] formats = null;
        String formatString = ta.getString(R.styleable.SantaAdView_ad_format);
        if(!TextUtils.isEmpty(formatString)){
            // The ad_format attribute lists formats separated by '|', so a value like "a|b" gives
            // two tokens; the bar is escaped because split takes a regular expression.
            String[] formatStrs = formatString.split("\\|");
            ArrayList<AdFormat> formatList = new ArrayList<>();
            if(formatStrs.length > 0){
                for(int i = 0; i < formatStrs.length; i++){
                    AdFormat f = AdFormat.get(formatStrs[i]);
                    // Tokens that AdFormat.get maps to UNKNOWN are dropped rather than requested.
                    if(f != AdFormat.UNKNOWN)
                        formatList.add(f);
                }
            }
            if(!formatList.isEmpty()){
                formats = new AdFormat[formatList.size()];
                formats = formatList.toArray(formats);
                setAdFormats(formats);
            }
        }
        // When the attribute is absent or none of its tokens is recognised, the request falls back
        // to HTML and NATIVE, in that order.
        if(formats == null || formats != null && formats.length == 0){
            AdFormat[] fs = new AdFormat[2];
            fs[0] = AdFormat.HTML;
            fs[1] = AdFormat.NATIVE;
            setAdFormats(fs);
        }
        // Returns the TypedArray for reuse; it must not be read after this.
        ta.recycle();
    }

    @MotivInterface
    public void loadAd(){
        if(santaAdController != null){
            santaAdController.loadAd();
        }
    }

    @MotivInterface
    public void loadMediation(MediationType... types){
        if(santaAdController != null){
            // A non-empty list replaces any earlier mediation map with a new one holding just
            // these types; a null or empty list keeps the map set before.
            if(types!= null && types.length > 0){
                santaAdController.enabledMediations = new HashMap<>();
                for(MediationType t : types){
                    santaAdController.enabledMediations.put(t.toString(), true);
                }
            }
            santaAdController.loadAd();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        if(santaAdController != null){
            santaAdController.onVisibilityChanged(visibility);
        }
    }

    @MotivInterface
    public void onDestroy(){
        // The helpers are released and nulled, which turns every other method into a no-op, and
        // removeAllViews then clears whatever ad views were added.
        if(santaAdController != null){
            santaAdController.release();
            santaAdController = null;
        }
        if(viewController != null){
            if(viewController.adListener != null){
                viewController.adListener = null;
            }
            viewController = null;
        }
        removeAllViews();
    }

    @MotivInterface
    public void onPause(){

    }

    @MotivInterface
    public void onResume(){

    }


    @MotivInterface
    public void setOnAdListener(OnAdListener listener){
        // The same listener is handed to both the loader and the renderer.
        if(santaAdController != null){
            santaAdController.listener = listener;
        }
        if(viewController != null){
            viewController.adListener = listener;
        }
    }

    @MotivInterface
    public void setOnClickInterceptor(OnClickInterceptor interceptor) {
        if(viewController != null){
            viewController.clickInterceptor = interceptor;
        }
    }

    @MotivInterface
    public void setAdUnitId(String adUnitId){
        if(santaAdController != null){
            santaAdController.adUnitId = adUnitId;
        }
    }

    @MotivInterface
    public void setLocation(Location location){
        if(santaAdController != null){
            santaAdController.location = location;
        }
    }

    @MotivInterface
    public void addKeyword(String key, String value){
        if(santaAdController != null){
            AdRequestBuilder<?> request = santaAdController.request;
            // Keywords hold a list per key: repeated calls with one key append, duplicates
            // included, so addKeyword("k","a") twice stores [a, a] under k.
            List<String> values = request.keywordMap.get(key);
            if(values == null){
                values = new ArrayList<>();
            }
            values.add(value);
            // The put is needed when the list was just created, since only then is it not yet in
            // the map.
            request.keywordMap.put(key, values);
        }
    }

    @MotivInterface
    public void setTestMode(boolean enabled){
        if(santaAdController != null){
            AdRequestBuilder<?> request = santaAdController.request;
            // Passing false leaves the flag as it was, so test mode cannot be turned off through
            // this method; setCoppa and setRewarded behave the same way.
            if(enabled){
                request.adRequestData.setTest(1);
            }
        }
    }

    @MotivInterface
    public void setCoppa(boolean enabled){
        if(santaAdController != null){
            AdRequestBuilder<?> request = santaAdController.request;
            if(enabled){
                request.adRequestData.setCoppa(1);
            }
        }
    }

    @MotivInterface
    public void setRewarded(boolean enabled){
        if(santaAdController != null){
            AdRequestBuilder<?> request = santaAdController.request;
            if(enabled){
                request.adRequestData.setRewarded(1);
            }
        }
    }


    @MotivInterface
    public void setNativeViewBinder(NativeViewBinder binder){
        ArrayList<String> baseAssets;
        // Short-circuiting means getBaseAssets runs only for a non-null binder, and base assets
        // are sent only if at least one view id is positive.
        if(santaAdController != null && santaAdController.request != null && binder != null
                && (baseAssets = binder.getBaseAssets()).size() > 0){
            santaAdController.request.adRequestData.setBaseAssets(baseAssets);
        }
        // The binder reaches the renderer even when it added no assets, and a null binder replaces
        // any earlier one.
        if(viewController != null){
            viewController.nativeViewBinder = binder;
        }
    }

    @MotivInterface
    public void setRequiredAsset(NativeAsset... asset){
        if(santaAdController != null && santaAdController.request != null && asset != null
                && asset.length > 0){
            // Each asset becomes its lowercase key, e.g. TITLE and PRICE give [title, price]; null
            // or empty input leaves earlier required assets in place.
            ArrayList<String> assetList = new ArrayList<>();
            for(NativeAsset a : asset){
                assetList.add(a.toString());
            }
            santaAdController.request.adRequestData.setRequiredAssets(assetList);
        }
    }

    @MotivInterface
    public void setAdFormats(AdFormat... formats){
        if(santaAdController != null){
            santaAdController.requestFormats(formats);
        }
    }

    /**
     * Hands a loaded response to the renderer; ignored after onDestroy.
     */
    public void setAdData(AdResData data){
        if(viewController != null){
            viewController.showAd(data);
        }
    }



    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);

        if(viewController != null){
            // A render the container has marked as pending is carried out once the view becomes
            // visible; other visibility values only update the view.
            if (visibility == View.VISIBLE) {
                if (viewController.renderPending) {
                    viewController.renderAd();
                }
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    public void setMediaitonType(MediationType... types){
        if(santaAdController != null){
            if(types!=null && types.length > 0){
                // Same mediation map handling as loadMediation, but without starting a load.
                santaAdController.enabledMediations = new HashMap<>();
                for(MediationType t : types){
                    santaAdController.enabledMediations.put(t.toString(), true);
                }
            }
        }
    }


    public void emit(boolean success){
        // Reports the outcome of a mediation attempt to the loader through finishMediation.
        if(santaAdController != null) {
            santaAdController.finishMediation(success);
        }
    }


}
