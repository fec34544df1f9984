/*
 * Shows a list of DownloadModel entries in a RecyclerView, turning each null entry into a loading
 * row with a spinner and every other entry into a card with title, description, provider, two
 * thumbnails and a time label. The list is kept by reference, so the caller changes it (including
 * adding or removing the null placeholder) and notifies the adapter. Paging runs through
 * setOnLoadMoreListener: a scroll listener on the same RecyclerView calls onLoadMore when the list
 * can no longer scroll down, and the isLoading flag blocks further calls until the caller calls
 * setLoaded.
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
import com.ixviro.modalClasses.DownloadModel;
import com.ixviro.utils.CommonFunctions;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns one of these two values, and onCreateViewHolder uses it to choose
     * the layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final Context activity;
    /**
     * Assigned without copying, so changes the caller makes show up at the next notify; a null
     * element marks a loading row.
     */
    private final List<DownloadModel> arrayList;
    private final RecyclerView rv;
    /**
     * Set to true right after a load is requested, and cleared only by setLoaded, so if setLoaded
     * is never called no further load is requested.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;

    public DownloadAdapter(RecyclerView rv, List<DownloadModel> arrayList, Context activity)
    {
        this.arrayList = arrayList;
        this.activity = activity;
        this.rv = rv;
    }
    @Override
    public long getItemId(int position) {
        // Delegates to the default, which returns RecyclerView.NO_ID because stable ids are not
        // enabled.
        return super.getItemId(position);
    }

    /**
     * Call this once the load started by onLoadMore has finished, so that reaching the bottom can
     * start the next one.
     */
    public void setLoaded()
    {
        isLoading = false;
    }

    /**
     * Each call adds one more scroll listener to rv; with two listeners, the first to run sets
     * isLoading and the second then skips, so only one load is requested.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener)
    {
        this.onLoadMoreListener = onLoadMoreListener;

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false at the bottom, and also when the content is too
                // short to scroll, so any scroll-state change in that case requests a load.
                if (!recyclerView.canScrollVertically(1))
                {
                    if (!isLoading)
                    {
                        if (DownloadAdapter.this.onLoadMoreListener != null)
                        {
                            DownloadAdapter.this.onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so the guard still closes.
                        isLoading = true;
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM)
        {
            View view = LayoutInflater.from(activity).inflate(R.layout.hor_home_adapter, parent, false);
            return new UserViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_LOADING)
        {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        // Not reached, since getItemViewType only returns the two handled types.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder)
        {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.tvTitle.setText(arrayList.get(position).getTitle());
            userViewHolder.tvSubTitle.setText(arrayList.get(position).getDescription());
            userViewHolder.tvProvider.setText(arrayList.get(position).getProviderName());
            // The bookmark icon is hidden in this list, but its image is still set to match the
            // item's flag.
            userViewHolder.ivBookmark.setVisibility(View.GONE);
            userViewHolder.ivBookmark.setImageResource(arrayList.get(position).isBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
            userViewHolder.save.setImageResource(R.drawable.tick_dark);

            String thumb = arrayList.get(position).getNewsThumb();
            if (thumb != null && !thumb.isEmpty())
            {
                Glide.with(activity)
                        .load(thumb)
                        .centerCrop()
                        .into(userViewHolder.ivLogo);
            }
            else
            {
                userViewHolder.ivLogo.setImageResource(R.drawable.nopreview);
            }

            String whiteThumb = arrayList.get(position).getWhiteThumbnail();
            if (whiteThumb != null && !whiteThumb.isEmpty())
            {
                Glide.with(activity).load(whiteThumb).into(userViewHolder.tv_logo);
            }
            else
                {
                    userViewHolder.tv_logo.setImageResource(R.drawable.nopreview);
                }
            // The label is made visible first because a recycled holder may have been hidden by an
            // earlier parse failure.
            try
            {
                userViewHolder.tvTime.setVisibility(View.VISIBLE);
                userViewHolder.tvTime.setText(CommonFunctions.getTimeFromDuration(arrayList.get(position).getFormattedTime()));
            }
            catch (ParseException e)
            {
                // A time that CommonFunctions cannot parse hides the label rather than showing
                // stale text from a recycled row.
                userViewHolder.tvTime.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
        else if (holder instanceof LoadingViewHolder)
        {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Expects a valid position; a null entry becomes the loading row.
        return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private static class LoadingViewHolder extends  RecyclerView.ViewHolder
    {
        private final ProgressBar progressBar;
        private LoadingViewHolder(View view)
        {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Looks up the views once per holder; tvSubTitle, tvProvider and save are bound to the tvDes,
     * tvAuthor and iv_download ids.
     */
    public static class UserViewHolder extends  RecyclerView.ViewHolder
    {
        private final TextView tvTitle;
        private final TextView tvSubTitle;
        private final TextView tvTime;
        private final TextView tvProvider;
        private final ImageView ivBookmark;
        private final ImageView ivLogo;
        private final ImageView tv_logo;
        private final ImageView save;
        private UserViewHolder(View v)
        {
            super(v);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvSubTitle = v.findViewById(R.id.tvDes);
            tvTime = v.findViewById(R.id.tvTime);
            tvProvider = v.findViewById(R.id.tvAuthor);
            ivBookmark = v.findViewById(R.id.ivBookmark);
            ivLogo = v.findViewById(R.id.ivLogo);
            tv_logo = v.findViewById(R.id.tv_logo);
            save = v.findViewById(R.id.iv_download);
        }
    }
}
