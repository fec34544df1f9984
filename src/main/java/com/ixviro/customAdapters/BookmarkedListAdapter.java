/*
 * Lists news items as rows showing title, description, bookmark state, thumbnail, provider logo,
 * duration, and download and listened markers; null entries become loading rows.
 * setOnLoadMoreListener adds a scroll listener that calls onLoadMore when the list cannot scroll
 * further down. The isLoading flag then blocks further calls until setLoaded is run. Rows are
 * recycled, so onBindViewHolder sets every image and text in both branches to clear what the row
 * showed for an earlier item.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.callBackInterface.OnLoadMoreListener;
import com.ixviro.modalClasses.DownloadModel;
import com.ixviro.requestAPI.CategorySelectFragment;
import com.ixviro.utils.CommonFunctions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.util.List;

public class BookmarkedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final List<CategorySelectFragment.Data.News> arrayList;
    private final Context activity;
    private final RecyclerView rv;
    /**
     * Starts false so the first arrival at the bottom loads; it stays true from the onLoadMore
     * call until setLoaded.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;

    public BookmarkedListAdapter(RecyclerView rv, List<CategorySelectFragment.Data.News> arrayList, Context activity) {
        this.arrayList = arrayList;
        this.activity = activity;
        this.rv = rv;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Clears the flag, so the next time scrolling stops at the bottom edge, onLoadMore is called
     * again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.onLoadMoreListener = loadMoreListener;

        // Each call registers a further scroll listener on rv; every listener reads the same
        // isLoading and onLoadMoreListener fields.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false at the bottom edge, so this fires on a scroll
                // state change there. isLoading is set even when no listener exists, and after
                // that nothing loads until setLoaded.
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

            viewHolder = new UserViewHolder(inflater.inflate(R.layout.hor_home_adapter, parent, false));

        } else {

            viewHolder = new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof UserViewHolder) {

            ((UserViewHolder) holder).tvTitle.setText(arrayList.get(position).getTitle());
            ((UserViewHolder) holder).tvSubTitle.setText(arrayList.get(position).getDescription());
            ((UserViewHolder) holder).ivBookmark.setImageResource(arrayList.get(position).getBookmark() ? R.drawable.bookmark_sel :
                    R.drawable.bookmark);

            String url = arrayList.get(position).getNewsThumb();

            // One options object serves both image loads, showing nopreview while loading and on
            // error.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.nopreview)
                    .error(R.drawable.nopreview);
            if (url != null && !url.isEmpty()) {
                Glide.with(activity).load(url).centerCrop().apply(options).into(((UserViewHolder) holder).ivLogo);

            } else {
                ((UserViewHolder) holder).ivLogo.setImageResource(R.drawable.nopreview);
            }

            // Each non-null item must have a provider; a blank white thumbnail falls back to
            // nopreview, the same as the main image.
            String logo = arrayList.get(position).getProvider().getWhiteThumbnail();
            if (logo != null && !logo.isEmpty()) {
                Glide.with(activity).load(logo).apply(options).into(((UserViewHolder) holder).tv_logo);
            } else {
                ((UserViewHolder) holder).tv_logo.setImageResource(R.drawable.nopreview);
            }

            // tvTime is made visible first because a reused row may have been hidden by an earlier
            // parse failure; a ParseException hides it again for this item.
            try {
                ((UserViewHolder) holder).tvTime.setVisibility(View.VISIBLE);
                // The seen check below runs after this, so its label replaces the duration. If
                // parsing failed, a seen item's label is set on the hidden view.
                String duration = CommonFunctions.getTimeFromDuration(arrayList.get(position).getMedia().getFormatTime());
                ((UserViewHolder) holder).tvTime.setText(duration);
            } catch (ParseException e) {
                ((UserViewHolder) holder).tvTime.setVisibility(View.GONE);
                e.printStackTrace();
            }

            // The tick icon means the id is stored as downloaded.
            if (DownloadModel.isDownloaded(arrayList.get(position).getId())) {
                ((UserViewHolder) holder).iv_download.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tick_dark));
            } else {
                ((UserViewHolder) holder).iv_download.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.download_));
            }
            // Seen items replace the duration with the listened label; others show the play icon.
            if (arrayList.get(position).getNewsSeen().equals("Yes")) {

                ((UserViewHolder) holder).icPlayN.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tick));
                ((UserViewHolder) holder).tvTime.setText(activity.getString(R.string.article_listen));

            } else {
                ((UserViewHolder) holder).icPlayN.setImageDrawable(ContextCompat.getDrawable(activity, android.R.drawable.ic_media_play));
            }

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries get type 1 and a spinner, so the item getters in onBindViewHolder are only
        // called on non-null entries.
        return arrayList.get(position) == null ? 1 : VIEW_TYPE_ITEM;
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_download;
        private final TextView tvTitle;
        private final TextView tvSubTitle;
        private final TextView tvTime;
        private final ImageView ivBookmark;
        private final ImageView ivLogo;
        /**
         * Receives the provider thumbnail loaded in onBindViewHolder.
         */
        private final ImageView tv_logo;
        private final ImageView icPlayN;

        private UserViewHolder(View view) {
            super(view);

            iv_download = view.findViewById(R.id.iv_download);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSubTitle = view.findViewById(R.id.tvDes);
            tvTime = view.findViewById(R.id.tvTime);
            ivBookmark = view.findViewById(R.id.ivBookmark);
            ivLogo = view.findViewById(R.id.ivLogo);
            tv_logo = view.findViewById(R.id.tv_logo);
            icPlayN = view.findViewById(R.id.icPlayN);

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
