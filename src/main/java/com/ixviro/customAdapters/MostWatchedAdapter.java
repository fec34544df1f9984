/*
 * Binds a list of most-watched entries to rows inflated from hor_home_adapter, and
 * ArticleRowHolder.bind fills each row.
 */
package com.ixviro.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.requestAPI.MostWatchedModal;

import java.util.List;

/**
 * The most-watched list of the Discover screen. Its rows' buttons are wired by the fragment.
 */
public class MostWatchedAdapter extends RecyclerView.Adapter<ArticleRowHolder> {
    private final List<MostWatchedModal.Datum> arrayList;
    private final Context activity;

    public MostWatchedAdapter(RecyclerView rv, List<MostWatchedModal.Datum> arrayList, Context activity) {
        this.arrayList = arrayList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ArticleRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // NewBookmarkAdapter uses this same row layout and holder for its item rows.
        return new ArticleRowHolder(LayoutInflater.from(activity).inflate(R.layout.hor_home_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleRowHolder holder, int position) {
        // The third argument is true here, while NewBookmarkAdapter passes false to the same
        // holder.
        holder.bind(activity, arrayList.get(position), true);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than failing.
        return arrayList == null ? 0 : arrayList.size();
    }
}
