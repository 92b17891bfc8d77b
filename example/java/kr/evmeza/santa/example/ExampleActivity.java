/*
 * The library's example: the host app's part and no more. Its layout holds an inline HTML ad and
 * an inline native ad (SantaAdView with app:unit_id and app:ad_format); it binds the native views,
 * loads both, and loads an interstitial that it shows once loaded. Every listener callback is
 * printed. ExampleRun starts it under Robolectric against the ad server stand-in.
 */
package kr.evmeza.santa.example;

import android.app.Activity;
import android.os.Bundle;

import kr.evmeza.santa.AdFormat;
import kr.evmeza.santa.NoAdCode;
import kr.evmeza.santa.ads.OnAdListener;
import kr.evmeza.santa.ads.SantaInterstitialAd;
import kr.evmeza.santa.ads.view.NativeViewBinder;
import kr.evmeza.santa.ads.view.SantaAdView;

public class ExampleActivity extends Activity {
    public SantaAdView htmlAd;
    public SantaAdView nativeAd;
    public SantaInterstitialAd interstitial;

    /** The binder for the native views of R.layout.example_native_ad. */
    public static NativeViewBinder nativeBinder() {
        return new NativeViewBinder.Builder(R.layout.example_native_ad)
                .titleTextViewId(R.id.native_title)
                .textTextViewId(R.id.native_text)
                .callToActionButtonId(R.id.native_cta)
                .iconImageId(R.id.native_icon)
                .mainImageId(R.id.native_main)
                .ratingBarId(R.id.native_rating)
                .adInfoImageId(R.id.native_ad_info)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_activity);

        htmlAd = findViewById(R.id.html_ad);
        htmlAd.setOnAdListener(new PrintingListener("inline html"));
        htmlAd.loadAd();

        nativeAd = findViewById(R.id.native_ad);
        nativeAd.setNativeViewBinder(nativeBinder());
        nativeAd.setOnAdListener(new PrintingListener("inline native"));
        nativeAd.loadAd();

        interstitial = new SantaInterstitialAd(this, "example-interstitial");
        interstitial.setAdFormats(AdFormat.HTML);
        interstitial.setCloseTimer(5);
        interstitial.setOnAdListener(new PrintingListener("interstitial") {
            @Override
            public void onLoad() {
                super.onLoad();
                System.out.println("[interstitial] show() -> " + interstitial.show());
            }
        });
        interstitial.loadAd();
    }

    @Override
    protected void onDestroy() {
        htmlAd.onDestroy();
        nativeAd.onDestroy();
        interstitial.onDestroy();
        super.onDestroy();
    }

    static class PrintingListener implements OnAdListener {
        private final String name;

        PrintingListener(String name) {
            this.name = name;
        }

        @Override
        public void onLoad() {
            System.out.println("[" + name + "] onLoad");
        }

        @Override
        public void onNoAd(NoAdCode code) {
            System.out.println("[" + name + "] onNoAd " + code + " (" + code.getErrorCode() + ")");
        }

        @Override
        public void onShow() {
            System.out.println("[" + name + "] onShow");
        }

        @Override
        public void onClick() {
            System.out.println("[" + name + "] onClick");
        }
    }
}
