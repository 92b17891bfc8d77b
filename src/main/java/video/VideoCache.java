/*
 * Holds the callback through which VideoCacheDownloader hands back a cached VAST video.
 */
package video;

import androidx.annotation.Nullable;

import vast.VastVideoConfig;

public final class VideoCache {
    private VideoCache() {
    }

    public interface VideoLoadCallback {
        /** Called on the main thread; null when the VAST or its media file could not be loaded. */
        void onVideoLoaded(@Nullable VastVideoConfig config);
    }
}
