/*
 * Common request fields shared by request types, each written under its @SerializedName key.
 * Subclasses such as BaseAdReqData add their own fields, and Gson includes these inherited ones in
 * the same JSON object.
 */
package kr.evmeza.santa.network.data.req;

import com.google.gson.annotations.SerializedName;

public class BaseReqData {

    @Deprecated
    @SerializedName("v")
    public String apiVersion;

    @SerializedName("bundle")
    public String bundle;

    @SerializedName("sv")
    public String sv;

    @SerializedName("av")
    public String av;

    @SerializedName("ov")
    public String ov;

    @SerializedName("os")
    public String os;

    @SerializedName("mcc")
    public String mcc;

    @SerializedName("mnc")
    public String mnc;

    @SerializedName("iso")
    public String iso;


    @Deprecated
    public void setApiVersion(String version) {
        this.apiVersion = version;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public void setOv(String ov) {
        this.ov = ov;
    }

    /**
     * Capitalised unlike the other setters, but it fills the os field that is sent as "os".
     */
    public void setOS(String os) {
        this.os = os;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }


}
