/*
 * Builds the Retrofit services. All share one OkHttpClient and so one connection pool, parse JSON
 * with Gson and deliver their callbacks on the main thread, where callers touch views.
 */
package kr.evmeza.santa.network.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class APIAdapter {
    /**
     * Base URL for services whose calls carry full URLs (@Url), such as tracking; Retrofit needs
     * one but those calls never use it.
     */
    public static final String PLACEHOLDER_BASE_URL = "https://ads.example/";

    private static final long TIMEOUT_SECONDS = 10;

    private static volatile OkHttpClient sharedClient;
    private static volatile Handler mainHandler;

    /** Runs Retrofit's callbacks on the main thread. */
    private static final Executor MAIN_THREAD_EXECUTOR = command -> getMainHandler().post(command);

    private APIAdapter() {
    }

    /**
     * A service for calls with full URLs.
     */
    @NonNull
    public static <T> T retrofit(@NonNull final Context context, @NonNull final Class<T> service) {
        return retrofit(context, service, PLACEHOLDER_BASE_URL, null);
    }

    /**
     * A service whose relative paths resolve against baseUrl; a "/" is appended when it has none.
     * A non-null interceptor is added for this service only.
     */
    @NonNull
    public static <T> T retrofit(@NonNull final Context context, @NonNull final Class<T> service,
            @NonNull final String baseUrl, @Nullable final Interceptor interceptor) {
        OkHttpClient client = getClient();
        if (interceptor != null) {
            // newBuilder keeps the shared pool and dispatcher.
            client = client.newBuilder().addInterceptor(interceptor).build();
        }

        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD_EXECUTOR)
                .build()
                .create(service);
    }

    /** The client every service uses; video downloads share it and its connection pool too. */
    public static OkHttpClient getClient() {
        OkHttpClient client = sharedClient;
        if (client == null) {
            synchronized (APIAdapter.class) {
                client = sharedClient;
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .build();
                    sharedClient = client;
                }
            }
        }
        return client;
    }

    private static Handler getMainHandler() {
        final Looper mainLooper = Looper.getMainLooper();
        Handler handler = mainHandler;
        // Checked against the current main looper, which a test environment may replace.
        if (handler == null || handler.getLooper() != mainLooper) {
            handler = new Handler(mainLooper);
            mainHandler = handler;
        }
        return handler;
    }
}
