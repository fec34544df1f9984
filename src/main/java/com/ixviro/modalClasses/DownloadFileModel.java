/*
 * Plain mutable holder for one downloadable audio item: a title, author, description, several
 * timestamp strings, thumbnail and link fields, the audio reference and a bookmark flag. Every
 * field starts as null, or false for the bookmark, and changes only through its setter, which does
 * no checks, so a caller reads back exactly what it last stored, including null. Nothing here
 * persists or validates the values, and the class carries no Realm or parsing annotations.
 */
package com.ixviro.modalClasses;

/**
 * Class for Get Downloading Audio file.
 */
public class DownloadFileModel {

    private String author;
    private String description;
    private String created_at;
    private String title;
    private String externalLink;
    /**
     * isBookmark and getBookmark both read this one primitive field, and both setBookmark
     * overloads write it, so the flag can never hold null.
     */
    private boolean bookmark;
    private String newsThumb;
    private String updatedAt;
    private String news_seen;
    private String modified_date;
    private Integer id;
    /**
     * Holds whatever string the caller stored for the audio; this class neither loads nor checks
     * it.
     */
    private String audio;
    private String whiteThumnail;
    private String providerName;
    private String href;
    private String formatedTime;

    public String getFormatedTime() {
        return formatedTime;
    }

    public void setFormatedTime(String formatedTime) {
        this.formatedTime = formatedTime;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getWhiteThumnail() {
        return whiteThumnail;
    }

    public void setWhiteThumnail(String whiteThumnail) {
        this.whiteThumnail = whiteThumnail;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExternalLink(String externalLink) {
        this.externalLink = externalLink;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public void setNewsThumb(String newsThumb) {
        this.newsThumb = newsThumb;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getTitle() {
        return title;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public boolean getBookmark() {
        return bookmark;
    }

    /**
     * Overload for a boxed Boolean: the value is unboxed into the primitive field, so passing null
     * throws NullPointerException instead of clearing the flag, and setBookmark(false) is the way
     * to clear it. Java picks this overload only for Boolean-typed arguments; a literal true or
     * false goes to the primitive version.
     */
    public void setBookmark(Boolean bookmark) {
        this.bookmark = bookmark;
    }

    public String getNewsThumb() {
        return newsThumb;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getNews_seen() {
        return news_seen;
    }

    public void setNews_seen(String news_seen) {
        this.news_seen = news_seen;
    }

    public Integer getId() {
        return id;
    }
}
