/*
 * Realm-managed record of a downloaded audio item, keyed by a unique integer id, that stores
 * provider, link, thumbnail, display time and news fields alongside a bookmark flag. The static
 * isDownloaded check looks in the default Realm for a record with the given id, so saving a record
 * under an id is what later makes that check return true. Each field is a persisted column, so
 * renaming or adding fields changes the Realm schema, which needs a migration for databases that
 * already exist on a device.
 */
package com.ixviro.modalClasses;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Class for Download Audio and store it in local database using Realm
 */
public class DownloadModel extends RealmObject {

    /**
     * Realm keeps primary keys unique per table, so inserting a second record with the same id
     * through copyToRealm throws, while copyToRealmOrUpdate replaces the earlier record.
     */
    @PrimaryKey
    private Integer id;
    private String providerName;
    private String urlLink;
    private String whiteThumbnail;
    private String formattedTime;
    private String author;
    private String description;
    private String created_at;
    private String title;
    private String externalLink;
    private boolean bookmark;
    private String newsThumb;
    private String updatedAt;
    private String news_seen;
    private String modified_date;

    /**
     * Whether a download with this id is stored. Each call opens the default Realm and closes it
     * again.
     */
    public static boolean isDownloaded(Integer id) {
        // The answer goes into a local boolean before close because an object found by a Realm
        // query cannot be read once its Realm is closed; the close balances getDefaultInstance,
        // which Realm counts per thread.
        Realm realm = Realm.getDefaultInstance();
        // The field name "id" is matched as a string at run time, so renaming the id field without
        // changing this query breaks only when the query runs.
        boolean stored = realm.where(DownloadModel.class).equalTo("id", id).findFirst() != null;
        realm.close();
        return stored;
    }

    /**
     * Realm needs a public no-argument constructor to create managed instances of this model.
     */
    public DownloadModel()
    {
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public String getWhiteThumbnail() {
        return whiteThumbnail;
    }

    public void setWhiteThumbnail(String whiteThumbnail) {
        this.whiteThumbnail = whiteThumbnail;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public void setFormattedTime(String formattedTime) {
        this.formattedTime = formattedTime;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExternalLink() {
        return externalLink;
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

    public String getNewsThumb() {
        return newsThumb;
    }

    public void setNewsThumb(String newsThumb) {
        this.newsThumb = newsThumb;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getNews_seen() {
        return news_seen;
    }

    public void setNews_seen(String news_seen) {
        this.news_seen = news_seen;
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }
}
