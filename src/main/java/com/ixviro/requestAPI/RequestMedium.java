/*
 * Medium list response that reads the "data" JSON array as ResponseMedium entries on top of
 * DefaultPojo's content; getData returns that list directly, or null when nothing filled it.
 */
package com.ixviro.requestAPI;

import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.responseAPI.ResponseMedium;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to maintain Medium List response object
 */


public class RequestMedium extends DefaultPojo {

    @SerializedName("data")
    @Expose
    private List<ResponseMedium> data = null;

    public RequestMedium() {
        super();
    }

    public List<ResponseMedium> getData() {
        return data;
    }

}
