/*
 * Request payload for an ad call. Callers fill its public fields through the setters, and Gson
 * writes the object as a JSON body whose keys come from each @SerializedName, together with the
 * common fields inherited from BaseReqData. Java names often differ from the wire keys: adUnitId
 * goes out as "id", and timer is filled by setCloseTimer, so trace a key by its annotation rather
 * than by the field name. Boxed Integer fields start as null, so a value that was never set can be
 * told apart from zero.
 */
package kr.evmeza.santa.network.data.req;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class BaseAdReqData extends BaseReqData {

    @SerializedName("uid")
    public String uid;
    @SerializedName("uid_type")
    public String uidType;
    @SerializedName("id")
    public String adUnitId;
    @SerializedName("w")
    public Integer width;
    @SerializedName("h")
    public Integer height;
    @SerializedName("dnt")
    public Integer dnt;
    @SerializedName("make")
    public String make;
    @SerializedName("model")
    public String model;

    @SerializedName("lat")
    private String latitude;
    @SerializedName("lon")
    private String longitude;

    @SerializedName("lla")
    public Integer lla;
    @SerializedName("llf")
    public Integer llf;
    @SerializedName("llsdk")
    public Integer llsdk;
    @SerializedName("lltype")
    public Integer lltype;

    /**
     * Each keyword name maps to a list of values. setKeywordMap stores the caller's map itself, so
     * later changes to that map or its lists show up in this request.
     */
    @SerializedName("keyword")
    public Map<String, List<String>> keywordMap;

    @SerializedName("z")
    public String z;

    @SerializedName("o")
    public String o;

    @SerializedName("sc_a")
    public String sc_a;

    @SerializedName("cn")
    public String cn;

    @SerializedName("ct")
    public Integer ct;

    @SerializedName("test")
    public Integer test;

    @SerializedName("coppa")
    public Integer coppa;

    @SerializedName("fos")
    public String fos;

    @SerializedName("rewarded")
    public Integer rewarded;

    @SerializedName("timer")
    public Integer timer;

    /**
     * Returns 0 when no timer was set, so callers always get a plain int. For example, a null
     * timer gives 0 and a timer of 5 gives 5.
     */
    public int getTimer() {
        return timer != null ? timer : 0;
    }

    @SerializedName("instl")
    public Integer instl;

    @SerializedName("wsp")
    public Integer wsp;

    @SerializedName("e_yob")
    public String yob;

    @SerializedName("e_gender")
    public String gender;

    @SerializedName("uidtoken")
    public String uidtoken;

    /**
     * Like keywordMap, these asset and format lists are kept by reference from their setters, and
     * a list that is never set stays null.
     */
    @SerializedName("base_assets")
    public List<String> baseAssets;

    @SerializedName("required_assets")
    public List<String> requiredAssets;

    @SerializedName("ad_format")
    public List<String> adFormats;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUidType(String uidType) {
        this.uidType = uidType;
    }

    public void setAdUnitId(String id) {
        this.adUnitId = id;
    }

    public void setWidth(Integer w) {
        this.width = w;
    }

    public void setHeight(Integer h) {
        this.height = h;
    }

    public void setDnt(Integer dnt) {
        this.dnt = dnt;
    }

    public void setDeviceMake(String make) {
        this.make = make;
    }

    public void setDeviceModel(String model) {
        this.model = model;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Unlike most setters here, these four take a primitive int that is boxed on assignment, so
     * lla, llf, llsdk and lltype cannot be reset to null through them.
     */
    public void setLla(int lla) {
        this.lla = lla;
    }

    public void setLlf(int llf) {
        this.llf = llf;
    }

    public void setLlsdk(int llsdk) {
        this.llsdk = llsdk;
    }

    public void setLltype(int lltype) {
        this.lltype = lltype;
    }

    public void setKeywordMap(Map<String, List<String>> keywordMap) {
        this.keywordMap = keywordMap;
    }

    public void setZ(String z) {
        this.z = z;
    }

    public void setO(String o) {
        this.o = o;
    }

    public void setSc_a(String sc_a) {
        this.sc_a = sc_a;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setCt(Integer ct) {
        this.ct = ct;
    }

    public void setTest(Integer test) {
        this.test = test;
    }

    public void setCoppa(Integer coppa) {
        this.coppa = coppa;
    }

    public void setFos(String fos) {
        this.fos = fos;
    }

    public void setRewarded(Integer rewarded) {
        this.rewarded = rewarded;
    }

    /**
     * The setter's name differs from its field. It fills timer, which is sent under the key
     * "timer" and read back by getTimer.
     */
    public void setCloseTimer(Integer timer) {
        this.timer = timer;
    }

    public void setInstl(Integer instl) {
        this.instl = instl;
    }

    public void setWsp(Integer wsp) {
        this.wsp = wsp;
    }

    @Deprecated
    public void setYob(String yob) {
        this.yob = yob;
    }

    @Deprecated
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setUidtoken(String uidtoken) {
        this.uidtoken = uidtoken;
    }

    public void setBaseAssets(List<String> baseAssets) {
        this.baseAssets = baseAssets;
    }

    public void setRequiredAssets(List<String> requiredAssets) {
        this.requiredAssets = requiredAssets;
    }

    public void setAdFormats(List<String> adFormats) {
        this.adFormats = adFormats;
    }
}
