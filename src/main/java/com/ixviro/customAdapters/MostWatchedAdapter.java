package com.ixviro.customAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.modalClasses.DownloadModel;
import com.ixviro.requestAPI.MostWatchedModal;
import com.ixviro.utils.CommonFunctions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.realm.Realm;

import java.text.ParseException;
import java.util.List;

/**
 * The most-watched list of the Discover screen. Its rows' buttons are wired by the fragment.
 */
public class MostWatchedAdapter extends RecyclerView.Adapter<MostWatchedAdapter.UserViewHolder> {
    private final List<MostWatchedModal.Datum> arrayList;
    private final Context activity;

    public MostWatchedAdapter(RecyclerView rv, List<MostWatchedModal.Datum> arrayList, Context activity) {
        this.arrayList = arrayList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.hor_home_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        MostWatchedModal.Datum item = arrayList.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvSubTitle.setText(item.getDescription());
        holder.tvAuthor.setText(item.getProvider().getName());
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

    static class UserViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_download, ivBookmark, ivLogo, tv_logo, icPlayN;
        private final TextView tvTitle, tvSubTitle, tvTime, tvAuthor;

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
            tvAuthor = view.findViewById(R.id.tvAuthor);
        }
    }
}
