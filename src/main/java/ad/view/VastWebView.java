/*
 * WebView for a VAST resource. It is built through create so the resource can set it up, and has
 * JavaScript on, no scrollbars or zoom, a transparent background and a generated id. An inner
 * touch listener turns a down followed by an up into one call to the optional
 * VastWebViewClickListener.
 */
package ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.evmeza.santa.utils.Preconditions;
import kr.evmeza.santa.utils.Utils;
import vast.VastResource;

public final class VastWebView extends BaseAdWebView {
    @Nullable
    public VastWebViewClickListener clickListener;

    @SuppressLint("SetJavaScriptEnabled")
    public VastWebView(Context context) {
        super(context);
        configureWebView();
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setOnTouchListener(new VastWebViewTouchListener());
        setId((int) Utils.generateUniqueId());
    }

    @NonNull
    public static VastWebView create(@NonNull Context context, @NonNull VastResource vastResource) {
        // Both arguments must be non-null; initializeWebView then lets the resource set up the new
        // view.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(vastResource);
        VastWebView vastWebView = new VastWebView(context);

        vastResource.initializeWebView(vastWebView);
        return vastWebView;
    }

    public final void loadHtmlData(String html) {
        loadHtml(html);
    }

    public void setVastWebViewClickListener(@NonNull VastWebViewClickListener vastWebViewClickListener) {
        // Replaces any earlier listener. The touch listener reads this field at each tap, so it
        // may be set after creation.
        this.clickListener = vastWebViewClickListener;
    }

    public final void configureWebView() {
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        getSettings().setSupportZoom(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public final class VastWebViewTouchListener implements OnTouchListener {
        public boolean touched;

        @SuppressLint("ClickableViewAccessibility")
        public final boolean onTouch(View v, MotionEvent event) {
            // Every branch returns false, so the touch event still reaches the WebView's own
            // handling.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touched = true;
                    return false;
                case MotionEvent.ACTION_UP:
                    // An up only counts after a down. Moves in between don't clear the flag, so
                    // down, move, up still fires one onClick. The flag then resets, so a second up
                    // on its own fires nothing.
                    if (!this.touched) {
                        return false;
                    }
                    this.touched = false;
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                    return false;
                default:
                    return false;
            }
        }
    }

    public interface VastWebViewClickListener {
        void onClick();
    }
}
