/*
 * Declares the Retrofit service that posts an ad request body with headers supplied by the caller
 * and returns the parsed ad response as a call.
 */
package api;

import androidx.annotation.NonNull;

import java.util.Map;

import kr.evmeza.santa.network.data.req.AdReqData;
import kr.evmeza.santa.network.data.res.AdResData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface AdRequestApi {
    @POST("/example/adsdk")
    Call<AdResData> requestAd(@HeaderMap @NonNull Map<String, String> headers,
            @Body @NonNull AdReqData requestData);
}
