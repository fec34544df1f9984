/*
 * Shows a home feed of dynamic rows, where a null row is a loading spinner and every other row is
 * one of three cases chosen by its row-type string. "All_Article_Banner" shows an image card,
 * "All_Article_Ixviro_03" shows a vertical nested list built from a copy of the row's items, and
 * any other type shows a horizontal nested list built directly on the row's items. Each nested
 * list gets a new HomeInnerAdapter that receives the click, category, bookmark and share callbacks
 * and the outer position. The vertical row's copy and adapter are kept in alVer and adapterVer, so
 * addLoad and removeLoader can add or remove a null placeholder there. Outer paging uses a
 * scroll-to-bottom trigger guarded by isLoading; removeLoader re-arms it.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.callBackInterface.OnLoadMoreListener;
import com.ixviro.requestAPI.NewNewResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class HomeHorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final Context activity;
    private final List<NewNewResponse.Data.DynamicRowsItem> arrayList;
    private final RecyclerView rv;
    /**
     * These four callbacks are handed unchanged to every inner adapter created during binding.
     */
    OnClickLiseners clickLiseners;
    OnClickLiseners.OnClickCat clickcat;
    OnClickLiseners.OnClickBookmark bookmark;
    OnClickShare onClickShare;
    /**
     * Replaced on every horizontal bind, so it refers only to the most recently bound horizontal
     * row.
     */
    HomeInnerAdapter adapter;
    /**
     * The adapter for the most recently bound vertical row; addLoad and removeLoader notify it.
     */
    HomeInnerAdapter adapterVer;
    /**
     * Backing list of the last vertical "All_Article_Ixviro_03" row bound; addLoad and
     * removeLoader work on it.
     */
    List<NewNewResponse.Data.ItemsItem> alVer;
    /**
     * Cleared by setLoaded, which removeLoader also calls.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;

    public HomeHorAdapter(RecyclerView rv, List<NewNewResponse.Data.DynamicRowsItem> arrayList, Context activity,
                          OnClickLiseners clickLiseners, OnClickLiseners.OnClickCat clickcat, OnClickLiseners.OnClickBookmark bookmark, OnClickShare onClickShare) {
        this.arrayList = arrayList;
        this.activity = activity;
        this.rv = rv;
        this.clickLiseners = clickLiseners;
        this.clickcat = clickcat;
        this.bookmark = bookmark;
        this.onClickShare = onClickShare;
    }

    @Override
    public long getItemId(int position) {
        // Delegates to the default, which returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Adds a new scroll listener on each call; the shared isLoading flag keeps extra listeners
     * from requesting a second load.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1)) {
                    if (!isLoading) {
                        if (HomeHorAdapter.this.onLoadMoreListener != null) {
                            HomeHorAdapter.this.onLoadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.home_row_inner, parent, false);
            return new UserViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;


            // The row type must be non-null, since equals is called on it.
            if (arrayList.get(position).getRow().getRowType().equals("All_Article_Banner")) {
                userViewHolder.banner.setVisibility(View.VISIBLE);
                // Holders are recycled, so every branch sets all three visibilities; otherwise a
                // banner could keep a list from an earlier row.
                userViewHolder.tvTitle.setVisibility(View.GONE);
                userViewHolder.horList.setVisibility(View.GONE);
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.trans_grey)
                        .error(R.color.trans_grey);
                Glide.with(activity)
                        .load(arrayList.get(position).getRow().getImage())
                        .centerCrop().apply(options)
                        .into(userViewHolder.banner_pic);
                userViewHolder.tvCardTitle.setText(arrayList.get(position).getRow().getTitle());
                userViewHolder.tvDis.setText(arrayList.get(position).getRow().getCreatedAt());
                // Reports (0, 0) for every banner, whatever its position.
                userViewHolder.banner_pic.setOnClickListener(view -> {
                    clickcat.clickBanner(0, 0);
                });

            } else if(arrayList.get(position).getRow().getRowType().equals("All_Article_Ixviro_03")) {
                userViewHolder.tvTitle.setVisibility(View.VISIBLE);
                userViewHolder.horList.setVisibility(View.VISIBLE);
                userViewHolder.banner.setVisibility(View.GONE);
                // A new copy is made on each bind, so addLoad and removeLoader change this list
                // and not the row's own item list.
                alVer = new ArrayList<>();
                alVer.addAll(arrayList.get(position).getItems());

                adapterVer = new HomeInnerAdapter(userViewHolder.horList, alVer, activity, arrayList.get(position).getRow().getRowType(), clickLiseners,
                        clickcat, position, bookmark, onClickShare);

                LinearLayoutManager layoutManager = new LinearLayoutManager(
                        activity,
                        LinearLayoutManager.VERTICAL,
                        false);


                    userViewHolder.horList.setLayoutManager(layoutManager);
                    userViewHolder.horList.setAdapter(adapterVer);

                    // Uses the string resource rather than the row's title.
                    userViewHolder.tvTitle.setText(activity.getText(R.string.all_article));
            } else
                {
                    userViewHolder.tvTitle.setVisibility(View.VISIBLE);
                    userViewHolder.horList.setVisibility(View.VISIBLE);
                    userViewHolder.banner.setVisibility(View.GONE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(
                            activity,
                            LinearLayoutManager.HORIZONTAL,
                            false);
                    // Uses the row's item list directly, without copying.
                    adapter = new HomeInnerAdapter(userViewHolder.horList,
                            arrayList.get(position).getItems(), activity, arrayList.get(position).getRow().getRowType(), clickLiseners,
                            clickcat, position, bookmark, onClickShare);
                    userViewHolder.horList.setLayoutManager(layoutManager);
                    userViewHolder.horList.setAdapter(adapter);

                    userViewHolder.tvTitle.setText(arrayList.get(position).getRow().getTitle());
                }





        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Needs a vertical row bound with at least one element in alVer; for example, 10 items plus a
     * placeholder is size 11, removing index 10 leaves size 10, and index 10 is notified.
     */
    public void removeLoader() {
        alVer.remove(alVer.size() - 1);
        adapterVer.notifyItemRemoved(alVer.size());
        setLoaded();
    }
    /**
     * Adds a null placeholder at the end; with 10 items it lands at index 10, which is the index
     * notified.
     */
    public void addLoad() {
        alVer.add(null);
        adapterVer.notifyItemInserted(alVer.size() - 1);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null row becomes the loading row.
        return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * One layout holds both the banner card and the titled nested list, and binding shows one of
     * them.
     */
    private static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        CardView banner;
        ImageView banner_pic;
        RecyclerView horList;
        TextView tvCardTitle;
        TextView tvDis;


        private UserViewHolder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tvTitle);
            banner = v.findViewById(R.id.banner);
            banner_pic = v.findViewById(R.id.banner_pic);
            horList = v.findViewById(R.id.horList);
            tvCardTitle = v.findViewById(R.id.tvCardTitle);
            tvDis = v.findViewById(R.id.tvDis);
        }
    }
}
