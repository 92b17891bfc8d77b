/*
 * A VAST companion or icon resource: its content and whether that is a static image URL, HTML
 * markup or an iframe URL. initializeWebView turns it into markup and loads it into a VastWebView.
 */
package vast;

import androidx.annotation.NonNull;

import java.io.Serializable;

import ad.view.VastWebView;
import kr.evmeza.santa.utils.Preconditions;

public class VastResource implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {
        STATIC_RESOURCE,
        HTML_RESOURCE,
        IFRAME_RESOURCE
    }

    @NonNull public final String resource;
    @NonNull public final Type type;

    public VastResource(@NonNull final String resource, @NonNull final Type type) {
        Preconditions.checkNotNull(resource);
        Preconditions.checkNotNull(type);
        this.resource = resource;
        this.type = type;
    }

    public void initializeWebView(@NonNull final VastWebView vastWebView) {
        final String markup;
        switch (type) {
            case IFRAME_RESOURCE:
                markup = "<iframe frameborder=\"0\" scrolling=\"no\" marginheight=\"0\" marginwidth=\"0\""
                        + " style=\"border: 0px; margin: 0px;\" width=\"100%\" height=\"100%\" src=\""
                        + resource + "\"></iframe>";
                break;
            case STATIC_RESOURCE:
                markup = "<html><body style=\"margin:0;padding:0\"><img src=\"" + resource
                        + "\" width=\"100%\" style=\"max-width:100%;max-height:100%;\"/></body></html>";
                break;
            default:
                markup = resource;
                break;
        }
        vastWebView.loadHtmlData(markup);
    }
}
