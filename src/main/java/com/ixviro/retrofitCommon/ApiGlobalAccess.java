/*
 * Builds and caches one Retrofit service for a fixed base URL, with 30-second connect and read
 * timeouts and a Gson converter. If the app holds login credentials when the service is built,
 * every request gets an Authorization header carrying the bearer token; otherwise requests go out
 * unchanged. The cached instance is reused until resetApiInterface clears it, and the next
 * getApiInterface call then reads the credentials again.
 */
package com.ixviro.retrofitCommon;

import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.utils.GlobalClass;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiGlobalAccess
{
    private static ApiServiceMethod mApiServiceMethod;
    private static final String BASE_URL = "https://backend.example/api/web/v1/";
    private static final String USERNAME = "";
    private static final String PASSWORD = "";

    private ApiGlobalAccess(){

    }

    /**
     * Call this after login or logout. The token is captured when the service is built, so without
     * a reset the old header, or no header, stays on every request.
     */
    public static void resetApiInterface(){
        mApiServiceMethod = null;
    }


    public static ApiServiceMethod getApiInterface()
    {
        if (mApiServiceMethod == null)
        {
            return setApiInterface();
        }
        return mApiServiceMethod;

    }

    private static ApiServiceMethod setApiInterface()
    {
         final OkHttpClient.Builder mokhttpBuilder = new OkHttpClient.Builder();

         mokhttpBuilder.connectTimeout(30, TimeUnit.SECONDS);
        mokhttpBuilder.readTimeout(30, TimeUnit.SECONDS);


        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create());

        // The credentials are read once per build, and the lambda below captures only the auth_key
        // string, not this object.
        ResponseLogin loginCredentials = GlobalClass.getInstance().getLoginCredentials();

        if (loginCredentials != null)
        {
            final String auth_key = loginCredentials.getAuth_key();
            // Adds the bearer token of the logged-in user to every request
            Interceptor interceptor = chain ->
            {
                    Request newRequest = chain.request().newBuilder()
                            .header(UrlConstants.API_REQUIRED.AUTHENTICATION, UrlConstants.API_REQUIRED.BEARER + auth_key)
                            .build();
                    return chain.proceed(newRequest);
            };

            if (!mokhttpBuilder.interceptors().contains(interceptor))
            {
                mokhttpBuilder.addInterceptor(interceptor);

                builder.client(mokhttpBuilder.build());
                Retrofit retrofit = builder.build();
                mApiServiceMethod = retrofit.create(ApiServiceMethod.class);
            }
        }
        else
        {
            builder.client(mokhttpBuilder.build());
            Retrofit retrofit = builder.build();
            mApiServiceMethod = retrofit.create(ApiServiceMethod.class);
        }
        return mApiServiceMethod;
    }
}
