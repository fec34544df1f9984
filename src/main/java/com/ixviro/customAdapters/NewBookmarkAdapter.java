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
import com.ixviro.responseAPI.BookmarkModel;
import com.ixviro.utils.CommonFunctions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.realm.Realm;

import java.text.ParseException;
import java.util.List;

/**
 * The user's bookmarks with load-more paging; a null entry is the loading row. The rows' buttons
 * are wired by the fragment.
 */
public class NewBookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    private final List<BookmarkModel.Datum> arrayList;
    private final Context activity;
    private final RecyclerView rv;
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;

    public NewBookmarkAdapter(RecyclerView rv, List<BookmarkModel.Datum> arrayList, Context activity) {
        this.arrayList = arrayList;
        this.activity = activity;
        this.rv = rv;
    }

    /**
     * Call after a page arrives, or the listener never fires again.
     */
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
            return new UserViewHolder(inflater.inflate(R.layout.hor_home_adapter, parent, false));
        }
        return new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
            return;
        }
        UserViewHolder holder = (UserViewHolder) viewHolder;
        BookmarkModel.Datum item = arrayList.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvSubTitle.setText(item.getDescription());
        holder.ivBookmark.setImageResource(item.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.nopreview)
                .error(R.drawable.nopreview);
        if (item.getNewsThumb() != null && !item.getNewsThumb().isEmpty()) {
            Glide.with(activity).load(item.getNewsThumb()).centerCrop().apply(options).into(holder.ivLogo);
        } else {
            holder.ivLogo.setImageResource(R.drawable.nopreview);
        }
        String logo = item.getProvider().getWhiteThumbnail();
        if (logo != null && !logo.isEmpty()) {
            Glide.with(activity).load(logo).apply(options).into(holder.tv_logo);
        } else {
            holder.tv_logo.setImageResource(R.drawable.nopreview);
        }

        // A time that cannot be parsed hides the duration.
        try {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(CommonFunctions.getTimeFromDuration(item.getMedia().getFormatTime()));
        } catch (ParseException e) {
            holder.tvTime.setVisibility(View.GONE);
        }

        // The tick means the item is stored as downloaded.
        DownloadModel downloadModel = Realm.getDefaultInstance().where(DownloadModel.class)
                .equalTo("id", item.getId()).findFirst();
        holder.iv_download.setImageDrawable(ContextCompat.getDrawable(activity, downloadModel != null ? R.drawable.tick_dark : R.drawable.download_));

        // A listened item shows the tick and the listened label instead of the duration.
        if ("Yes".equals(item.getNewsSeen())) {
            holder.icPlayN.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tick));
            holder.tvTime.setText(activity.getString(R.string.article_listen));
        } else {
            holder.icPlayN.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_download, ivBookmark, ivLogo, tv_logo, icPlayN;
        private final TextView tvTitle, tvSubTitle, tvTime;

        private UserViewHolder(View view) {
            super(view);
            iv_download = view.findViewById(R.id.iv_download);
            ivBookmark = view.findViewById(R.id.ivBookmark);
            ivLogo = view.findViewById(R.id.ivLogo);
            tv_logo = view.findViewById(R.id.tv_logo);
            icPlayN = view.findViewById(R.id.icPlayN);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSubTitle = view.findViewById(R.id.tvDes);
            tvTime = view.findViewById(R.id.tvTime);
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
