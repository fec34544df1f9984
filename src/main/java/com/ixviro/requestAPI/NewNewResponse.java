/*
 * Response tree whose top level carries a status boolean, a message, an error object and a Data
 * block, and Data in turn holds dynamic rows, a news list and a banner. Each DynamicRowsItem pairs
 * a Row header with its ItemsItem entries, and both item kinds point at a Provider, a Media and a
 * category list. Only Data, DynamicRowsItem and ItemsItem are static nested classes; Banner,
 * Provider, NewsCategoriesItem and NewsListItem are inner classes of Data, so creating one with
 * new needs an enclosing Data instance. Fields that are never filled keep Java defaults: null for
 * objects and Integer, false for booleans, 0 for ints.
 */
package com.ixviro.requestAPI;

import java.util.List;

public class NewNewResponse {

    private Data data;
    private Error error;

    private String message;

    public String getMessage() {
        return message;
    }

    public Error getError(){
        return error;
    }

    /**
     * Although it sits between the accessors, this is a plain instance field; it is false until
     * something sets it, so an unset status reads the same as a false one.
     */
    private boolean status;
    public boolean isStatus(){
        return status;
    }

    public Data getData(){

        return data;
    }

    /**
     * Static nested, so it can be created without a NewNewResponse instance; each of its three
     * parts is null when not filled, so callers should check getDynamicRows, getNewsList and
     * getBanner before use.
     */
    public static class Data{

        /**
         * If these objects are filled by a reflective JSON parser, the field names themselves act
         * as the keys, because no name annotations are present; renaming dynamic_rows or news_list
         * would then leave them null.
         */
        private List<DynamicRowsItem> dynamic_rows;

        public List<DynamicRowsItem> getDynamicRows(){
            return dynamic_rows;
        }

        private List<NewsListItem> news_list;

        public List<NewsListItem> getNewsList(){
            return news_list;
        }

        private Banner banner;

        public Banner getBanner(){
            return banner;
        }


        /**
         * Groups one Row with its items; both parts have setters, so rows can also be built by
         * hand rather than only parsed.
         */
        public static class DynamicRowsItem{

            private Row row;

            public void setRow(Row row) {
                this.row = row;
            }

            public void setItems(List<ItemsItem> items) {
                this.items = items;
            }

            public Row getRow(){
                return row;
            }

            public List<ItemsItem> getItems(){
                return items;
            }

            /**
             * Public as well as having a getter and setter, so code may replace or change the list
             * directly; getItems returns this same list, not a copy.
             */
            public List<ItemsItem> items;
        }


        /**
         * One entry within a dynamic row; unlike NewsListItem it carries its own name, thumb and
         * whiteThumbnail, and it exposes created_at through getCreatedAt.
         */
        public static class ItemsItem{

            private String author;

            private List<NewsCategoriesItem> newsCategories;

            private boolean bookmark;

            private String name;

            private String description;

            private String created_at;

            private Media media;

            private String title;

            private String thumb;

            private String external_link;

            /**
             * Written by setNews_thumb and read by getNewsThumb; the setter's name differs from
             * the field's.
             */
            private String newsThumb;

            private String updated_at;

            private String news_seen;

            private String whiteThumbnail;

            private String feedback;

            private Provider provider;

            /**
             * Primitive int, so an item whose id was never set reads as 0 rather than null.
             */
            private int id;

            public String getFeedback() {
                return feedback;
            }

