/*
 * Connectivity and the user agent that requests and video downloads send. The user agent is the
 * WebView's once setUserAgent has run; before that it is the system HTTP agent, which costs
 * nothing to read and exists in every process.
 */
package kr.evmeza.santa.network.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import kr.evmeza.santa.log.MLog;

public final class NetworkUtils {
    private static volatile String userAgent;

    private NetworkUtils() {
    }

    /**
     * Whether the active network is connected. Without the ACCESS_NETWORK_STATE permission the
     * state cannot be read, and the answer is true so that the request itself decides.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(final Context context) {
        if (context == null) {
            return false;
        }
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        try {
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE is missing.
            return true;
        }
    }

    /**
     * Reads the WebView's default user agent and keeps it for getUserAgent; where the WebView
     * cannot answer (no WebView package, or it fails to load) the system HTTP agent is kept.
     */
    public static void setUserAgent(final Context context) {
        String agent = null;
        if (context != null) {
            try {
                agent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception | LinkageError e) {
                MLog.d("Could not read the WebView user agent: " + e);
            }
        }
        if (TextUtils.isEmpty(agent)) {
            agent = systemUserAgent();
        }
        userAgent = agent;
    }

    /**
     * The user agent kept by setUserAgent, or the system HTTP agent before that. Never null.
     */
    @NonNull
    public static String getUserAgent(final Context context) {
        final String agent = userAgent;
        if (!TextUtils.isEmpty(agent)) {
            return agent;
        }
        return systemUserAgent();
    }

    /** The VM's "http.agent", or one in the same form built from Build when that is unset. */
    @NonNull
    private static String systemUserAgent() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; "
                    + Build.MODEL + " Build/" + Build.ID + ")";
        }
        return agent;
    }
}
