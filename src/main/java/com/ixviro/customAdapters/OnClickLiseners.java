package com.ixviro.customAdapters;

/**
 * Click callbacks of the list adapters: an item of a row, a category chip or banner, a bookmark or
 * download button.
 */
public interface OnClickLiseners {
    /**
     * HomeFragment reads sectionPosition as the row and itemPosition as the item inside that row.
     */
    void clickListeners(int sectionPosition, int itemPosition);

    interface OnClickCat {
        /**
         * HomeFragment uses these two arguments as row and item positions.
         */
        void clickCat(int selectedPos, int previousSelectedPos);

        void clickBanner(int selectedPos, int previousSelectedPos);
    }

    interface OnClickBookmark {
        void clickBookmark(int sectionPosition, int itemPosition);

        void clickDownload(int sectionPosition, int itemPosition);
    }
}
