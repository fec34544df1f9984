/*
 * Shows ResponseCategory names as tags whose layout and click handling depend on type. For
 * "interest", rows use interest_adapter and a click toggles selection; any other type uses
 * category_tag, and a click always clears selection. Selection lives on each item through
 * isSelectedPosition, so onBindViewHolder redraws it, and every click reports the position through
 * clickCat. Null entries become loading rows, and load-more works as in BookmarkedListAdapter:
 * setOnLoadMoreListener fires once at the bottom and waits for setLoaded.
 */
package com.ixviro.customAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.callBackInterface.OnLoadMoreListener;
import com.ixviro.responseAPI.ResponseCategory;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    /**
     * Returned by getItemViewType for null entries, which render as a spinner row.
     */
    private final int VIEW_TYPE_LOADING = 1;
    private final List<ResponseCategory> arrayList;
    private final Context activity;
    int selectedPosition = -1;
    OnClickLiseners.OnClickCat clickLiseners;
    /**
     * Compared with equals throughout, so it must not be null; "interest" and "cat" are the only
     * values the code tests for.
     */
    String type;
    /**
     * Blocks repeated onLoadMore calls until setLoaded clears it.
     */
    private boolean isLoading;
    private final RecyclerView rv;
    private OnLoadMoreListener onLoadMoreListener;

    public CategoryAdapter(RecyclerView rv, List<ResponseCategory> arrayList, Context activity, OnClickLiseners.OnClickCat clickLiseners, String type) {
        this.arrayList = arrayList;
        this.activity = activity;
        this.rv = rv;
        this.clickLiseners = clickLiseners;
        this.type = type;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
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

                // Fires when scrolling stops at the bottom edge and no load is pending; the flag
                // is set even when no listener exists.
                if (!recyclerView.canScrollVertically(1) && !isLoading) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(activity);

        if (viewType == VIEW_TYPE_ITEM) {
            // Only "interest" selects interest_adapter; every other type, "cat" included, inflates
            // category_tag.
            viewHolder = new UserViewHolder(type.equals("interest") ? inflater.inflate(R.layout.interest_adapter, parent, false) :
                    inflater.inflate(R.layout.category_tag, parent, false));
        } else if (viewType == VIEW_TYPE_LOADING) {
            viewHolder = new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
        }
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).tv_tag.setText(arrayList.get(position).getName());
            // A reused row shows the selection of the item it now holds.
            ((UserViewHolder) holder).layout.setBackground(ContextCompat.getDrawable(activity, arrayList.get(position).isSelectedPosition() ? R.drawable.circular_button_corner_parrot : R.drawable.dark_stroke));

            ((UserViewHolder) holder).layout.setOnClickListener((view) -> {
                // For "interest", a click flips the item's selection: an unselected tag becomes
                // selected on the first click and unselected on the second. For any other type the
                // else branch always runs, setting dark_stroke and false.
                if (type.equals("interest") && !arrayList.get(position).isSelectedPosition()) {
                    ((UserViewHolder) holder).layout.setBackground(ContextCompat.getDrawable(activity, R.drawable.circular_button_corner_parrot));
                    arrayList.get(position).setSelectedPosition(true);
                } else {
                    ((UserViewHolder) holder).layout.setBackground(ContextCompat.getDrawable(activity, R.drawable.dark_stroke));
                    arrayList.get(position).setSelectedPosition(false);
                }
                // Both arguments carry the same bound position.
                clickLiseners.clickCat(position, position);
            });
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        if (arrayList == null) {
            return 0;
        } else if (arrayList.size() > 6 && !type.equals("cat") && !type.equals("interest")) {
            return 7;
        } else if (type.equals("interest")) {
            return arrayList.size();
        } else {
            return arrayList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tag;
        LinearLayout layout;

        private UserViewHolder(View view) {
            super(view);
            tv_tag = view.findViewById(R.id.tv_tag);
            // Carries both the selection background and the click listener for the row.
            layout = view.findViewById(R.id.layout);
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
