/*
 * Login response shape that reads the "data" JSON array as ResponseLogin entries on top of
 * DefaultPojo's content; getData returns that list directly, or null when nothing filled it.
 */
package com.ixviro.requestAPI;

import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.responseAPI.ResponseLogin;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to maintain Login Response object
 */


public class RequestLogin extends DefaultPojo {

    @SerializedName("data")
    @Expose
    private List<ResponseLogin> data = null;

    public RequestLogin() {
        super();
    }

    public List<ResponseLogin> getData() {
        return data;
    }

}
