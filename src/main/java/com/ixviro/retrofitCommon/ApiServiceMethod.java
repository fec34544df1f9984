/*
 * Declares the Retrofit endpoints of the backend. Every method returns an unexecuted Call whose
 * body is parsed as a Gson JsonObject, and the call runs only when it is executed or enqueued, as
 * ApiServiceInterface.get does. Paths come from UrlConstants.WebUrl and resolve against the base
 * URL of whichever builder created the service.
 */
package com.ixviro.retrofitCommon;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiServiceMethod
{

    @FormUrlEncoded
    @POST(UrlConstants.WebUrl.LOGIN)
    Call<JsonObject> getLogin(@Field("email") String email,
                              @Field("password") String password);


    @FormUrlEncoded
    @POST(UrlConstants.WebUrl.LOGIN_SOCIAL)
    Call<JsonObject> getLoginSocial(@FieldMap HashMap<String, String> params);



    @POST(UrlConstants.WebUrl.LOGOUT_API)
    Call<JsonObject> getLogout();

    @GET(UrlConstants.WebUrl.CATEGORY)
    Call<JsonObject> getCategory();

    /**
     * The path constant carries its own query string, so this request always asks for top=10.
     */
    @GET(UrlConstants.WebUrl.NEWS_LIST)
    Call<JsonObject> getMostWatched();

    @GET(UrlConstants.WebUrl.NEWS_LIST_NEW)
    Call<JsonObject> getNews(@QueryMap HashMap<String, String> params);


    /**
     * Sends the map as a JSON body, for example {"category_id":[1,2]}, with an explicit Authorization
     * value that overrides nothing set by an interceptor only if the header names differ.
     */
    @POST(UrlConstants.WebUrl.CHOICES)
    Call<JsonObject> setChoices(
            @Header(UrlConstants.API_REQUIRED.AUTHENTICATION) String Authorization,
            @Body Map<String, Object> params);



    @FormUrlEncoded
    @POST(UrlConstants.WebUrl.RESET_PASSWORD)
    Call<JsonObject> postChangePassword(@Field("new-password") String password);

    /**
     * On a service from ApiGlobalAccess built with a login, the interceptor replaces this explicit
     * Authorization value with the bearer token, because the interceptor runs after Retrofit sets
     * the header.
     */
    @POST(UrlConstants.WebUrl.DELETE_ACCOUNT)
    Call<JsonObject> postDeleteAccount(@Header(UrlConstants.API_REQUIRED.AUTHENTICATION) String Authorization);

    @FormUrlEncoded
    @POST(UrlConstants.WebUrl.FORGOT)
    Call<JsonObject> getForgot(@Field("email") String email);

    @FormUrlEncoded
    @POST(UrlConstants.WebUrl.CONTACT_US)
    Call<JsonObject> getContactUs(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST(UrlConstants.WebUrl.REGISTER)
    Call<JsonObject> getRegister(@FieldMap HashMap<String, String> params);


    @POST(UrlConstants.WebUrl.NEWS_READ)
    @FormUrlEncoded
    Call<JsonObject> getVisitingNews(@Field("news_id") int news_id,
                                     @Field("feedback") String feedback);


    @POST(UrlConstants.WebUrl.ADD_REMOVE_BOOKMARK)
    @FormUrlEncoded
    Call<JsonObject> getRemoveAddBookmark(@Field("news_id") String news_id);

    /**
     * A null page leaves the query parameter out of the request entirely.
     */
    @GET(UrlConstants.WebUrl.BOOKMARKED_LIST)
    Call<JsonObject> getBookmarkedNews(
            @Query("page") String page);


            @GET(UrlConstants.WebUrl.PUBLICATIONS)
    Call<JsonObject> getPublications();

    @GET(UrlConstants.WebUrl.MEDIUM_API)
    Call<JsonObject> getMedium(@QueryMap HashMap<String, String> params);

    @GET(UrlConstants.WebUrl.CATEGORY_API)
    Call<JsonObject> getCategories();

    @GET(UrlConstants.WebUrl.LISTEN_ARTICLE)
    Call<JsonObject> getListenArticle(
            @Header(UrlConstants.API_REQUIRED.AUTHENTICATION) String Authorization);

    /**
     * Each path value is URL-encoded before it replaces its placeholder, so a token that contains
     * '/' stays within one segment.
     */
    @GET(UrlConstants.WebUrl.VALIDATE_EXPIRY)
    Call<JsonObject> getExpiryDate(
            @Header(UrlConstants.API_REQUIRED.AUTHENTICATION) String Authorization,
            @Path("package") String packageName,
            @Path("purchaseId") String productId,
            @Path("purchaseToken") String purchaseToken);


    /**
     * The literal header name equals API_REQUIRED.AUTHENTICATION. Map values are sent as their
     * toString() text.
     */
    @FormUrlEncoded
    @POST(UrlConstants.WebUrl.TOKEN)
    Call<JsonObject> getAccessToken(
            @Header("Authorization") String Authorization,
            @FieldMap HashMap<String, Object> params);


}
