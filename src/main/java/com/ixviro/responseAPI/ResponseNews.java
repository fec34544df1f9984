package com.ixviro.responseAPI;

import com.ixviro.requestAPI.Media;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One news item as the news replies send it. The item classes of the list replies extend it, so
 * the JSON of any of them reads back as this class in the player service.
 */
public class ResponseNews {

    /**
     * Boxed, so a missing "id" reads as null and unboxing it throws.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("author")
    @Expose
    private String author;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * CommonFunctions.getDateFormat expects "yyyy-MM-dd HH:mm:ss"; any other form makes it throw
     * ParseException.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("modified_date")
    @Expose
    private String modifiedDate;
    @SerializedName("external_link")
    @Expose
    private String externalLink;
    /**
     * The key is camel case, unlike the others, and must match the reply exactly.
     */
    @SerializedName("newsThumb")
    @Expose
    private String newsThumb;
    /**
     * "Yes" once the user has listened to the item, otherwise "No".
     */
    @SerializedName("news_seen")
    @Expose
    private String newsSeen;
    /**
     * The user's like ("L") or dislike ("D"), or null.
     */
    @SerializedName("feedback")
    @Expose
    private String feedback;
    /**
     * Primitive, so a missing "bookmark" reads as false.
     */
    @SerializedName("bookmark")
    @Expose
    private boolean bookmark;
    @SerializedName("provider")
    @Expose
    private ResponseMedium provider;
    @SerializedName("media")
    @Expose
    private Media media;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public String getNewsThumb() {
        return newsThumb;
    }

    public String getNewsSeen() {
        return newsSeen;
    }

    /**
     * newsSeen, feedback and bookmark are the only fields with setters; they are the parts of an
     * item that change on the client after the reply.
     */
    public void setNewsSeen(String newsSeen) {
        this.newsSeen = newsSeen;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    /**
     * Named get rather than is; callers use this name.
     */
    public boolean getBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public ResponseMedium getProvider() {
        return provider;
    }

    public Media getMedia() {
        return media;
    }
}
