/*
 * Builds a new Retrofit service with a Gson converter on every call, for a base URL the caller
 * supplies, and overwrites the static field each time. An interceptor adds a Basic Authorization
 * header only when both USERNAME and PASSWORD are non-empty. Otherwise the interceptor is skipped,
 * no client is set on the builder, and Retrofit uses its default client.
 */
package com.ixviro.retrofitCommon;

import android.text.TextUtils;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiGlobalAccessCustom {
    private static ApiServiceMethod mApiServiceMethod;
    private static String BASE_URL;
    private static final String USERNAME = "";
    private static final String PASSWORD = "";

    private ApiGlobalAccessCustom() {
    }


    public static ApiServiceMethod getApiInterface(String baseUrl) {
        // Retrofit.Builder.baseUrl throws on a null value and on a URL whose path does not end in
        // '/'. The trailing slash is what lets the relative endpoint paths resolve under it.
        BASE_URL = baseUrl;
        return setApiInterface();
    }

    private static ApiServiceMethod setApiInterface() {
        OkHttpClient.Builder mokhttpBuilder = new OkHttpClient.Builder();

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create());

        // Basic auth header, only when both credentials are set
        final String auth_key = (!TextUtils.isEmpty(USERNAME) && !TextUtils.isEmpty(PASSWORD)) ? Credentials.basic(USERNAME,PASSWORD) : "";

        if (!TextUtils.isEmpty(auth_key)) {
            Interceptor interceptor = chain -> {
                Request newRequest = chain.request().newBuilder()
                        .header(UrlConstants.API_REQUIRED.AUTHENTICATION, auth_key)
                        .build();
                return chain.proceed(newRequest);

            };

            if (!mokhttpBuilder.interceptors().contains(interceptor)) {
                mokhttpBuilder.addInterceptor(interceptor);

                builder.client(mokhttpBuilder.build());
                Retrofit retrofit = builder.build();
                mApiServiceMethod = retrofit.create(ApiServiceMethod.class);
            }
        } else {
            Retrofit retrofit = builder.build();
            mApiServiceMethod = retrofit.create(ApiServiceMethod.class);
        }

        return mApiServiceMethod;
    }
}
