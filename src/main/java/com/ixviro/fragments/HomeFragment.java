/*
 * Loads the home feed page by page and handles the taps on it. Every request first goes through
 * InternetServices.isOnline, whose callback response sends homeAPI or bookmarkAPI depending on the
 * label passed as data. onResponse then dispatches by tag to responseHomeAPI or
 * responseBookmarkAPI. The first page replaces list and banner, and later pages add to the row of
 * type All_Article_Ixviro_03, with currentPage and totalPage bounding the paging. Bookmark taps
 * store selectedRow and selectedItem, which the request and its reply read back. Play, download
 * and share hand the item to MainActivity.
 */
package com.ixviro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.customAdapters.HomeHorAdapter;
import com.ixviro.customAdapters.OnClickLiseners;
import com.ixviro.customAdapters.OnClickShare;
import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.modalClasses.DownloadFileModel;
import com.ixviro.requestAPI.NewNewResponse;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.GlobalClass;
import com.ixviro.utils.InternetServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * The home feed: the dynamic rows of homepage-row (banner, providers, news rows and the list of
 * all articles, whose next page loads at the end of the feed). Items play in MainActivity's
 * CustomNewsPlayer; a provider logo or the banner opens its item list over flMain.
 */
public class HomeFragment extends Fragment implements ApiResponse, CallBackResponse, OnClickLiseners,
        OnClickLiseners.OnClickCat, OnClickLiseners.OnClickBookmark, OnClickShare {

    /**
     * The row type that marks the only row later pages extend.
     */
    private static final String ALL_ARTICLES = "All_Article_Ixviro_03";
    private Context mContext;
    private CommonFunctions commonFunctions;
    private InternetServices internetServices;
    private final List<NewNewResponse.Data.DynamicRowsItem> list = new ArrayList<>();
    private NewNewResponse.Data.Banner banner;
    private HomeHorAdapter adapter;
    private RecyclerView recHome;
    private ProgressBar pb;
    /**
     * currentPage is the page being asked for and totalPage comes from the last reply's header;
     * selectedRow and selectedItem hold the bookmark target between the tap and the reply.
     */
    private int currentPage = 1, totalPage = 1, selectedRow, selectedItem;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recHome = view.findViewById(R.id.recHome);
        pb = view.findViewById(R.id.pb);
        recHome.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        adapter = new HomeHorAdapter(recHome, list, mContext, this, this, this, this);
        recHome.setAdapter(adapter);
        // With totalPage 3, the end of the feed fetches page 2 and then page 3; once currentPage
        // equals totalPage, or no articles row exists, nothing is fetched.
        adapter.setOnLoadMoreListener(() -> {
            // Only the list of all articles pages; its loading row sits at its end.
            if (currentPage < totalPage && allArticlesRow() >= 0) {
                // addLoad comes before the increment and the request, so responseHomeAPI and
                // onError, which see currentPage above 1, remove this loader.
                adapter.addLoad();
                currentPage++;
                internetServices.isOnline(this, "actionInternetCheck", "homeAPI");
            } else {
                // With nothing to fetch, the adapter's loading state is released after half a
                // second.
                new Handler().postDelayed(() -> adapter.setLoaded(), 500);
            }
        });
        pb.setVisibility(View.VISIBLE);
        // The first request, for page 1, is shown with pb instead of a loader row.
        internetServices.isOnline(this, "actionInternetCheck", "homeAPI");
    }

    /**
     * Returns the index of the all-articles row in list, or -1 when the feed has none; the first
     * match wins.
     */
    private int allArticlesRow() {
        for (int i = 0; i < list.size(); i++) {
            if (ALL_ARTICLES.equals(list.get(i).getRow().getRowType())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void response(boolean isSuccess, Object data, String action) {
        if ("actionInternetCheck".equals(action)) {
            if (isSuccess) {
                // data is the label passed to isOnline: homeAPI means the feed, and any other
                // label means the bookmark toggle of the stored selection.
                if ("homeAPI".equals(data.toString())) {
                    HashMap<String, String> map = new HashMap<>();
                    // The page sent is currentPage, which the load-more callback has already
                    // raised for later pages.
                    map.put("page", String.valueOf(currentPage));
                    new ApiServiceInterface<JsonObject>().get(this, ApiGlobalAccess.getApiInterface().getNews(map), "homeAPI", null);
                } else {
                    NewNewResponse.Data.ItemsItem item = list.get(selectedRow).getItems().get(selectedItem);
                    new ApiServiceInterface<JsonObject>().get(this, ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(item.getId())), "bookmarkAPI", null);
                }
            } else {
                // Both indicators are hidden, since either the first load or a bookmark request
                // could be waiting.
                pb.setVisibility(View.GONE);
                commonFunctions.HideProgressDialog();
                commonFunctions.customSweetAlertListener(getString(R.string.internet), getString(data.toString().equals("connectionNotAvailable") ? R.string.please_enable_your_internet : R.string.found_weak_internt), CommonFunctions.WARNING_TYPE);
            }
        }
    }

    @Override
    public void onResponse(Response response, String tag, Object object) {
        if ("homeAPI".equals(tag)) {
            responseHomeAPI(response);
        } else {
            responseBookmarkAPI(response);
        }
        // Hidden after either reply, whichever of the two was showing.
        pb.setVisibility(View.GONE);
        commonFunctions.HideProgressDialog();
    }

    private void responseHomeAPI(Response response) {
        // A loader row exists only for pages after the first, added by the load-more callback.
        if (currentPage > 1) {
            adapter.removeLoader();
        }
        if (response.code() == 200 && response.body() != null) {
            NewNewResponse home = new Gson().fromJson(response.body().toString(), NewNewResponse.class);
            if (home.isStatus() && home.getData() != null && home.getData().getDynamicRows() != null) {
                String pages = response.headers().get("X-Pagination-Page-Count");
                // A header of 4 gives totalPage 4; a missing header gives 1, which stops paging.
                totalPage = pages != null ? Integer.parseInt(pages) : 1;
                if (currentPage == 1) {
                    banner = home.getData().getBanner();
                    // Page 1 replaces the rows instead of appending to them.
                    list.clear();
                    list.addAll(home.getData().getDynamicRows());
                    adapter.notifyDataSetChanged();
                } else {
                    // A later page brings the next articles of the list of all articles.
                    int row = allArticlesRow();
                    // Only the matching row of the new page is used, and its items are appended to
                    // the existing row, so 10 articles plus 10 new ones give 20.
                    for (NewNewResponse.Data.DynamicRowsItem rowItem : home.getData().getDynamicRows()) {
                        if (ALL_ARTICLES.equals(rowItem.getRow().getRowType())) {
                            list.get(row).getItems().addAll(rowItem.getItems());
                        }
                    }
                    adapter.notifyItemChanged(row);
                }
                return;
            }
        }
        // Reached for a non-200 code, an empty body, or a reply whose status or rows are missing.
        commonFunctions.commonCheckResponse(response);
    }

    private void responseBookmarkAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo defaultPojo = new Gson().fromJson(response.body().toString(), DefaultPojo.class);
            if (defaultPojo.getStatus()) {
                // The stored selection locates the item the user tapped.
                NewNewResponse.Data.ItemsItem item = list.get(selectedRow).getItems().get(selectedItem);
                Snackbar.make(recHome, defaultPojo.getMessage(), Snackbar.LENGTH_LONG).show();
                // Other screens showing the item take the new state from the broadcast.
                mContext.sendBroadcast(new Intent("broadcastAction").putExtra("parameter", String.valueOf(item.getId()))
                        .putExtra("bundleData", String.valueOf(!item.isBookmark())).putExtra("actionType", "actionBookmark"));
                // The flag is flipped only after the broadcast, which already sent the negated old
                // flag: an item that was not bookmarked broadcasts true and then becomes
                // bookmarked.
                item.setBookmark(!item.isBookmark());
                adapter.notifyItemChanged(selectedRow);
            } else {
                Snackbar.make(recHome, defaultPojo.getError().getMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    @Override
    public void onError(Throwable t, String tag) {
        pb.setVisibility(View.GONE);
        // Page 1 had no loader row and keeps its number, so only later pages are rolled back.
        if ("homeAPI".equals(tag) && currentPage > 1) {
            // The page is asked for again at the next end of the feed.
            adapter.removeLoader();
            currentPage--;
        }
        commonFunctions.HideProgressDialog();
        if (getActivity() != null) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), (t != null && t.getMessage() != null && !t.getMessage().isEmpty()
                    ? t.getMessage() : getString(R.string.could_not_connect_to_server)) + " " + tag, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void clickListeners(int sectionPosition, int itemPosition) {
        // The tapped item plays with its whole row as the list handed to the player.
        List<NewNewResponse.Data.ItemsItem> items = list.get(sectionPosition).getItems();
        ((MainActivity) mContext).getCustomNewsPlayer().showPlayerScreenNew(items.get(itemPosition), items);
    }

    @Override
    public void clickCat(int sectionPosition, int itemPosition) {
        // Opens a CategoryMediumItemsFragment built from the tapped entry.
        openItems(new CategoryMediumItemsFragment(list.get(sectionPosition).getItems().get(itemPosition)));
    }

    @Override
    public void clickBanner(int sectionPosition, int itemPosition) {
        // The banner names the list it leads to: its type ("category", "article" or a provider),
        // id and title.
        if (banner != null && banner.getRedirctIdentifier() != null) {
            openItems(new CategoryMediumItemsFragment(banner.getRedirct_item_title(),
                    Integer.parseInt(banner.getRedirctIdentifier()), String.valueOf(banner.getRedirctTo())));
        }
    }

    private void openItems(Fragment fragment) {
        // The fragment is added over flMain, not swapped in, and goes on the back stack, so back
        // removes it and shows the feed again.
        requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.flMain, fragment, "first").addToBackStack("back").commit();
    }

    @Override
    public void clickBookmark(int sectionPosition, int itemPosition) {
        // Bookmarking needs a login; without one, only a warning is shown.
        if (GlobalClass.getInstance().getLoginCredentials() != null) {
            // Stored for response and responseBookmarkAPI, which act on this item after the check
            // and the request.
            selectedRow = sectionPosition;
            selectedItem = itemPosition;
            // The dialog text follows the item's current state: removing for a bookmarked item,
            // adding otherwise.
            commonFunctions.ShowProgressDialog(getString(list.get(sectionPosition).getItems().get(itemPosition).isBookmark() ? R.string.removing_bookmark : R.string.adding_bookmark));
            internetServices.isOnline(this, "actionInternetCheck", "bookmarkAPI");
        } else {
            commonFunctions.customSweetAlertListener(getString(R.string.logged_in), getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
        }
    }

    @Override
    public void clickDownload(int sectionPosition, int itemPosition) {
        if (GlobalClass.getInstance().getLoginCredentials() != null) {
            NewNewResponse.Data.ItemsItem item = list.get(sectionPosition).getItems().get(itemPosition);
            // The item's fields, including its media and provider details, are copied into a
            // DownloadFileModel for MainActivity.downloadAudio.
            DownloadFileModel model = new DownloadFileModel();
            model.setId(item.getId());
            model.setTitle(item.getTitle());
            model.setAuthor(item.getAuthor());
            model.setDescription(item.getDescription());
            model.setFormatedTime(item.getMedia().getFormatTime());
            model.setNewsThumb(item.getNewsThumb());
            model.setExternalLink(item.getExternalLink());
            model.setBookmark(item.isBookmark());
            model.setWhiteThumnail(item.getProvider().getWhiteThumbnail());
            model.setProviderName(item.getProvider().getName());
            model.setAudio(item.getMedia().getAudio());
            model.setHref(item.getMedia().getHref());
            model.setCreated_at(item.getCreatedAt());
            ((MainActivity) mContext).downloadAudio(model);
        } else {
            commonFunctions.customSweetAlertListener(getString(R.string.logged_in), getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
        }
    }

    @Override
    public void onShareClick(NewNewResponse.Data.ItemsItem item) {
        ((MainActivity) mContext).getCustomNewsPlayer().onShareClick(requireActivity(), item);
    }
}
