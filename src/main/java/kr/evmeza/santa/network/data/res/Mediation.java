/*
 * One mediation entry from an AdResData response, filled by Gson from the keys in @SerializedName.
 * Each tracker URL has an isX check to run before its matching getter is used.
 */
package kr.evmeza.santa.network.data.res;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kr.evmeza.santa.MediationType;

public class Mediation implements Serializable {

    @SerializedName("index")
    @Expose
    private int index;

    @SerializedName("md_id")
    @Expose
    private String id;

    @SerializedName("req_tracker")
    @Expose
    private String reqTracker;

    @SerializedName("imp_tracker")
    @Expose
    private String impTracker;

    @SerializedName("click_tracker")
    @Expose
    private String clickTracker;

    /**
     * Looks up the type from md_id through MediationType.getMediationType on every call, so the
     * result follows id rather than a stored type.
     */
    public MediationType getType() {
        return MediationType.getMediationType(id);
    }

    public int getIndex() {
        return index;
    }

    public String getId() {
        return id;
    }

    /**
     * The three tracker checks treat null and an empty string alike and return false for both.
     */
    public boolean isReqTracker() {
        return !TextUtils.isEmpty(reqTracker);
    }

    public String getReqTracker() {
        return reqTracker;
    }

    public boolean isImpTracker() {
        return !TextUtils.isEmpty(impTracker);
    }

    public String getImpTracker() {
        return impTracker;
    }

    public boolean isClickTracker() {
        return !TextUtils.isEmpty(clickTracker);
    }

    public String getClickTracker() {
        return clickTracker;
    }

}
