package com.ixviro.customAdapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.modalClasses.DownloadModel;
import com.ixviro.responseAPI.ResponseNews;
import com.ixviro.utils.CommonFunctions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;

/**
 * An article row (hor_home_adapter) of the most-watched and bookmark lists. The rows' buttons are
 * wired by the fragments.
 */
class ArticleRowHolder extends RecyclerView.ViewHolder {
    private final ImageView iv_download, ivBookmark, ivLogo, tv_logo, icPlayN;
    private final TextView tvTitle, tvSubTitle, tvTime, tvAuthor;

    ArticleRowHolder(View view) {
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

    /** The provider's name goes into the author line only where the list asks for it. */
    void bind(Context activity, ResponseNews item, boolean showProvider) {
        tvTitle.setText(item.getTitle());
        tvSubTitle.setText(item.getDescription());
        // Without showProvider, tvAuthor is not touched here.
        if (showProvider) {
            tvAuthor.setText(item.getProvider().getName());
        }
        ivBookmark.setImageResource(item.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);

        // One placeholder and error image serve both the thumbnail and the provider logo.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.nopreview)
                .error(R.drawable.nopreview);
        // A null or empty URL sets nopreview directly, without a Glide request.
        if (item.getNewsThumb() != null && !item.getNewsThumb().isEmpty()) {
            Glide.with(activity).load(item.getNewsThumb()).centerCrop().apply(options).into(ivLogo);
        } else {
            ivLogo.setImageResource(R.drawable.nopreview);
        }
        // tv_logo gets the provider's white thumbnail, with the same fallback.
        String logo = item.getProvider().getWhiteThumbnail();
        if (logo != null && !logo.isEmpty()) {
            Glide.with(activity).load(logo).apply(options).into(tv_logo);
        } else {
            tv_logo.setImageResource(R.drawable.nopreview);
        }

        // A time that cannot be parsed hides the duration.
        try {
            // Made visible first, since a reused row may have been hidden by an earlier parse
            // failure.
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(CommonFunctions.getTimeFromDuration(item.getMedia().getFormatTime()));
        } catch (ParseException e) {
            tvTime.setVisibility(View.GONE);
        }

        // The tick means the item is stored as downloaded.
        iv_download.setImageDrawable(ContextCompat.getDrawable(activity, DownloadModel.isDownloaded(item.getId()) ? R.drawable.tick_dark : R.drawable.download_));

        // A listened item shows the tick and the listened label instead of the duration.
        if ("Yes".equals(item.getNewsSeen())) {
            icPlayN.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.tick));
            tvTime.setText(activity.getString(R.string.article_listen));
        } else {
            icPlayN.setImageResource(android.R.drawable.ic_media_play);
        }
    }
}
