/*
 * Registration response shape: DefaultPojo's content plus a "data" JSON array mapped onto
 * LoginDataPojo entries, the same entry type the login response uses; the list is null unless
 * something fills it.
 */
package com.ixviro.requestAPI;

import com.ixviro.defaultPojo.DefaultPojo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to maintain Register response object
 */

public class RegisterPojo extends DefaultPojo {

    @SerializedName("data")
    @Expose
    private List<LoginDataPojo> data = null;

    public RegisterPojo() {
        super();
    }

    public List<LoginDataPojo> getData() {
        return data;
    }
}
