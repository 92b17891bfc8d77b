/*
 * Collects the fields of an ad request into adRequestData, which the subclass must create before
 * any method here runs. Callers may add location and ad formats at any time. fillRequestData then
 * copies the ad unit id, the keyword map and device metadata from ClientMetadata just before
 * sending. All methods write into the same object, so later calls overwrite earlier values.
 */
package request;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.evmeza.santa.common.ClientMetadata;
import kr.evmeza.santa.network.data.req.AdReqData;
import kr.evmeza.santa.utils.AdvertisingUtils;
import kr.evmeza.santa.utils.LocationService;
import kr.evmeza.santa.utils.Preconditions;
import kr.evmeza.santa.utils.TimeUtils;

abstract public class AdRequestBuilder<T> extends BaseRequester<T> {
    /**
     * Created by the subclass constructor and null until then; every method here dereferences it.
     */
    public volatile AdReqData adRequestData;
    public String adUnitId;
    public HashMap<String, List<String>> keywordMap = new HashMap<>();

    public AdRequestBuilder(@NonNull final Context context) {
        super(context);
    }

    /**
     * Chooses between the given location and the platform's last known one, preferring the last
     * known fix when it is at least as new: with both timestamps at 1000 the last known fix wins.
     * A null argument falls back to the last known fix, and if both are null nothing is written.
     */
    public final void updateLocation(Location location) {
        Location lastKnownLocation = LocationService.getLastKnownLocation(getContext());
        if (lastKnownLocation != null && (location == null || lastKnownLocation.getTime() >= location.getTime())) {
            location = lastKnownLocation;
        }

        if (location != null) {
            adRequestData.setLatitude(String.valueOf(location.getLatitude()));
            adRequestData.setLongitude(String.valueOf(location.getLongitude()));
            adRequestData.setLla((int)location.getAccuracy());

            Preconditions.checkNotNull(location);
            // Age of the fix in milliseconds, narrowed to int.
            adRequestData.setLlf(
                    (int)(System.currentTimeMillis() - location.getTime()));

            // The provider name decides the code: GPS gives 1 and network gives 2. Any other
            // provider gives 4 when the fix came from the last-known lookup and 3 when it was the
            // caller's.
            int locationType;
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                locationType = 1;
            } else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
                locationType = 2;
            } else if (location == lastKnownLocation) {
                locationType = 4;
            } else {
                locationType = 3;
            }
            adRequestData.setLltype(locationType);

            // llsdk is only ever set here, never cleared, so it stays 1 on this object once any
            // call has used the last known fix.
            if (location == lastKnownLocation) {
                adRequestData.setLlsdk(1);
            }
        }
    }

    /**
     * The list must be non-null; an empty list leaves earlier formats in place.
     */
    public final void updateAdFormats(ArrayList<String> adFormatList) {
        if (adFormatList.size() > 0)
            adRequestData.setAdFormats(adFormatList);
    }

    /**
     * Run this right before sending, since it copies the current adUnitId and keywordMap and reads
     * live device state such as orientation and network type.
     */
    public final void fillRequestData() {
        adRequestData.setAdUnitId(adUnitId);

        ClientMetadata clientMetadata = ClientMetadata.getInstance(getContext());
        adRequestData.setOS("ANDROID");
        adRequestData.setBundle(clientMetadata.getAppPackageName());
        adRequestData.setSv(clientMetadata.getSdkVersion());
        adRequestData.setOv(clientMetadata.getDeviceOsVersion());
        adRequestData.setAv(clientMetadata.getAppVersion());
        adRequestData.setMcc(clientMetadata.getMcc());
        adRequestData.setMnc(clientMetadata.getMnc());
        adRequestData.setIso(clientMetadata.getIsoCountryCode());
        adRequestData.setDeviceMake(clientMetadata.getDeviceManufacturer());
        adRequestData.setDeviceModel(clientMetadata.getDeviceModel());
        adRequestData.setZ(TimeUtils.getTimeZoneOffsetString());
        adRequestData.setO(clientMetadata.getOrientationString());
        Point point = clientMetadata.getDeviceDimensions();
        adRequestData.setWidth(point.x);
        adRequestData.setHeight(point.y);
        adRequestData.setSc_a(String.valueOf(clientMetadata.getDensity()));
        adRequestData.setCn(clientMetadata.getNetworkOperatorName());
        adRequestData.setCt(clientMetadata.getActiveNetworkType().getId());
        adRequestData.setFos(String.valueOf(clientMetadata.getFontScale()));
        adRequestData.setKeywordMap(keywordMap);
        // The id and its type are read before any advertising-info fetch starts, so this request
        // carries whatever ClientMetadata held at call time.
        final String udid = clientMetadata.getUid();
        final String uidType = clientMetadata.getUidType();
        if (!clientMetadata.isAdvertisingInfoSet()) {
            AdvertisingUtils.fetch(getContext());
        }
        adRequestData.setUid(udid);
        adRequestData.setUidType(uidType);
        adRequestData.setDnt(clientMetadata.isDoNotTrackSet() ? 1 : 0);
        // wsp is written only when the permission exists; otherwise the request keeps its prior
        // value.
        if (clientMetadata.hasWifiScanPermission()) {
            adRequestData.setWsp(1);
        }
    }
}
