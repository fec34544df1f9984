/*
 * News response that reads the "data" JSON array as ResponseNews entries on top of DefaultPojo's
 * content; getData returns that list directly, or null when nothing filled it.
 */
package com.ixviro.requestAPI;

import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.responseAPI.ResponseNews;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to maintain news response object
 */

public class RequestNews extends DefaultPojo {

    @SerializedName("data")
    @Expose
    private List<ResponseNews> data = null;

    public RequestNews() {
        super();
    }

    public List<ResponseNews> getData() {
        return data;
    }

}
