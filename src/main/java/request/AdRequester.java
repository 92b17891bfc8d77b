/*
 * Sends one ad request. It fills the request data from device and app state, builds the ad
 * service, and enqueues the call with the default headers gathered by BaseRequester. The result
 * arrives asynchronously through the caller's Retrofit callback.
 */
package request;

import android.content.Context;

import androidx.annotation.NonNull;

import api.AdRequestApi;
import kr.evmeza.santa.network.core.APIAdapter;
import kr.evmeza.santa.network.data.req.AdReqData;
import kr.evmeza.santa.network.data.res.AdResData;

import retrofit2.Call;
import retrofit2.Callback;

public final class AdRequester extends AdRequestBuilder<AdResData> {

    public AdRequester(@NonNull final Context context) {
        super(context);

        // Each requester owns a fresh request object, and the builder's update methods write into
        // it before requestAd runs.
        adRequestData = new AdReqData();
    }

    public final void requestAd(final Callback<AdResData> callback) {
        fillRequestData();

        final AdRequestApi adRequestApi = APIAdapter.retrofit(getContext(), AdRequestApi.class, System.getProperty("santa.ad.server", "https://ads.example"), null);
        final Call<AdResData> call = adRequestApi.requestAd(headers, adRequestData);

        call.enqueue(callback);
    }
}
