/*
 * Shows publications as tiles with a logo and a name, inflated from provider_item and held by
 * UserViewHolder. Each bind fills both views from the list entry and wires the tile's tap to the
 * OnClickLiseners passed to the constructor.
 */
package com.ixviro.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.requestAPI.PublicationModal;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The publications row of the Discover screen: logo and name of each provider. A tap reports the
 * item's position as the second argument of clickListeners.
 */
public class PublicationAdapter extends RecyclerView.Adapter<PublicationAdapter.UserViewHolder> {
    private final List<PublicationModal.PublicationList> arrayList;
    private final Context activity;
    private final OnClickLiseners clickLiseners;

    public PublicationAdapter(RecyclerView rv, List<PublicationModal.PublicationList> arrayList, Context activity, OnClickLiseners clickLiseners) {
        this.arrayList = arrayList;
        this.activity = activity;
        this.clickLiseners = clickLiseners;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.provider_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        holder.tvTitle.setText(arrayList.get(position).getName());
        String thumb = arrayList.get(position).getThumb();
        // Null and empty thumbs both get the nopreview drawable, and setting it here also replaces
        // a logo left in a recycled holder by an earlier row.
        if (thumb != null && !thumb.isEmpty()) {
            Glide.with(activity).load(thumb).centerCrop().into(holder.ivLogo);
        } else {
            holder.ivLogo.setImageResource(R.drawable.nopreview);
        }
        // The lambda keeps the bind-time position and sends it as both arguments, so a tap on the
        // third tile calls clickListeners(2, 2).
        holder.itemView.setOnClickListener(v -> clickLiseners.clickListeners(position, position));
    }

    @Override
    public int getItemCount() {
        // A null list shows as no tiles.
        return arrayList == null ? 0 : arrayList.size();
    }

    /**
     * Looks up the two views once per inflated tile so that later binds reuse them.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivLogo;
        private final TextView tvTitle;

        private UserViewHolder(View view) {
            super(view);
            ivLogo = view.findViewById(R.id.ivLogo);
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }
}
