/*
 * Category list response: DefaultPojo's content plus the "data" JSON array read as
 * ResponseCategory entries; @Expose keeps the field in when Gson is set to skip fields without it,
 * and the list is null unless filled.
 */
package com.ixviro.requestAPI;

import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.responseAPI.ResponseCategory;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to maintain Category List response object
 */

public class RequestCategory extends DefaultPojo {

    @SerializedName("data")
    @Expose
    private List<ResponseCategory> data = null;

    public RequestCategory() {
        super();
    }

    public List<ResponseCategory> getData() {
        return data;
    }

}
