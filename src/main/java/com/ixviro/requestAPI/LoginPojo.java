/*
 * Login response shape: whatever DefaultPojo carries, plus a "data" JSON array mapped onto a list
 * of LoginDataPojo entries; the list stays null unless something fills it.
 */
package com.ixviro.requestAPI;

import com.ixviro.defaultPojo.DefaultPojo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to maintain Login response object
 */

public class LoginPojo extends DefaultPojo {

    @SerializedName("data")
    @Expose
    private List<LoginDataPojo> data = null;

    public LoginPojo() {
        super();
    }

    public List<LoginDataPojo> getData() {
        return data;
    }

}
