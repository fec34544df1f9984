package com.ixviro.responseAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A medium (provider) as the "provider" reply lists it and as news items carry it in "provider".
 */
public class ResponseMedium {

    /**
     * Boxed, so a missing "id" reads as null rather than 0; thumb and whiteThumbnail are separate
     * keys of the reply.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("thumb")
    @Expose
    private String thumb;
    @SerializedName("white_thumbnail")
    @Expose
    private String whiteThumbnail;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getWhiteThumbnail() {
        return whiteThumbnail;
    }
}
