/*
 * Declares the callback that the adapters' scroll listeners call to request more items.
 */
package com.ixviro.callBackInterface;

public interface OnLoadMoreListener {
    void onLoadMore();
}
