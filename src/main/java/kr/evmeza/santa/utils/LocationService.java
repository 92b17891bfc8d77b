/*
 * The platform's last known location, for ad requests. Only reads fixes the system already has;
 * it never requests location updates.
 */
package kr.evmeza.santa.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import androidx.annotation.Nullable;

import kr.evmeza.santa.log.MLog;

public final class LocationService {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
    };

    private LocationService() {
    }

    /**
     * The newest of the GPS and network providers' last known fixes, or null when the app holds
     * neither location permission or no provider has a fix. On equal times GPS wins.
     */
    @Nullable
    public static Location getLastKnownLocation(final Context context) {
        if (context == null) {
            return null;
        }
        if (!isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }

        final LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }

        Location newest = null;
        for (String provider : PROVIDERS) {
            final Location location;
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // For example GPS with only the coarse permission on older versions.
                MLog.d("No permission for the " + provider + " location provider.");
                continue;
            } catch (IllegalArgumentException e) {
                // The device has no such provider.
                MLog.d("No " + provider + " location provider.");
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static boolean isGranted(final Context context, final String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
