/*
 * The disk cache that downloaded ad videos go into: a folder under the app's cache directory,
 * opened once per process.
 */
package kr.evmeza.santa.cache;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;

public final class CacheService {
    public static final String CACHE_DIRECTORY_NAME = "santa-video-cache";

    @Nullable
    private static volatile File diskCacheDirectory;

    private CacheService() {
    }

    /**
     * Creates the cache folder if needed; false when there is no cache directory or it can't be
     * written.
     */
    public static synchronized boolean initializeDiskCache(Context context) {
        if (diskCacheDirectory != null && diskCacheDirectory.isDirectory()) {
            return true;
        }
        if (context == null || context.getCacheDir() == null) {
            return false;
        }
        File directory = new File(context.getCacheDir(), CACHE_DIRECTORY_NAME);
        if ((directory.isDirectory() || directory.mkdirs()) && directory.canWrite()) {
            diskCacheDirectory = directory;
            return true;
        }
        return false;
    }

    /**
     * The cache folder, or null until initializeDiskCache has succeeded.
     */
    @Nullable
    public static File getDiskCacheDirectory() {
        return diskCacheDirectory;
    }
}
