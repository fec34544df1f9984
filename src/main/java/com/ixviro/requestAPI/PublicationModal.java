package com.ixviro.requestAPI;

import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.responseAPI.ResponseMedium;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to maintain the publication (provider) list response object
 */
public class PublicationModal extends DefaultPojo {

    /**
     * "data" is the array of providers; it stays null when the reply lacks it.
     */
    @SerializedName("data")
    @Expose
    private List<PublicationList> data = null;

    public PublicationModal() {
        super();
    }

    public List<PublicationList> getData() {
        return data;
    }

    /**
     * A publication, i.e. a provider.
     */
    public static class PublicationList extends ResponseMedium {
    }
}
