package com.ixviro.requestAPI;

import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.responseAPI.ResponseNews;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to maintain the most watched news response object
 */
public class MostWatchedModal extends DefaultPojo {

    /**
     * Here "data" is the item array itself; it stays null when the reply lacks it.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public MostWatchedModal() {
        super();
    }

    public List<Datum> getData() {
        return data;
    }

    /**
     * A most watched news item.
     */
    public static class Datum extends ResponseNews {
    }
}
