package com.ixviro.customAdapters;

import com.ixviro.requestAPI.NewNewResponse;

/**
 * The share button of a home feed item.
 */
public interface OnClickShare {
    /**
     * This passes the item itself rather than positions.
     */
    void onShareClick(NewNewResponse.Data.ItemsItem item);
}
