/*
 * Binds a list of providers to a RecyclerView as cells with a name and a logo, and draws a null
 * entry as an indeterminate progress cell. The adapter keeps the caller's list object itself, so
 * items or the null marker that the caller adds appear once the adapter is notified. Reaching the
 * bottom fires the load-more listener once and sets isLoading, which holds back further calls
 * until the caller invokes setLoaded.
 */
package com.ixviro.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.callBackInterface.OnLoadMoreListener;
import com.ixviro.responseAPI.ResponseMedium;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The media grid: logo and name of each provider, with load-more paging where a null entry is the
 * loading cell. Taps on a cell reach the fragment through its RecyclerItemClickListener; the
 * listener passed in is not called here, since inside Explore that tap already opens the item list
 * through the fragment's handler.
 */
public class MediumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private final List<ResponseMedium> arrayList;
    private final Context activity;
    private final RecyclerView rv;
    /**
     * This flag is true from the load-more call until setLoaded, so one fetch is asked for per
     * page.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;

    public MediumListAdapter(RecyclerView rv, List<ResponseMedium> arrayList, Context activity, OnClickLiseners clickLiseners) {
        this.arrayList = arrayList;
        this.activity = activity;
        this.rv = rv;
    }

    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Calls the listener once when the grid is scrolled to its end; again only after setLoaded.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.onLoadMoreListener = loadMoreListener;
        // Each call adds another scroll listener to rv but replaces the stored loader. With two
        // listeners, the first sets the shared isLoading flag before the second checks it, so
        // onLoadMore still fires once.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the last row is fully shown. This check
                // runs on every scroll-state change, for example dragging and then idle, so only
                // the flag stops repeated calls at the end.
                if (!recyclerView.canScrollVertically(1) && !isLoading) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is attached, so paging stays blocked
                    // until setLoaded.
                    isLoading = true;
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // viewType comes from getItemViewType: 0 for a provider and 1 for the null loading entry.
        if (viewType == VIEW_TYPE_ITEM) {
            return new UserViewHolder(inflater.inflate(R.layout.provider_item, parent, false));
        }
        return new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.tvTitle.setText(arrayList.get(position).getName());
            String thumb = arrayList.get(position).getThumb();
            // A missing or empty thumb shows nopreview instead of starting a Glide load.
            if (thumb != null && !thumb.isEmpty()) {
                Glide.with(activity).load(thumb).centerCrop().into(userViewHolder.ivLogo);
            } else {
                userViewHolder.ivLogo.setImageResource(R.drawable.nopreview);
            }
        } else {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no cells.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Whether the entry is null decides the cell kind. For example, the list [A, B, null]
        // gives the types 0, 0, 1, and the last cell is the spinner.
        return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private static class UserViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivLogo;
        private final TextView tvTitle;

        private UserViewHolder(View view) {
            super(view);
            ivLogo = view.findViewById(R.id.ivLogo);
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
}
