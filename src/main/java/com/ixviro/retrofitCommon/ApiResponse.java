/*
 * Listener for the outcome of one tagged asynchronous request.
 */
package com.ixviro.retrofitCommon;

import retrofit2.Response;

public interface ApiResponse<T> {
     void onResponse(Response<T> response, String tag, Object object);

     void onError(Throwable t, String tag);
 }