            public void setFeedback(String feedback) {
                this.feedback = feedback;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public void setNewsCategories(List<NewsCategoriesItem> newsCategories) {
                this.newsCategories = newsCategories;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public void setMedia(Media media) {
                this.media = media;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setExternal_link(String external_link) {
                this.external_link = external_link;
            }

            public void setNews_thumb(String newsThumb) {
                this.newsThumb = newsThumb;
            }

            public void setUpdated_at(String updated_at) {
                this.updated_at = updated_at;
            }

            public void setProvider(Provider provider) {
                this.provider = provider;
            }

            public void setNews_seen(String news_seen) {
                this.news_seen = news_seen;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setThumb(String thumb){
                this.thumb = thumb;
            }

            public void setName(String name){
                this.name = name;
            }

            public void setWhiteThumbnail(String whiteThumbnail){
                this.whiteThumbnail = whiteThumbnail;
            }

            public String getAuthor(){
                return author;
            }

            public List<NewsCategoriesItem> getNewsCategories(){
                return newsCategories;
            }

            public String getDescription(){
                return description;
            }

            public String getCreatedAt(){
                return created_at;
            }

            public Media getMedia(){
                return media;
            }

            public String getTitle(){
                return title;
            }

            public String getExternalLink(){
                return external_link;
            }

            public boolean isBookmark(){
                return bookmark;
            }

            public void setBookmark(boolean bookmark) {
                this.bookmark = bookmark;
            }

            public String getNewsThumb(){
                return newsThumb;
            }

            public String getUpdatedAt(){
                return updated_at;
            }

            public Provider getProvider(){
                return provider;
            }

            public String getNews_seen(){
                return news_seen;
            }

            public int getId(){
                return id;
            }

            public String getThumb(){
                return thumb;
            }

            public String getName(){
                return name;
            }

            public String getWhiteThumbnail(){
                return whiteThumbnail;
            }
        }


        /**
         * Has no setters, so from Java its fields can only be filled reflectively; the primitive
         * id reads 0 when it is never set, and the string fields read null.
         */
        public class Banner{
            private String created_at;
            private String updated_at;
            private String description;
            private String redirct_identifier;
            private String redirct_to;
            private String title;
            private int id;
            private String image;
            private String redirct_item_title;

            public String getRedirct_item_title() {
                return redirct_item_title;
            }

            public String getImage(){
                return image;
            }

            public String getRedirctIdentifier(){
                return redirct_identifier;
            }

            public String getUpdatedAt(){
                return updated_at;
            }

            public String getRedirctTo(){
                return redirct_to;
            }

            public String getDescription(){
                return description;
            }

            public String getCreatedAt(){
                return created_at;
            }

            public int getId(){
                return id;
            }

            public String getTitle(){
                return title;
            }
        }


        /**
         * Shared by ItemsItem and NewsListItem through their provider fields; it has only getters,
         * so its values come from reflective filling, and id reads 0 when it is absent.
         */
        public class Provider{

            private int id;

            private String name;

            private String thumb;

            private String white_thumbnail;

            public String getThumb(){
                return thumb;
            }

            public String getName(){
                return name;
            }

            public String getWhiteThumbnail(){
                return white_thumbnail;
            }

            public int getId(){
                return id;
            }
        }

        /**
         * Category tag listed on both item types; like Provider it can only be read from Java, and
         * its id defaults to 0.
         */
        public class NewsCategoriesItem{

            private int id;

            private String name;

            public String getName(){
                return name;
            }

            public int getId(){
                return id;
            }
        }

        /**
         * One entry of the news list; unlike ItemsItem it keeps its id as a boxed Integer and also
         * carries modified_date and feedback, while isBookmark and getBookmark both read the same
         * flag.
         */
        public class NewsListItem{

            private String author;

            private List<NewsCategoriesItem> newsCategories;

            private boolean bookmark;

            private String description;

            private String created_at;

            private String title;

            private String external_link;

            private String newsThumb;

            /**
             * Camel case here, while ItemsItem names the same value updated_at; if a reflective
             * parser fills these objects, only the name that matches the incoming key gets a
             * value.
             */
            private String updatedAt;

            private String news_seen;

            private Provider provider;

            private Integer id;

            private String feedback;

            private Media media;
            private String modified_date;

            public String getFeedback() {
                return feedback;
            }

            public void setFeedback(String feedback) {
                this.feedback = feedback;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public void setNewsCategories(List<NewsCategoriesItem> newsCategories) {
                this.newsCategories = newsCategories;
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

            /**
             * Named in camel case but writes the snake_case external_link field, which
             * getExternalLink reads back.
             */
            public void setExternalLink(String external_link) {
                this.external_link = external_link;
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

            public void setProvider(Provider provider) {
                this.provider = provider;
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

            public String getAuthor(){
                return author;
            }

            public List<NewsCategoriesItem> getNewsCategories(){
                return newsCategories;
            }

            public String getDescription(){
                return description;
            }

            public String getCreated_at(){
                return created_at;
            }

            public String getTitle(){
                return title;
            }

            public String getExternalLink(){
                return external_link;
            }

            public boolean getBookmark(){
                return bookmark;
            }

            /**
             * Boxed overload: the argument is unboxed into the primitive field, so null throws
             * NullPointerException; a true or false literal goes to the primitive setBookmark
             * instead.
             */
            public void setBookmark(Boolean bookmark){
                this.bookmark = bookmark;
            }

            public String getNewsThumb(){
                return newsThumb;
            }

            public String getUpdatedAt(){
                return updatedAt;
            }

            public Provider getProvider(){
                return provider;
            }

            public String getNews_seen(){
                return news_seen;
            }

            public void setNews_seen(String news_seen){
                this.news_seen=news_seen;
            }

            public Media getMedia() {
                return media;
            }

            public void setMedia(Media media) {
                this.media = media;
            }

            /**
             * Returns the boxed value as it is, so it is null for an entry whose id was never set,
             * and unboxing that into an int throws NullPointerException.
             */
            public Integer getId(){
                return id;
            }
        }


    }
}
