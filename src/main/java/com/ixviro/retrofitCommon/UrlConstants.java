/*
 * Holds the Authorization header name, the bearer prefix and the relative endpoint paths used by
 * the service annotations.
 */
package com.ixviro.retrofitCommon;

public class UrlConstants
{
    public interface API_REQUIRED
    {
        String AUTHENTICATION = "Authorization";
        String BEARER = "Bearer ";
    }
    public interface WebUrl {

        /**
         * These paths have no leading slash, so Retrofit appends them to the base URL's path. A
         * leading '/' would drop the base path and resolve from the host root.
         */
        String LOGIN = "user/login";
        String LOGIN_SOCIAL = "user/social-login";
        String LOGOUT_API = "user/logout";
        String CATEGORY = "category";
        String NEWS_LIST = "news?top=10";
        String CHOICES = "user/interest";
        /**
         * CATEGORY_API has the same path as CATEGORY, and PUBLICATIONS has the same path as
         * MEDIUM_API. Editing one constant does not change its twin.
         */
        String CATEGORY_API = "category";
        String MEDIUM_API = "provider";
        String PUBLICATIONS = "provider";
        String RESET_PASSWORD = "user/reset-password";
        String DELETE_ACCOUNT = "user/delete";
        String FORGOT = "user/forgot-password";
        String CONTACT_US = "user/contact";
        String REGISTER = "user/register";
        String NEWS_READ = "news/news-read";
        String ADD_REMOVE_BOOKMARK = "news/add-bookmark";
        String BOOKMARKED_LIST = "news/bookmark-listing";
        String TOKEN = "token";
        String LISTEN_ARTICLE = "user/total-listen";
        String NEWS_LIST_NEW = "homepage-row";
        String VALIDATE_EXPIRY = "{package}/purchases/subscriptions/{purchaseId}/tokens/{purchaseToken}";
    }
}
