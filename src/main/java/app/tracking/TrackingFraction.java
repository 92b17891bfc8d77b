/*
 * Adds a non-negative float position to a message and orders messages by it.
 */
package app.tracking;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import kr.evmeza.santa.utils.Preconditions;

public final class TrackingFraction extends Message implements Comparable<TrackingFraction> {

    @SerializedName("tracking_fraction")
    @Expose
    public final float trackingFraction;

    /**
     * Negative fractions are rejected, and no upper bound is enforced here.
     */
    public TrackingFraction(String content, float trackingFraction, int unused) {
        super(content);
        Preconditions.checkArgument(trackingFraction >= 0);
        this.trackingFraction = trackingFraction;
    }

    public TrackingFraction(@NonNull String content, float trackingFraction) {
        this(content, trackingFraction, 0);
    }

    /**
     * Both values widen to double for Double.compare, giving ascending order. NaN never reaches
     * this point, because the constructor's check fails for it.
     */
    @Override
    public int compareTo(@NonNull TrackingFraction o) {
        return Double.compare(trackingFraction, o.trackingFraction);
    }

    @Override
    public String toString() {
        // With %2f the width is 2 and the precision is the default six, so 0.25 prints as
        // "0.250000: " followed by the content.
        return String.format(Locale.US, "%2f: %s", trackingFraction, getContent());
    }
}
