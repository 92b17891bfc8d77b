/*
 * Starts the example under Robolectric, the host here, against the ad server stand-in, and prints
 * each listener callback, what the ad views then hold, the MotiviActivity that the interstitial
 * started, and the requests the stand-in recorded. Run: mvn test -Dtest=ExampleRun
 */
package kr.evmeza.santa.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServerStub;
import kr.evmeza.santa.ads.MotiviActivity;

/**
 * Runs under RobolectricTestRunner, so the activities, web views and main Looper used below are
 * simulated inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The server is started before the activity because onCreate issues all three ad loads;
        // the finally block stops it even when a step throws.
        AdServerStub server = new AdServerStub();
        server.start();
        try {
            // setup() drives create, start and resume, so ExampleActivity.onCreate runs and its
            // three loadAd calls are made here.
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            ExampleActivity activity = controller.get();
            // The interstitial calls show() only from its onLoad, so a started activity can appear
            // only after that load completes; getNextStartedActivity consumes the intent that peek
            // saw. If ten seconds pass with none, started is null and the whole MotiviActivity
            // part is skipped.
            Intent started = await(() -> shadowOf(activity).peekNextStartedActivity() != null)
                    ? shadowOf(activity).getNextStartedActivity() : null;
            // The count covers every recorded path, so this waits for any two paths under
            // /track/imp before the inline views are read.
            await(() -> server.paths().stream().filter(p -> p.startsWith("/track/imp")).count() >= 2);

            System.out.println("inline html web view holds: " + html(activity.htmlAd));
            System.out.println("inline native title: " + ((TextView) activity.findViewById(R.id.native_title)).getText()
                    + ", text: " + ((TextView) activity.findViewById(R.id.native_text)).getText()
                    + ", cta: " + ((TextView) activity.findViewById(R.id.native_cta)).getText());

            if (started != null) {
                System.out.println("started: " + started.getComponent().getClassName());
                // The captured intent is passed on so MotiviActivity receives the extras the
                // interstitial put into it.
                ActivityController<MotiviActivity> motivi = Robolectric.buildActivity(MotiviActivity.class, started).setup();
                ViewGroup content = motivi.get().findViewById(android.R.id.content);
                System.out.println("MotiviActivity shows: " + html(content));
                // Robolectric renders no page, so the page-finished call a device's WebView makes
                // is made here.
                WebView page = webView(content);
                shadowOf(page).getWebViewClient().onPageFinished(page, null);
                // The count is cumulative, so this waits for one impression path beyond the two
                // already awaited.
                await(() -> server.paths().stream().filter(p -> p.startsWith("/track/imp")).count() >= 3);
                // Back is pressed before and after the clock is advanced, showing whether the
                // delay set by setCloseTimer(5) in ExampleActivity holds Back off.
                System.out.println("Back closes it before the close timer: " + backCloses(motivi));
                // idleFor moves Robolectric's simulated clock and runs the tasks due in that span;
                // no real six seconds pass.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
                System.out.println("Back closes it after the close timer: " + backCloses(motivi));
                motivi.pause().stop().destroy();
                // Runs whatever MotiviActivity's teardown posted before the host activity is
                // destroyed.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // This reaches ExampleActivity.onDestroy, which calls onDestroy on both ad views and
            // the interstitial.
            controller.pause().stop().destroy();

            System.out.println("requests the stand-in recorded:");
            for (String path : server.paths()) {
                System.out.println("  " + path);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * isFinishing turns true only if onBackPressed called finish().
     */
    private static boolean backCloses(ActivityController<MotiviActivity> motivi) {
        motivi.get().onBackPressed();
        return motivi.get().isFinishing();
    }

    /** The HTML handed to the first web view under this view, or null. */
    private static String html(View view) {
        WebView webView = webView(view);
        // getLastLoadDataWithBaseURL records the data given to loadDataWithBaseURL, which is how
        // BaseAdWebView.loadHtml fills a view.
        return webView == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Depth-first and in child order: the view itself is checked first, then each child subtree,
     * and null comes back when no WebView is found anywhere.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView webView = webView(((ViewGroup) view).getChildAt(i));
                if (webView != null) return webView;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 passes of 50 ms, about ten seconds of wall time; each pass runs pending
        // main-looper tasks so that work posted from background threads gets delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition that became true during the last pass
        // still counts.
        return condition.getAsBoolean();
    }
}
