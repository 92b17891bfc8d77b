/*
 * What every test shares: the ad server stand-in started on this machine for each test, the
 * main looper run until a condition holds (Retrofit and the video download answer from other
 * threads), SantaAdViews built from XML attributes, a browser that click-throughs can open, and a
 * listener that records its calls.
 */
package kr.evmeza.santa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServerStub;
import kr.evmeza.santa.ads.MotiviActivity;
import kr.evmeza.santa.ads.OnAdListener;
import kr.evmeza.santa.ads.OnAdMediationListener;
import kr.evmeza.santa.ads.R;
import kr.evmeza.santa.ads.view.SantaAdView;

public abstract class HostSupport {
    protected AdServerStub server;
    protected Application context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new AdServerStub();
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Gives the outstanding requests time to arrive, for checks that nothing more came. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A SantaAdView inflated from these XML attributes (format may be null). */
    protected static SantaAdView adView(Context context, String unitId, String format) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.unit_id, unitId);
        if (format != null) attrs.addAttribute(R.attr.ad_format, format);
        AttributeSet set = attrs.build();
        return new SantaAdView(context, set);
    }

    /** Requests to the stand-in whose path starts with the prefix. */
    protected long hits(String prefix) {
        return server.paths().stream().filter(p -> p.startsWith(prefix)).count();
    }

    protected JsonObject adRequest(int index) {
        return JsonParser.parseString(server.adRequestBodies.get(index)).getAsJsonObject();
    }

    /** The first view of this type in the tree under view, depth first, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses Back on the ad activity; true when that closed it. */
    protected static boolean backCloses(ActivityController<MotiviActivity> activity) {
        activity.get().onBackPressed();
        return activity.get().isFinishing();
    }

    /** Installs a browser for http links, so that click-throughs can be opened. */
    protected void installBrowser() {
        ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Records the listener calls in order, such as "onLoad", "onNoAd:NO_FILL". */
    public static class Recorder implements OnAdListener {
        public final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onLoad() {
            calls.add("onLoad");
        }

        @Override
        public void onNoAd(NoAdCode code) {
            calls.add("onNoAd:" + code);
        }

        @Override
        public void onShow() {
            calls.add("onShow");
        }

        @Override
        public void onClick() {
            calls.add("onClick");
        }
    }

    /** A Recorder that also takes mediations: "onMediation:adfit". */
    public static class MediationRecorder extends Recorder implements OnAdMediationListener {
        @Override
        public void onMediation(MediationType type) {
            calls.add("onMediation:" + type);
        }
    }
}
