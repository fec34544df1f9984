/*
 * Binds a list of news items into a RecyclerView, using one article layout for every non-null
 * entry and a spinner row for each null entry. getItemViewType tells the two apart,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the author line,
 * title, provider, images, date, duration, bookmark and download icons. It takes no click
 * callbacks, so no tap handlers are bound on its rows. Load-more works through the isLoading flag,
 * which setOnLoadMoreListener's scroll listener sets and setLoaded clears.
 */
package com.ixviro.customAdapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.callBackInterface.OnLoadMoreListener;
import com.ixviro.modalClasses.DownloadModel;
import com.ixviro.requestAPI.NewNewResponse;
import com.ixviro.utils.CommonFunctions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values returned by getItemViewType; onCreateViewHolder returns null for any other value,
     * which never occurs.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    private Context activity;
    private List<NewNewResponse.Data.NewsListItem> arrayList;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a load-more is reported until setLoaded clears it.
     */
    private boolean isLoading;
    private RecyclerView rv;

    public HomeListAdapter(RecyclerView rv, List<NewNewResponse.Data.NewsListItem> arrayList, Context activity) {
        this.arrayList = arrayList;
        this.activity = activity;
        this.rv = rv;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Must be called after each load finishes, or the scroll listener stays silent for good.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Each call adds a new scroll listener to rv. When scrolling settles at the bottom
     * (canScrollVertically(1) is false) and no load is pending, onLoadMore runs once.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && !isLoading) {
                    if (HomeListAdapter.this.onLoadMoreListener != null)
                        HomeListAdapter.this.onLoadMoreListener.onLoadMore();
                    // Set even with no listener registered, so only setLoaded re-enables the
                    // check.
                    isLoading = true;
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.inflator_home_new_adapter, parent, false);
            return new UserViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof UserViewHolder) {
            final UserViewHolder userViewHolder = (UserViewHolder) holder;
            // The author appears bold, followed by a separator and the description, all placed in
            // tvTitle; the color is the decimal int from getColor. tvDes gets the title.
            String sourceString = " <font color='" + activity.getResources().getColor(R.color.background) + "' style='bold'><bold> " + arrayList.get(position).getAuthor() + " | </bold></font>" + arrayList.get(position).getDescription();

            // The download icon shows a tick when a DownloadModel with this id is stored.
            if (DownloadModel.isDownloaded(arrayList.get(position).getId())) {
                userViewHolder.ic_download.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tick_dark));
            } else {
                userViewHolder.ic_download.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.download_));

            }

            userViewHolder.tvTitle.setText(Html.fromHtml(sourceString), TextView.BufferType.SPANNABLE);
            userViewHolder.tvDes.setText(arrayList.get(position).getTitle());
            userViewHolder.tvAuthor.setText(arrayList.get(position).getProvider().getName());
            userViewHolder.tvProvider.setText(arrayList.get(position).getProvider().getName());
            // Both icon states are set on every bind, so recycled holders do not keep a previous
            // row's bookmark icon.
            if (arrayList.get(position).getBookmark()) {
                userViewHolder.ivBookmark.setImageResource(R.drawable.bookmark_sel);
            } else {
                userViewHolder.ivBookmark.setImageResource(R.drawable.bookmark);
            }

            // The placeholder shows during the Glide load, and the error image shows if the load
            // fails; these options are reused for the provider logo.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.placeholder(R.drawable.nopreview);
            requestOptions = requestOptions.error(R.drawable.nopreview);

            String image = arrayList.get(position).getNewsThumb();

            // A null or empty URL skips Glide and shows the nopreview drawable at once.
            if (image != null && !image.isEmpty()) {
                Glide.with(activity)
                        .load(image)
                        .centerCrop()
                        .apply(requestOptions)
                        .into(userViewHolder.ivLogo);
            } else {
                userViewHolder.ivLogo.setImageResource(R.drawable.nopreview);

            }

            String profile = arrayList.get(position).getProvider().getThumb();
            if (profile != null && !profile.isEmpty()) {
                Glide.with(activity)
                        .load(profile)
                        .apply(requestOptions)
                        .into(userViewHolder.logo);
            } else {
                userViewHolder.logo.setImageResource(R.drawable.nopreview);


            }


            userViewHolder.tvDate.setVisibility(View.VISIBLE);
            // getModified_date is shown as returned, with no formatting.
            userViewHolder.tvDate.setText(arrayList.get(position).getModified_date());


            // tvTime is made visible first, so a holder hidden by an earlier parse failure
            // reappears; only ParseException hides it.
            try {
                userViewHolder.tvTime.setVisibility(View.VISIBLE);
                String formatTime = arrayList.get(position).getMedia().getFormatTime();
                String time = CommonFunctions.getTimeFromDuration(formatTime);
                userViewHolder.tvTime.setText(time);

            } catch (ParseException e) {
                userViewHolder.tvTime.setVisibility(View.GONE);

                e.printStackTrace();
            }

            // Only the exact string Yes marks the item as played; getNews_seen must not be null.
            final boolean showPlayed = (arrayList.get(position).getNews_seen().equals("Yes"));

            // rlPlayed is hidden for every item.
            userViewHolder.rlPlayed.setVisibility(View.GONE);
            // Replaces the duration text for played items; unplayed items get the play icon back.
            if (showPlayed) {
                userViewHolder.icPlay.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tick));
                userViewHolder.tvTime.setText(activity.getString(R.string.article_listen));
            } else {
                userViewHolder.icPlay.setImageDrawable(ContextCompat.getDrawable(activity, android.R.drawable.ic_media_play));
            }
        } else if (holder instanceof LoadingViewHolder) {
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
        // A null entry stands for the loading footer, so the caller adds null to show the spinner.
        return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * ic_download holds the view with id iv_download; all lookups happen once, when the holder is
     * created.
     */
    private static class UserViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvDes, tvProvider, tvTime, tvDate,tvAuthor;
        ImageView ivBookmark, logo, ivLogo,ic_download;
        RelativeLayout rlPlayed;
        ImageView icPlay;
        
        
        private UserViewHolder(View itemView) {
            super(itemView);
            ic_download = itemView.findViewById(R.id.iv_download);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDes = itemView.findViewById(R.id.tvDes);
            tvProvider = itemView.findViewById(R.id.tvProvider);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvDate = itemView.findViewById(R.id.tvDate);
            ivBookmark = itemView.findViewById(R.id.ivBookmark);
            logo = itemView.findViewById(R.id.logo);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvAuthor = itemView.findViewById(R.id.tvAuthor);
            rlPlayed = itemView.findViewById(R.id.rlPlayed);
            icPlay = itemView.findViewById(R.id.icPlayN);
        }
    }
}
