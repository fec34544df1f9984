package com.ixviro.customAdapters;

/**
 * Click callbacks of the list adapters. Every method gets the index of the section (the row of an
 * outer list, where there is one) and the index of the item tapped within it.
 */
public interface OnClickLiseners {

    void clickListerners(int sectionPosition, int itemPosition);

    /**
     * A category chip or provider logo, and the banner card.
     */
    interface OnClickCat {
        void clickCat(int sectionPosition, int itemPosition);

        void clickBanner(int sectionPosition, int itemPosition);
    }

    /**
     * The bookmark and download buttons of a news item.
     */
    interface OnClickBookmark {
        void clickBookmark(int sectionPosition, int itemPosition);

        void clickDownload(int sectionPosition, int itemPosition);
    }
}
