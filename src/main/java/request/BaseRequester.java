/*
 * Base for the requesters. It holds the context and a per-instance header map, which the
 * constructor seeds with a user agent and, when one can be found, a language header.
 */
package request;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;

import kr.evmeza.santa.network.api.NetworkUtils;

abstract public class BaseRequester<T> {
    public Context context;
    public HashMap<String, String> headers;

    public BaseRequester(@NonNull final Context context) {
        this.context = context;
        this.headers = new HashMap<>();

        addDefaultHeaders();
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Runs from the constructor, so the context must already be assigned.
     */
    public final void addDefaultHeaders() {
        headers.put("User-Agent", NetworkUtils.getUserAgent(context));

        Locale locale = null;
        // From Android N the first entry of the locale list is used; older versions read the
        // single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            if (localeList.size() > 0) {
                locale = localeList.get(0);
            }
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        String languageTag = "";
        // Only the language code is sent, for example "en" for an English US locale. A blank code
        // falls back to the JVM default, and if that is blank too the header is left out.
        if(locale != null && !locale.getLanguage().trim().isEmpty()) {
            languageTag = locale.getLanguage().trim();
        } else {
            languageTag = Locale.getDefault().getLanguage().trim();
        }
        if (!languageTag.isEmpty())
            headers.put("Accept-Language", languageTag);
    }
}
