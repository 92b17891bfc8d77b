/*
 * Device and app facts for ad requests. Everything that can change while the app runs (network,
 * orientation, screen size, font scale, SIM) is read from the system on each call; only the
 * advertising info, which AdvertisingUtils fetches in the background, is kept here.
 */
package kr.evmeza.santa.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.evmeza.santa.log.MLog;

public final class ClientMetadata {
    /** The version of this SDK, sent as the request's sv. */
    public static final String SDK_VERSION = "1.0.0";

    /** Connection type, sent as the request's ct through getId(). */
    public enum NetworkType {
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        MOBILE(3);

        private final int id;

        NetworkType(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @SuppressWarnings("deprecation")
        static NetworkType fromConnectivityType(final int type) {
            switch (type) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return ETHERNET;
                case ConnectivityManager.TYPE_WIFI:
                    return WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return MOBILE;
                default:
                    return UNKNOWN;
            }
        }
    }

    private static volatile ClientMetadata instance;

    /**
     * The application context. On a device it never changes; where a new Application replaces
     * the old one in the same process (Robolectric runs each test with a fresh one) getInstance
     * moves the instance over, so readings never come from a discarded context.
     */
    private volatile Context context;

    private volatile String uid;
    private volatile String uidType;
    private volatile boolean doNotTrack;
    private volatile boolean advertisingInfoSet;

    private ClientMetadata(final Context context) {
        this.context = context;
    }

    @NonNull
    public static ClientMetadata getInstance(@NonNull final Context context) {
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        ClientMetadata metadata = instance;
        if (metadata == null) {
            synchronized (ClientMetadata.class) {
                metadata = instance;
                if (metadata == null) {
                    metadata = new ClientMetadata(appContext);
                    instance = metadata;
                }
            }
        }
        if (metadata.context != appContext) {
            metadata.context = appContext;
        }
        return metadata;
    }

    // --- App and SDK ---

    public String getAppPackageName() {
        return context.getPackageName();
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /** The app's versionName, or null when the package manager does not have it. */
    @Nullable
    public String getAppVersion() {
        try {
            final PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            MLog.d("Could not read the app version: " + e);
            return null;
        }
    }

    // --- Device ---

    public String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    // --- Carrier ---

    /** Mobile country code: the first three digits of the network operator, or "" when unknown. */
    @NonNull
    public String getMcc() {
        final String operator = getNetworkOperator();
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** Mobile network code: the digits after the country code, or "" when unknown. */
    @NonNull
    public String getMnc() {
        final String operator = getNetworkOperator();
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    /** The ISO country code of the network the device is registered on, or "" when unknown. */
    @NonNull
    public String getIsoCountryCode() {
        return readTelephony(TelephonyManager::getNetworkCountryIso);
    }

    @NonNull
    public String getNetworkOperatorName() {
        return readTelephony(TelephonyManager::getNetworkOperatorName);
    }

    @NonNull
    private String getNetworkOperator() {
        return readTelephony(TelephonyManager::getNetworkOperator);
    }

    private interface TelephonyReading {
        String read(TelephonyManager telephonyManager);
    }

    /** One TelephonyManager reading, or "" when there is no telephony service or no value. */
    @NonNull
    private String readTelephony(final TelephonyReading reading) {
        final TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (RuntimeException e) {
            return "";
        }
        if (telephonyManager == null) {
            return "";
        }
        final String value = reading.read(telephonyManager);
        return value != null ? value : "";
    }

    // --- Screen ---

    /** "p" portrait, "l" landscape, "s" square, "u" undefined. */
    @SuppressWarnings("deprecation")
    @NonNull
    public String getOrientationString() {
        switch (getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return "p";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "l";
            case Configuration.ORIENTATION_SQUARE:
                return "s";
            default:
                return "u";
        }
    }

    /** Width and height of the display in pixels, as the app currently sees it. */
    @NonNull
    public Point getDeviceDimensions() {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public float getFontScale() {
        return getConfiguration().fontScale;
    }

    private Configuration getConfiguration() {
        return context.getResources().getConfiguration();
    }

    // --- Network ---

    /** The type of the active network; UNKNOWN when there is none or it cannot be read. */
    @SuppressWarnings("deprecation")
    @NonNull
    public NetworkType getActiveNetworkType() {
        try {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return NetworkType.UNKNOWN;
            }
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null
                    ? NetworkType.fromConnectivityType(networkInfo.getType())
                    : NetworkType.UNKNOWN;
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE is missing.
            return NetworkType.UNKNOWN;
        }
    }

    public boolean hasWifiScanPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    // --- Advertising info (filled in by AdvertisingUtils) ---

    @Nullable
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getUidType() {
        return uidType;
    }

    public boolean isDoNotTrackSet() {
        return doNotTrack;
    }

    public boolean isAdvertisingInfoSet() {
        return advertisingInfoSet;
    }

    /**
     * Records the advertising id, its type (for example "adid") and whether the user limited ad
     * tracking; from then on isAdvertisingInfoSet is true.
     */
    public synchronized void setAdvertisingInfo(final String uid, final String uidType,
            final boolean doNotTrack) {
        this.uid = uid;
        this.uidType = uidType;
        this.doNotTrack = doNotTrack;
        this.advertisingInfoSet = true;
    }
}
