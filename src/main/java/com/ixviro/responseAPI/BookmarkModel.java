package com.ixviro.responseAPI;

import com.ixviro.defaultPojo.DefaultPojo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to maintain the bookmark list response object
 */
public class BookmarkModel extends DefaultPojo {

    /**
     * "data" is the item array; it stays null when the reply lacks it.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public BookmarkModel() {
        super();
    }

    public List<Datum> getData() {
        return data;
    }

    /**
     * A bookmarked news item.
     */
    public static class Datum extends ResponseNews {
    }
}
