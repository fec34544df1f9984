/*
 * Shows a list of strings as text rows in a RecyclerView, where a null entry stands for a loading
 * row. getItemViewType maps each entry to type 0 or 1, and onCreateViewHolder inflates
 * list_benefits or item_loading for that type. onBindViewHolder then sets the text or starts the
 * spinner. The list is kept by reference, so callers that change it must notify the adapter
 * themselves.
 */
package com.ixviro.customAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;

import java.util.List;

public class BenefitsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any other view type, which in practice is 1 from getItemViewType, yields a loading row.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final List<String> arrayList;
    private final Context activity;


    public BenefitsListAdapter(List<String> arrayList, Context activity) {
        this.arrayList = arrayList;
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(activity);

        if (viewType == VIEW_TYPE_ITEM) {

            viewHolder = new UserViewHolder(inflater.inflate(R.layout.list_benefits, parent, false));

        } else {

            viewHolder = new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
        }
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof UserViewHolder)
        {
            ((UserViewHolder) holder).tvName.setText(arrayList.get(position));

        } else if (holder instanceof  LoadingViewHolder)
        {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so getItemViewType is never asked about a position in it.
        return arrayList == null ? 0 : arrayList.size();

    }

    @Override
    public int getItemViewType(int position) {
        // For ["A", null], position 0 gives 0 and an "A" row, and position 1 gives 1 and a
        // spinner.
        return arrayList.get(position) == null ? 1 : VIEW_TYPE_ITEM;

    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {

         private final TextView tvName;

        private UserViewHolder(View view) {

            super(view);

            tvName = view.findViewById(R.id.label);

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
