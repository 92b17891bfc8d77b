/*
 * An OkHttp interceptor that answers every call itself, without the network, with the status code
 * and body it was given. For trying the ad flow against a fixed response.
 */
package kr.evmeza.santa.network.core.interceptor;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class TestInterceptor implements Interceptor {
    public final Context context;
    /**
     * Every field is volatile and read afresh by each intercept, so setters take effect on the
     * next call; until set, calls get 200 with an empty JSON body.
     */
    private volatile int code = 200;
    private volatile String mediaType = "application/json; charset=utf-8";
    private volatile String body = "";

    public TestInterceptor(final Context context) {
        this.context = context;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public void setBody(final String mediaType, final String body) {
        this.mediaType = mediaType;
        // A null body is stored as "" so that ResponseBody.create always receives a string.
        this.body = body != null ? body : "";
    }

    @NonNull
    @Override
    public Response intercept(@NonNull final Chain chain) throws IOException {
        final Request request = chain.request();
        // Read once, so the built response carries a single code even if setCode runs meanwhile.
        final int responseCode = code;
        // A null or unparsable media type leaves the body without a content type.
        final MediaType type = mediaType != null ? MediaType.parse(mediaType) : null;
        // chain.proceed is never called, so no request reaches the network.
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(responseCode)
                .message("Test response")
                .body(ResponseBody.create(type, body))
                .build();
    }
}
