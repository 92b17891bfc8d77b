/*
 * Stand-in for the ad server. The ad server is an ad service that this project does not rebuild;
 * this small server on 127.0.0.1 takes its place so that the library's code runs here. OkHttp's
 * MockWebServer does the HTTP work; start() points the library's ad server address setting
 * (the system property santa.ad.server) at it.
 *
 * POST /example/adsdk answers from the request body: the first entry of its ad_format list picks
 * an HTML, NATIVE or VAST ad, whose trackers, images and media file point back at this server. A
 * native ad carries a VAST video when the request's base_assets list "video". A unit id that
 * starts with "nofill" gets result_code 204 with a mediation list, one that starts with "empty" an
 * HTTP 204, and one that contains "broken" a media file no player can read. Every request is
 * recorded, so a run can show which trackers were hit.
 */
package adserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class AdServerStub extends Dispatcher {
    public static final String AD_PATH = "/example/adsdk";
    public static final String SERVER_PROPERTY = "santa.ad.server";
    /** Length of the served media file in seconds. */
    public static final int MEDIA_SECONDS = 3;

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    /** Every request in arrival order: its path and, for the ad request, its body. */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    public final List<String> adRequestBodies = new CopyOnWriteArrayList<>();

    public void start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(SERVER_PROPERTY, url(""));
    }

    public void stop() throws IOException {
        System.clearProperty(SERVER_PROPERTY);
        server.shutdown();
    }

    public String url(String path) {
        return server.url("/").toString().replaceAll("/$", "") + path;
    }

    /** The paths requested so far, query included, in arrival order. */
    public List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (RecordedRequest request : requests) {
            paths.add(request.getPath());
        }
        return paths;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (AD_PATH.equals(path) && "POST".equals(request.getMethod())) {
            String body = request.getBody().readUtf8();
            adRequestBodies.add(body);
            requests.add(request);
            return answerAd(gson.fromJson(body, JsonObject.class));
        }
        requests.add(request);
        if (path.startsWith("/img/")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(png(path.contains("icon") ? Color.ORANGE : Color.BLUE));
        }
        if (path.startsWith("/media/")) {
            return new MockResponse().setHeader("Content-Type", "video/mp4")
                    .setBody(path.contains("broken") ? new Buffer().writeUtf8("not a media file") : silentMp3(MEDIA_SECONDS));
        }
        // Trackers, landing and ad-info pages.
        return new MockResponse().setResponseCode(200);
    }

    private MockResponse answerAd(JsonObject req) {
        String unitId = req.has("id") ? req.get("id").getAsString() : "";
        if (unitId.startsWith("empty")) {
            return new MockResponse().setResponseCode(204);
        }
        JsonObject res = new JsonObject();
        if (unitId.startsWith("nofill")) {
            res.addProperty("result_code", 204);
            JsonArray mediations = new JsonArray();
            String[] types = {"adfit", "admob", "santa", "fan"};
            for (int i = 0; i < types.length; i++) {
                JsonObject mediation = new JsonObject();
                mediation.addProperty("index", i + 1);
                mediation.addProperty("md_id", types[i]);
                mediation.addProperty("req_tracker", url("/track/mediation/" + types[i] + "/req"));
                mediation.addProperty("imp_tracker", url("/track/mediation/" + types[i] + "/imp"));
                mediations.add(mediation);
            }
            res.add("mediations", mediations);
            return json(res);
        }

        String format = "HTML";
        if (req.has("ad_format") && req.getAsJsonArray("ad_format").size() > 0) {
            format = req.getAsJsonArray("ad_format").get(0).getAsString();
        }
        String tag = "?unit=" + unitId + "&format=" + format;
        res.addProperty("result_code", 200);
        res.addProperty("ad_format", format);
        res.addProperty("request_id", "req-" + adRequestBodies.size());
        res.addProperty("width", 320);
        res.addProperty("height", 50);
        res.addProperty("refresh_time_s", 30);
        res.addProperty("ad_info_url", url("/adinfo"));
        res.add("imp_trackers", list(url("/track/imp" + tag)));
        res.add("clk_trackers", list(url("/track/click" + tag)));

        if ("NATIVE".equals(format)) {
            JsonObject assets = new JsonObject();
            assets.addProperty("title", "Santa native title");
            assets.addProperty("desc", "Santa native text");
            assets.addProperty("ctatext", "Install");
            assets.addProperty("icon", url("/img/icon.png"));
            assets.addProperty("main", url("/img/main.png"));
            assets.addProperty("rating", 4.5f);
            assets.addProperty("click_url", url("/landing" + tag));
            if (req.has("base_assets") && req.getAsJsonArray("base_assets").toString().contains("\"video\"")) {
                assets.addProperty("video", vast(unitId, tag));
            }
            res.add("native", assets);
        } else if ("VAST".equals(format)) {
            res.addProperty("video", vast(unitId, tag));
        } else {
            res.addProperty("html", "<html><body><a href=\"" + url("/landing" + tag) + "\">Santa HTML ad</a></body></html>");
        }
        return json(res);
    }

    private String vast(String unitId, String tag) {
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"start", "pause", "resume", "skip", "complete", "close"}) {
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[")
                    .append(url("/track/vast/" + event + tag)).append("]]></Tracking>");
        }
        String media = url("/media/" + (unitId.contains("broken") ? "broken" : "video") + ".mp4");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"1\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>Santa video</AdTitle>"
                + "<Impression><![CDATA[" + url("/track/vast/impression" + tag) + "]]></Impression>"
                + "<Creatives><Creative><Linear>"
                + "<Duration>00:00:0" + MEDIA_SECONDS + "</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + url("/landing" + tag) + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + url("/track/vast/click" + tag) + "]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\" height=\"240\"><![CDATA["
                + media + "]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static JsonArray list(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static Buffer png(Color color) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Buffer().write(out.toByteArray());
    }

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz): a media file a player can read. */
    private static Buffer silentMp3(int seconds) {
        final int frameLength = 417; // 144 * 128000 / 44100
        int frames = seconds * 44100 / 1152 + 1;
        Buffer buffer = new Buffer();
        for (int i = 0; i < frames; i++) {
            buffer.write(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0x44});
            buffer.write(new byte[frameLength - 4]);
        }
        return buffer;
    }
}
