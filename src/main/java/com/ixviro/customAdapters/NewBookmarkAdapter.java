/*
 * Shows bookmarked items in one RecyclerView, mixing item rows with a progress row wherever the
 * list holds null. getItemViewType picks the row kind from the list entry, and onCreateViewHolder
 * and onBindViewHolder follow that choice. Paging goes through setOnLoadMoreListener, which adds a
 * scroll listener to the RecyclerView given at construction. When the list reaches its bottom,
 * that listener calls onLoadMore once and sets isLoading. The owner must call setLoaded after the
 * page arrives so the next bottom hit can fire.
 */
package com.ixviro.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.callBackInterface.OnLoadMoreListener;
import com.ixviro.responseAPI.BookmarkModel;

import java.util.List;

/**
 * The user's bookmarks with load-more paging; a null entry is the loading row. The rows' buttons
 * are wired by the fragment.
 */
public class NewBookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType: 0 for a bookmark row, 1 for the progress row.
     */
    private static final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    private final List<BookmarkModel.Datum> arrayList;
    private final Context activity;
    private final RecyclerView rv;
    /**
     * Starts false, so the first bottom hit after setOnLoadMoreListener triggers a load.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;

    public NewBookmarkAdapter(RecyclerView rv, List<BookmarkModel.Datum> arrayList, Context activity) {
        this.arrayList = arrayList;
        this.activity = activity;
        this.rv = rv;
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.onLoadMoreListener = loadMoreListener;
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires once the list can no longer scroll down; isLoading blocks repeats until
                // setLoaded.
                if (!recyclerView.canScrollVertically(1) && !isLoading) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no callback is stored, so setLoaded is still needed before
                    // another bottom hit can fire.
                    isLoading = true;
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == VIEW_TYPE_ITEM) {
            return new ArticleRowHolder(inflater.inflate(R.layout.hor_home_adapter, parent, false));
        }
        return new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The loading row is recognised by its holder class, and binding it only keeps its bar
        // spinning.
        if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
            return;
        }
        ((ArticleRowHolder) viewHolder).bind(activity, arrayList.get(position), false);
    }

    @Override
    public int getItemCount() {
        // A null list reports no rows, so getItemViewType is never reached for it.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry means the loading row: a list of a, b, null gives item, item, loading.
        return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
}
