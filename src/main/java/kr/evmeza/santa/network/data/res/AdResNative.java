/*
 * Native ad assets parsed by Gson from the "native" object of an AdResData. Each @Expose field is
 * read from the JSON key of the same name, except clickUrl, which comes from "click_url", and the
 * getters return the values unchanged. Absent numbers stay at 0 and absent strings stay null.
 */
package kr.evmeza.santa.network.data.res;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdResNative implements Serializable {

    @Expose
    private String title;

    @Expose
    private String video;

    @Expose
    private String icon;

    @Expose
    private String main;

    @Expose
    private String sponsored;

    @Expose
    private String desc;

    @Expose
    private float rating;

    @Expose
    private int likes;

    @Expose
    private int downloads;

    @Expose
    private String price;

    @Expose
    private String saleprice;

    @Expose
    private String phone;

    @Expose
    private String desc2;

    @Expose
    private String displayurl;

    @Expose
    private String ctatext;

    @SerializedName("click_url")
    @Expose
    private String clickUrl;

    /**
     * Declared as Object, so it holds whatever setVastVideoConfig attaches after parsing. Because
     * the class is Serializable, Java serialization of the ad succeeds only when that value is
     * serializable too.
     */
    @Expose
    private Object vastVideoConfig;

    public String getTitle() {
        return title;
    }

    public String getVideo() {
        return video;
    }

    public String getIcon() {
        return icon;
    }

    public String getMain() {
        return main;
    }

    public String getSponsored() {
        return sponsored;
    }

    public String getDesc() {
        return desc;
    }

    public float getRating() {
        return rating;
    }

    public int getLikes() {
        return likes;
    }

    public int getDownloads() {
        return downloads;
    }

    public String getPrice() {
        return price;
    }

    public String getSaleprice() {
        return saleprice;
    }

    public String getPhone() {
        return phone;
    }

    public String getDesc2() {
        return desc2;
    }

    public String getDisplayurl() {
        return displayurl;
    }

    public String getCtatext() {
        return ctatext;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setVastVideoConfig(Object config) {
        this.vastVideoConfig = config;
    }

    public Object getVastVideoConfig() {
        return vastVideoConfig;
    }

    /**
     * True only for a non-null, non-empty video string, so an absent key and "" both give false.
     */
    public boolean hasVideoAsset() {
        return !TextUtils.isEmpty(video);
    }
}
