/* An inline native ad bound into the SantaAdView's own children, and a tap on it. */
package kr.evmeza.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import kr.evmeza.santa.ads.view.SantaAdView;
import kr.evmeza.santa.example.ExampleActivity;
import kr.evmeza.santa.example.R;

/**
 * Loads a native ad into the SantaAdView declared as native_ad in the example layout, using the
 * example activity's binder. It checks the requested assets, the views the binder fills and that
 * one impression is tracked. A tap on the SantaAdView itself must open the click URL and be
 * tracked once.
 */
@RunWith(RobolectricTestRunner.class)
public class InlineNativeAdTest extends HostSupport {

    @Test
    public void nativeAdFillsTheBoundViewsAndATapOpensTheClickUrl() throws Exception {
        installBrowser();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View layout = LayoutInflater.from(activity).inflate(R.layout.example_activity, null);
        SantaAdView adView = layout.findViewById(R.id.native_ad);
        Recorder recorder = new Recorder();
        adView.setOnAdListener(recorder);
        // The request's base_assets follow the views that this binder maps, in the order asserted
        // below.
        adView.setNativeViewBinder(ExampleActivity.nativeBinder());
        adView.loadAd();
        assertTrue(await(() -> recorder.calls.contains("onShow")));
        settle();

        assertEquals("[\"NATIVE\"]", adRequest(0).get("ad_format").toString());
        assertEquals("[\"title\",\"desc\",\"ctatext\",\"main\",\"icon\",\"rating\"]",
                adRequest(0).get("base_assets").toString());
        assertEquals("Santa native title", ((TextView) adView.findViewById(R.id.native_title)).getText().toString());
        assertEquals("Santa native text", ((TextView) adView.findViewById(R.id.native_text)).getText().toString());
        assertEquals("Install", ((TextView) adView.findViewById(R.id.native_cta)).getText().toString());
        assertEquals(4.5f, ((RatingBar) adView.findViewById(R.id.native_rating)).getRating(), 0.01f);
        // The ad-info view must be visible and must hold a drawable.
        ImageView adInfo = adView.findViewById(R.id.native_ad_info);
        assertNotNull(adInfo.getDrawable());
        assertEquals(View.VISIBLE, adInfo.getVisibility());
        // The icon and main images load asynchronously through Glide, so the test only checks that
        // Glide has attached a custom view target to each view through its tag.
        for (int id : new int[]{R.id.native_icon, R.id.native_main}) {
            assertNotNull(adView.findViewById(id).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        }
        assertEquals(1, hits("/track/imp"));

        // The click goes to the whole SantaAdView rather than to one of its child views.
        adView.performClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The landing URL names the unit and the format of the ad.
        assertEquals(server.url("/landing?unit=example-native&format=NATIVE"), opened.getDataString());
        assertTrue(await(() -> hits("/track/click") == 1));
        assertEquals(Arrays.asList("onLoad", "onShow", "onClick"), recorder.calls);
    }
}
