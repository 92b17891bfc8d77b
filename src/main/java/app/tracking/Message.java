/*
 * Holds one tracking entry: a non-null content string, its type, a repeatable flag and a mutable
 * completed flag. Every constructor ends in the (String, int) one, so the type is always
 * TRACKING_URL. Subclasses add a time or fraction position on top of this.
 */
package app.tracking;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kr.evmeza.santa.utils.Preconditions;

public class Message implements Serializable {

    public static enum MessageType {
        TRACKING_URL, QUARTILE_EVENT
    }

    @SerializedName("message_type")
    @Expose
    public final @NonNull MessageType messageType;

    @SerializedName("content")
    @Expose
    public final @NonNull String content;

    /**
     * Set by markCompleted and never cleared. Unlike the other fields, it carries no Gson
     * annotations.
     */
    public boolean completed;

    @SerializedName("is_repeatable")
    @Expose
    public boolean repeatable;

    /**
     * The int argument is ignored, and content must be non-null.
     */
    public Message(final @NonNull String content, int unused) {
        Preconditions.checkNotNull(content);
        this.messageType = MessageType.TRACKING_URL;
        this.content = content;
    }

    public Message(final @NonNull String content) {
        this(content, 0);
    }

    // Any second argument marks the message as repeatable
    public Message(final @NonNull String content, @NonNull Object marker) {
        this(content);
        this.repeatable = true;
    }

    public final @NonNull String getContent() {
        return content;
    }

    public final void markCompleted() {
        completed = true;
    }

    public final boolean isCompleted() {
        return completed;
    }

    public final boolean isRepeatable() {
        return repeatable;
    }
}
