/*
 * Runs a Retrofit call asynchronously and passes the outcome to an ApiResponse listener together
 * with a caller tag, so one listener can tell several requests apart.
 */
package com.ixviro.retrofitCommon;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiServiceInterface<T> {

    public ApiServiceInterface() {

    }

    public void get(final ApiResponse apiResponse, Call call, final String tag, final Object requiredData) {

        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // requiredData reaches the listener only when a response arrives; onError receives
                // just the tag.
                apiResponse.onResponse(response, tag, requiredData);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                apiResponse.onError(t, tag);
            }
        });


    }

    public void getCancelRequest(Call<T> call) {
        call.isExecuted();
        call.cancel();
    }
}
