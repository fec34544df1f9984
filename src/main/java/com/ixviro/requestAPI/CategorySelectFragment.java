package com.ixviro.requestAPI;

import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.responseAPI.ResponseNews;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to maintain the news list response object of a category or medium ("homepage-row" with a
 * filter); "data" is an object holding "news_list".
 */
public class CategorySelectFragment extends DefaultPojo {

    /**
     * Here "data" is an object rather than an array, unlike the other list replies; the items sit
     * in its "news_list".
     */
    @SerializedName("data")
    @Expose
    private Data data;

    public CategorySelectFragment() {
        super();
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("news_list")
        @Expose
        private List<News> newsList = null;

        public List<News> getNewsList() {
            return newsList;
        }

        /**
         * A news item of the list.
         */
        public static class News extends ResponseNews {
        }
    }
}
