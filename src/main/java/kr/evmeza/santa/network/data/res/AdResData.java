/*
 * Parsed form of an ad server response. Gson fills the @Expose fields from the keys named in
 * @SerializedName, or from the field name itself for width and height, and the getters hand the
 * values out, converting some of them. A response may carry creative markup in adm, a native ad in
 * adResNative, or a list of mediations with nextUrl, and the isX helpers let callers check which
 * one is present before using its getter. Two further fields are not read from JSON; they are set
 * through setters after parsing.
 */
package kr.evmeza.santa.network.data.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kr.evmeza.santa.AdFormat;

public class AdResData implements Serializable {

    @SerializedName("result_code")
    @Expose
    private int resultCode;

    @SerializedName("refresh_time_s")
    @Expose
    private int refreshTime;

    @SerializedName("ad_format")
    @Expose
    private String adFormat;

    @SerializedName("request_id")
    @Expose
    private String requestId;

    @SerializedName("dsp_campaign_id")
    @Expose
    private String dspCampaignId;

    @SerializedName("dsp_creative_id")
    @Expose
    private String dspCreativeId;

    @Expose
    private int width;

    @Expose
    private int height;

    @SerializedName("imp_trackers")
    @Expose
    private List<String> impTrackers = null;

    @SerializedName("clk_trackers")
    @Expose
    private List<String> clickTrackers = null;

    /**
     * Filled from the "html" key, or from "video" when that is the key present, so one field holds
     * either kind of markup. Serialization writes it back as "html".
     */
    @SerializedName(value = "html", alternate = "video")
    @Expose
    private String adm;

    @SerializedName("wv_clk")
    @Expose
    private boolean isInBrowser;

    @SerializedName("deeplink")
    @Expose
    private boolean isDeepLink;

    @SerializedName("is_direct")
    @Expose
    private boolean isDirect;

    @SerializedName("ad_info_url")
    @Expose
    private String adInfoUrl;

    @SerializedName("ad_info_img_url")
    @Expose
    private String adInfoImgUrl;

    @SerializedName("o")
    @Expose
    private String orientation;

    @SerializedName("native")
    @Expose
    private AdResNative adResNative;

    @SerializedName("next_url")
    @Expose
    private String nextUrl;

    @SerializedName("mediations")
    @Expose
    private List<Mediation> mediations = null;

    private int instlTimer;

    private boolean isImpressionRequested = false;

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Converts the raw ad_format string through AdFormat.get on every call rather than storing the
     * converted value.
     */
    public AdFormat getAdFormat() {
        return AdFormat.get(adFormat);
    }

    public int getRefreshTimeSeconds() {
        return refreshTime;
    }

    /**
     * Converts seconds to milliseconds in int arithmetic, so 30 gives 30000. The product stays
     * exact only up to 2147483 seconds.
     */
    public int getRefreshTimeMillis() {
        return refreshTime * 1000;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getDspCampaignId() {
        return dspCampaignId;
    }

    public String getDspCreativeId() {
        return dspCreativeId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns false for both a missing list and an empty one, so true means getImpTrackers holds
     * at least one URL. isClickTrackers and isMediation follow the same rule.
     */
    public boolean isImpTrackers() {
        return impTrackers != null && impTrackers.size() > 0;
    }

    public List<String> getImpTrackers() {
        return impTrackers;
    }

    public boolean isClickTrackers() {
        return clickTrackers != null && clickTrackers.size() > 0;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public String getAdm() {
        return adm;
    }

    public boolean isInBrowser() {
        return isInBrowser;
    }

    public boolean isDeepLink() {
        return isDeepLink;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public String getAdInfoUrl() {
        return adInfoUrl;
    }

    public String getAdInfoImgUrl() {
        return adInfoImgUrl;
    }

    public boolean isNativeAd() {
        return adResNative != null;
    }

    public AdResNative getNativeAd() {
        return adResNative;
    }

    public String getOrientation() {
        return orientation;
    }

    public int getInstlTimer() {
        return instlTimer;
    }

    public boolean isImpressionRequested() {
        return this.isImpressionRequested;
    }

    public void setInstlTimer(int instlTimer) {
        this.instlTimer = instlTimer;
    }

    public void setImpressionRequested(boolean requested) {
        this.isImpressionRequested = requested;
    }

    public boolean isMediation() {
        return mediations != null && mediations.size() > 0;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public List<Mediation> getMediations() {
        return mediations;
    }

}
