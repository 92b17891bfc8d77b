/*
 * Retrofit service that sends a GET to a full URL given by the caller and ignores the response
 * body.
 */
package api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface TrackingApi {
    @GET
    Call<Void> trackUrl(@Url String trackingUrl);
}
