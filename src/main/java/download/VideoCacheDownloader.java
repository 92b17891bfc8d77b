/*
 * Turns a VAST XML document into a VastVideoConfig whose media file sits in CacheService's disk
 * cache. download parses the XML and fetches the first progressive or mp4 media file of the
 * linear creative on a background thread, reusing a file already cached for the same URL, and
 * calls back on the main thread with the config, or with null when the XML has no usable linear
 * media file, the download fails or the cache is not initialized.
 */
package download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.tracking.TrackingTime;
import app.tracking.Message;
import kr.evmeza.santa.cache.CacheService;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.api.NetworkUtils;
import kr.evmeza.santa.network.core.APIAdapter;
import kr.evmeza.santa.network.data.res.AdResData;
import okhttp3.Request;
import okhttp3.Response;
import vast.VastVideoConfig;
import video.VideoCache;

public final class VideoCacheDownloader {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static VideoCacheDownloader instance;

    /**
     * Bound to the main looper, so the callback runs on the UI thread whichever thread called
     * download.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VideoCacheDownloader() {
    }

    public static synchronized VideoCacheDownloader getInstance(Context context) {
        if (instance == null) instance = new VideoCacheDownloader();
        return instance;
    }

    /**
     * The user agent is read on the calling thread before the worker starts. adData may be null
     * and only supplies the request id for the log. The callback is called once on the main
     * thread: with null when load returns null or throws, for example on malformed XML or an I/O
     * error.
     */
    public void download(final String vast, final VideoCache.VideoLoadCallback callback, final AdResData adData, final Context context) {
        final String userAgent = NetworkUtils.getUserAgent(context);
        final String requestId = adData != null ? adData.getRequestId() : null;
        // Each call starts its own new thread.
        new Thread(() -> {
            VastVideoConfig config = null;
            try {
                config = load(vast, userAgent);
            } catch (Exception e) {
                MLog.e("VAST load failed for request " + requestId + ": " + e);
            }
            final VastVideoConfig result = config;
            mainHandler.post(() -> callback.onVideoLoaded(result));
        }, "VideoCacheDownloader").start();
    }

    private VastVideoConfig load(String vast, String userAgent) throws Exception {
        File cacheDir = CacheService.getDiskCacheDirectory();
        if (vast == null || cacheDir == null) return null;

        // Trimming matters: whitespace before an XML declaration makes the parser reject the
        // document.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(vast.trim())));
        // Only the first Linear element in document order is used; its descendants supply media,
        // duration, skip, tracking and clicks, while Impression is searched in the whole document.
        Element linear = (Element) document.getElementsByTagName("Linear").item(0);
        if (linear == null) return null;

        String mediaUrl = null;
        NodeList mediaFiles = linear.getElementsByTagName("MediaFile");
        // The loop stops at the first MediaFile that has type video/mp4 or progressive delivery
        // and non-empty text. For example, with a streaming video/webm entry followed by a
        // video/mp4 one, the second is taken; a matching but empty entry is passed over.
        for (int i = 0; i < mediaFiles.getLength() && mediaUrl == null; i++) {
            Element mediaFile = (Element) mediaFiles.item(i);
            if ("video/mp4".equalsIgnoreCase(mediaFile.getAttribute("type"))
                    || "progressive".equalsIgnoreCase(mediaFile.getAttribute("delivery"))) {
                String url = text(mediaFile);
                if (!url.isEmpty()) mediaUrl = url;
            }
        }
        if (mediaUrl == null) return null;

        VastVideoConfig config = new VastVideoConfig();
        NodeList impressions = document.getElementsByTagName("Impression");
        for (int i = 0; i < impressions.getLength(); i++) {
            String url = text(impressions.item(i));
            if (!url.isEmpty()) config.impressionTrackers.add(new Message(url));
        }
        NodeList durations = linear.getElementsByTagName("Duration");
        if (durations.getLength() > 0) {
            // When parseTime gives null, config.duration keeps its default.
            Integer duration = TrackingTime.parseTime(text(durations.item(0)));
            if (duration != null) config.duration = duration;
        }
        String skipOffset = linear.getAttribute("skipoffset").trim();
        // Skip is enabled only when the trimmed skipoffset passes isTimeFormat; otherwise
        // skipEnabled and skipTimer keep their defaults.
        if (TrackingTime.isTimeFormat(skipOffset)) {
            config.skipEnabled = true;
            config.skipTimer = TrackingTime.parseTime(skipOffset);
        }
        NodeList trackings = linear.getElementsByTagName("Tracking");
        for (int i = 0; i < trackings.getLength(); i++) {
            Element tracking = (Element) trackings.item(i);
            String url = text(tracking);
            // The event attribute is passed on as it stands, even when absent.
            if (!url.isEmpty()) config.addEventTracker(tracking.getAttribute("event"), url);
        }
        NodeList clickThroughs = linear.getElementsByTagName("ClickThrough");
        // Only the first ClickThrough is used, and its text may be empty.
        if (clickThroughs.getLength() > 0) config.clickThroughUrl = text(clickThroughs.item(0));
        NodeList clickTrackings = linear.getElementsByTagName("ClickTracking");
        for (int i = 0; i < clickTrackings.getLength(); i++) {
            String url = text(clickTrackings.item(i));
            if (!url.isEmpty()) config.clickTrackers.add(new Message(url));
        }

        // The same URL always maps to the same file name, so different ads that use one media URL
        // share a single cached file.
        File file = new File(cacheDir, sha1(mediaUrl) + ".mp4");
        // A non-empty existing file counts as cached and skips the network, while a missing file
        // has length 0 and is fetched; a failed fetch makes the whole result null.
        if (!(file.length() > 0 || fetch(mediaUrl, userAgent, file))) return null;
        config.videoPath = file.getAbsolutePath();
        return config;
    }

    /** Writes the body to a temporary file first, so a broken download never looks cached. */
    private boolean fetch(String url, String userAgent, File file) throws Exception {
        Request request = new Request.Builder().url(url).header("User-Agent", userAgent).build();
        // try-with-resources closes the response on every path, including the early return.
        try (Response response = APIAdapter.getClient().newCall(request).execute()) {
            // isSuccessful covers only codes 200 to 299.
            if (!response.isSuccessful() || response.body() == null) {
                MLog.e("Video download failed: " + response.code() + " " + url);
                return false;
            }
            File part = new File(file.getPath() + ".part");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                // Copies in 16 KiB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            // If the rename fails, the method returns false and load returns null.
            return part.renameTo(file);
        }
    }

    private static String text(Node node) {
        // getTextContent joins all descendant text, and trim drops the whitespace and newlines
        // that often surround URLs in VAST.
        return node.getTextContent().trim();
    }

    private static String sha1(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        // The signum 1 makes the digest read as a positive number, and %040x pads leading zeros,
        // so a digest whose first byte is zero still gives a 40-character name.
        return String.format("%040x", new BigInteger(1, digest));
    }
}
