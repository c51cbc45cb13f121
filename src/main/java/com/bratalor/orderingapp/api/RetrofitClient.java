/*
 * Builds the single Retrofit-backed ApiService the app shares on the first call and returns that
 * same instance afterwards. The OkHttp client behind it runs two interceptors in the order they
 * were added. The first copies the stored token from the application's preferences into a header
 * on every request, and the second logs basic request and response lines. Gson turns JSON replies
 * into model objects.
 */
package com.bratalor.orderingapp.api;

import android.content.Context;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RetrofitClient {

    private static ApiService apiService;

    public static ApiService getApiService(Context context) {
        // The service is created only while the static field is null, so every later call returns
        // the cached service with the settings fixed at that first build.
        if (apiService == null) {
            // Add the interceptor to OkHttpClient
            final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

            // The 60 seconds apply separately to connecting, reading and writing, not to the whole
            // call.
            builder.connectTimeout(60L, TimeUnit.SECONDS);
            builder.readTimeout(60L, TimeUnit.SECONDS);
            builder.writeTimeout(60L, TimeUnit.SECONDS);
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .method(original.method(), original.body());

                    // The token is read from preferences on every request rather than once when
                    // the client is built, so a token saved later is sent on the next call. With
                    // none stored, the header carries an empty string.
                    PreferenceStore store = BratalorApplication.getInstance().getPreferences();
                    requestBuilder.header(PrefKeys.token, store.getString("token", ""));

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Request lines only, so the token header and response bodies stay out of the log
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // Added after the token interceptor, so the request it logs already carries the
            // header.
            builder.addInterceptor(logging);
            OkHttpClient client = builder.build();

            // The base URL comes from the bratalor.api.url system property when set, otherwise
            // from a built-in default. Retrofit requires it to end with a slash so that the
            // relative paths in ApiService resolve beneath it.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("bratalor.api.url", "https://www.appserver.example/api/v1/"))
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .client(client)
                    .build();

            // Retrofit generates the implementation from the annotations on ApiService.
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

}
