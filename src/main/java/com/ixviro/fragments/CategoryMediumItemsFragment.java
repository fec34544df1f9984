/*
 * Shows a paged list of news items for one category, medium, provider or article, loads further
 * pages as the user scrolls, and keeps bookmark and seen flags in step with broadcasts. Each
 * request first goes through internetServices.isOnline, which answers in response() with callFrom
 * "actionInternetCheck" and the request tag as the result. On success, response() starts the
 * matching call through ApiServiceInterface, and its outcome comes back to onResponse or onError
 * under the same tag. The list, currentPage, totalPage and selectedItemPosition are shared by the
 * scroll, click, network and broadcast paths. onAttach registers the receiver, and the delayed
 * first load from onCreate uses pb, which onViewCreated sets.
 */
package com.ixviro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.customAdapters.BookmarkedListAdapter;
import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.modalClasses.CommonModalCategoryMedium;
import com.ixviro.modalClasses.DownloadFileModel;
import com.ixviro.requestAPI.CategorySelectFragment;
import com.ixviro.requestAPI.NewNewResponse;
import com.ixviro.requestAPI.PublicationModal;
import com.ixviro.responseAPI.ResponseCategory;
import com.ixviro.responseAPI.ResponseMedium;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.utils.AppLogger;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.GlobalClass;
import com.ixviro.utils.InternetServices;
import com.ixviro.utils.RecyclerItemClickListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

@SuppressWarnings("CanBeFinal")
public class CategoryMediumItemsFragment extends Fragment implements View.OnClickListener, CallBackResponse,
        ApiResponse, SwipeRefreshLayout.OnRefreshListener {
    private Context mContext;
    private CommonFunctions commonFunctions;
    private InternetServices internetServices;
    /**
     * currentPage is the last page asked for, starting at 1. totalPage comes from the pagination
     * header of the last good response. selectedItemPosition is the row whose bookmark call is in
     * flight.
     */
    private int currentPage = 1, totalPage, selectedItemPosition;
    private RecyclerView recList;
    private BookmarkedListAdapter adapter;
    private ProgressBar pb;
    private LinearLayout root;
    /**
     * The same list object is handed to the adapter and to the player, so it is changed in place
     * and never replaced. While a next page loads, its last entry is null.
     */
    private final List<CategorySelectFragment.Data.News> list = new ArrayList<>();
    private TextView tvNoDataPreview;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the id, name and type that choose the query parameter in response(). It is rebuilt
     * from the saved state after the fragment is recreated.
     */
    private CommonModalCategoryMedium modalCategoryMedium;
    /**
     * Starts false and changes only in onHiddenChanged. The broadcast receiver only applies
     * updates without "callByPlayer" while this is false.
     */
    private boolean userVisible;
    private BroadcastReceiver receiver;

    public CategoryMediumItemsFragment() {
    }

    public CategoryMediumItemsFragment(NewNewResponse.Data.ItemsItem data) {
        modalCategoryMedium = new CommonModalCategoryMedium(data.getId(), data.getName(), "");
    }

    public CategoryMediumItemsFragment(PublicationModal.PublicationList data) {
        modalCategoryMedium = new CommonModalCategoryMedium(data.getId(), data.getName(), "");
    }

    /**
     * Only this constructor sets the type "category". The other data-object constructors give an
     * empty type, which response() maps to provider_id.
     */
    public CategoryMediumItemsFragment(ResponseCategory categoryList) {
        modalCategoryMedium = new CommonModalCategoryMedium(categoryList.getId(), categoryList.getName(), "category");
    }

    public CategoryMediumItemsFragment(ResponseMedium medium) {
        modalCategoryMedium = new CommonModalCategoryMedium(medium.getId(), medium.getName(), "");
    }

    /**
     * Throws ClassCastException unless the argument is a CommonModalCategoryMedium.
     */
    public CategoryMediumItemsFragment(Object modalObj) {
        modalCategoryMedium = (CommonModalCategoryMedium) modalObj;
    }

    public CategoryMediumItemsFragment(String categoryName, int categoryId, String type) {
        modalCategoryMedium = new CommonModalCategoryMedium(categoryId, categoryName, type);
    }

    /**
     * Sets up the helpers and the receiver before any view exists, so both the delayed load and
     * the broadcasts can use them.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
        broadcastMethod();
    }

    /**
     * Unregisters the receiver on the stored context, the same one it was registered on in
     * onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Listens for "broadcastAction" intents that carry an item id in "parameter" and a new value
     * in "bundleData". With "actionType" set to "actionBookmark" the value is read as a boolean
     * bookmark flag, and otherwise it is stored as the seen value.
     */
    private void broadcastMethod() {
        IntentFilter filter = new IntentFilter("broadcastAction");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String value = intent.getStringExtra("parameter");
                String bundleData = intent.getStringExtra("bundleData");
                String actionType = intent.getStringExtra("actionType");
                // By Java precedence this reads as (value, bundleData present and the fragment not
                // shown) or (the intent has "callByPlayer"). A player intent is handled even while
                // the fragment is shown.
                if (value != null && bundleData != null && !userVisible || intent.hasExtra("callByPlayer")) {
                    if (value != null) {
                        AppLogger.putInfoLog("TAG BROADCAST", value);
                        // A "parameter" that is not a decimal integer throws NumberFormatException
                        // inside onReceive.
                        int id = Integer.parseInt(value);
                        // Only the first row with a matching id is updated, and only that row is
                        // redrawn. The null loading row at the end is passed over.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) != null && list.get(i).getId() == id) {
                                if (actionType != null && actionType.equals("actionBookmark")) {
                                    list.get(i).setBookmark(Boolean.valueOf(bundleData));
                                } else {
                                    list.get(i).setNewsSeen(bundleData);
                                }
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
            }
        };
        // The receiver is registered on the attaching context each time onAttach runs, and
        // unregistered in onDetach.
        CommonFunctions.registerNotExportedReceiver(mContext, receiver, filter);

    }


    /**
     * Only inflates the layout. The views are looked up in onViewCreated.
     */
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_medium_items, container, false);
    }


    /**
     * The bookmark, body and download listeners are set on a row's child views when
     * RecyclerItemClickListener reports a tap on that row, using the position it reports.
     */
    private void recyclerItemClickInit() {
        recList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recList, new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                // A tap that ends a fling or drag attaches no listeners.
                if (recList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;
                view.findViewById(R.id.ivBookmark).setOnClickListener(v -> {
                    if (GlobalClass.getInstance().getLoginCredentials() != null) {
                        // The position is kept because the bookmark request and its response run
                        // later, through the online check and the API callback.
                        selectedItemPosition = position;
                        // The dialog text follows the current flag, so a bookmarked row shows the
                        // removing text.
                        commonFunctions.ShowProgressDialog(list.get(position).getBookmark() ? getString(R.string.removing_bookmark) : getString(R.string.adding_bookmark));
                        internetServices.isOnline(CategoryMediumItemsFragment.this, "actionInternetCheck", "bookmarkClickAPI");
                    } else
                        commonFunctions.customSweetAlertListener(getString(R.string.logged_in), getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                });

                view.findViewById(R.id.rlMain).setOnClickListener(v -> {
                    ((MainActivity) mContext).getPlayer().showPlayerScreen(list.get(position), list);
                });

                view.findViewById(R.id.iv_download).setOnClickListener(v -> {
                    if (GlobalClass.getInstance().getLoginCredentials() != null) {
                        // Copies the row's fields into a download model. getMedia() and
                        // getProvider() are dereferenced directly here.
                        DownloadFileModel model = new DownloadFileModel();
                        model.setId(list.get(position).getId());
                        model.setTitle(list.get(position).getTitle());
                        model.setAuthor(list.get(position).getAuthor());
                        model.setDescription(list.get(position).getDescription());
                        model.setFormatedTime(list.get(position).getMedia().getFormatTime());
                        model.setNewsThumb(list.get(position).getNewsThumb());
                        model.setExternalLink(list.get(position).getExternalLink());
                        model.setBookmark(list.get(position).getBookmark());
                        model.setWhiteThumnail(list.get(position).getProvider().getWhiteThumbnail());
                        model.setProviderName(list.get(position).getProvider().getName());
                        model.setAudio(list.get(position).getMedia().getAudio());
                        model.setHref(list.get(position).getMedia().getHref());
                        model.setCreated_at(list.get(position).getCreatedAt());
                        ((MainActivity) mContext).downloadAudio(model);

                    } else
                        commonFunctions.customSweetAlertListener(getString(R.string.logged_in), getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);

                });

            }

            public void onItemLongClick(View view, int position) {
            }
        }));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system creates again (after a rotation, say) is built with the empty
        // constructor, so the category or medium comes back from the saved state.
        if (savedInstanceState != null) {
            modalCategoryMedium = new CommonModalCategoryMedium(savedInstanceState.getInt("id"), savedInstanceState.getString("name"), savedInstanceState.getString("type"));
        }
        // The first page is asked for 100 ms later, from a handler on the thread that runs
        // onCreate, after the view has been set up.
        new Handler().postDelayed(() -> {
            pb.setVisibility(View.VISIBLE);
            internetServices.isOnline(this, "actionInternetCheck", "categoryMediumSortAPI");
        }, 100);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are the ones onCreate reads back to rebuild modalCategoryMedium.
        outState.putInt("id", modalCategoryMedium.getId());
        outState.putString("name", modalCategoryMedium.getName());
        outState.putString("type", modalCategoryMedium.getType());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty-state text is recomputed on each resume from whatever the list holds.
        tvNoDataPreview.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override// true while the fragment is shown, false while hidden
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        userVisible = !hidden;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recList = view.findViewById(R.id.recFavList);
        pb = view.findViewById(R.id.pb);
        root = view.findViewById(R.id.root);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        tvNoDataPreview = view.findViewById(R.id.tvNoDataPreview);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvBackButton = view.findViewById(R.id.tvBackButton);

        // The title shows the name. The back button text is set twice, and the name is the text it
        // keeps.
        if (modalCategoryMedium != null) {
            tvTitle.setText(modalCategoryMedium.getName());
            tvBackButton.setText(getString(modalCategoryMedium.getType().equals("categoryClick") ? R.string.back_to_category : R.string.back_to_medium));
            tvBackButton.setText(modalCategoryMedium.getName());
        }
        tvBackButton.setOnClickListener(v -> ((AppCompatActivity) mContext).onBackPressed());

        swipeRefresh.setOnRefreshListener(this);

        view.findViewById(R.id.llBack).setOnClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recList.setLayoutManager(mLayoutManager);
        // The adapter gets the shared list and the RecyclerView, and calls the load-more listener
        // when the user scrolls to the end.
        adapter = new BookmarkedListAdapter(recList, list, mContext);
        recList.setAdapter(adapter);

        loadMoreListener();
        recyclerItemClickInit();
    }


    private void loadMoreListener() {
        adapter.setOnLoadMoreListener(() -> {
            // Example: with currentPage 2 and totalPage 5, a loading row is added and page 3 is
            // requested. With currentPage equal to totalPage, or a single page, the adapter is
            // only marked loaded half a second later.
            if (currentPage < totalPage && totalPage != 1) {
                // A null entry is appended as the loading row. It is removed again in
                // responseNewsAPI when the next page arrives, or by pageNotLoaded when it does not.
                list.add(null);
                adapter.notifyItemInserted(list.size() - 1);
                currentPage = currentPage + 1;
                internetServices.isOnline(this, "actionInternetCheck", "categoryMediumSortAPI");
            } else {
                new Handler().postDelayed(() -> adapter.setLoaded(), 500);
            }
        });
    }

    /**
     * Takes the loading row off again when the next page does not come, and steps the page back,
     * so that the next scroll to the end asks for that page again.
     */
    private void pageNotLoaded() {
        // Removing first and then notifying at list.size() gives the old last index. With 21
        // entries the null sits at 20, and after removal the size is 20.
        list.remove(list.size() - 1);
        adapter.notifyItemRemoved(list.size());
        adapter.setLoaded();
        // Example: page 3 fails, currentPage returns to 2, and the next load-more request asks for
        // page 3 again.
        currentPage = currentPage - 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llBack) {
            ((AppCompatActivity) mContext).onBackPressed();
        }
    }

    @Override
    public void response(boolean isSuccess, Object result, String callFrom) {
        // On success, result holds the tag that was passed to isOnline, and it picks which request
        // to send.
        if ("actionInternetCheck".equals(callFrom)) {
            if (isSuccess) {
                switch (result.toString()) {
                    case "categoryMediumSortAPI":
                        tvNoDataPreview.setVisibility(View.GONE);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("page", String.valueOf(currentPage));
                        // "categoryClick" and "category" both send category_id, and "article"
                        // sends id. Any other type, including the empty type from most
                        // constructors, sends provider_id.
                        if (modalCategoryMedium.getType().equals("categoryClick")) map.put("category_id", String.valueOf(modalCategoryMedium.getId()));
                        else if (modalCategoryMedium.getType().equals("article"))  map.put("id", String.valueOf(modalCategoryMedium.getId()));
                        else if (modalCategoryMedium.getType().equals("category"))  map.put("category_id", String.valueOf(modalCategoryMedium.getId()));
                        else map.put("provider_id", String.valueOf(modalCategoryMedium.getId()));
                        new ApiServiceInterface<>().get(this, ApiGlobalAccess.getApiInterface().getNews(map), "categoryMediumSortAPI", null);
                        break;
                    case "bookmarkClickAPI":
                        // The bookmark request uses the id of the row saved in
                        // selectedItemPosition, so the request toggles that item on the server.
                        new ApiServiceInterface<>().get(this, ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(list.get(selectedItemPosition).getId())), "bookmarkClickAPI", null);
                        break;
                }

            } else {
                // A failed check clears every kind of busy indicator, because the check does not
                // say which request it was guarding.
                pb.setVisibility(View.GONE);
                commonFunctions.HideProgressDialog();
                swipeRefresh.setRefreshing(false);
                // The check of a next page leaves its loading row at the end of the list. It is
                // taken off once the adapter has marked that page as loading.
                if (currentPage > 1 && list.get(list.size() - 1) == null) new Handler().post(this::pageNotLoaded);
                commonFunctions.customSweetAlertListener(getString(R.string.internet), result.toString().equals("connectionNotAvailable") ? getString(R.string.please_enable_your_internet) : getString(R.string.found_weak_internt), CommonFunctions.WARNING_TYPE);
            }
        }
    }

    @Override
    public void onResponse(Response response, String callFrom, @Nullable Object passData) {
        // Both tags end by hiding the spinner and the progress dialog, whatever the result.
        switch (callFrom) {
            case "categoryMediumSortAPI":
                responseNewsAPI(response);
                break;
            case "bookmarkClickAPI":
                responseAddRemoveBookmarkAPI(response);
                break;
        }
        pb.setVisibility(View.GONE);
        commonFunctions.HideProgressDialog();

    }

    @Override
    public void onError(Throwable t, String callFrom) {
        commonFunctions.HideProgressDialog();
        pb.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        if (callFrom.equals("categoryMediumSortAPI") && currentPage > 1) pageNotLoaded();
        // The Snackbar shows the throwable's message when there is one, and a generic server
        // message otherwise. The tag is appended in both cases.
        if (t != null && t.getMessage() != null && !t.getMessage().isEmpty()) {
            if (getActivity() != null) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), t.getMessage() + " " + callFrom, Snackbar.LENGTH_LONG).show();
            }
            return;
        }
        if (getActivity() != null) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.could_not_connect_to_server) + " " + callFrom, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRefresh() {
        // Only the page is reset here. responseNewsAPI clears the old rows if the refresh spinner
        // is still showing when page 1 arrives.
        currentPage = 1;
        internetServices.isOnline(this, "actionInternetCheck", "categoryMediumSortAPI");

    }

    private void responseNewsAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            // A "data" member whose JSON is an empty array is sent to the shared error check, not
            // parsed.
            if (!((JsonObject) response.body()).get("data").toString().equals("[]")) {
                CategorySelectFragment categorySelect = new Gson().fromJson(response.body().toString(), CategorySelectFragment.class);
                if (categorySelect.getStatus()) {
                    String page = response.headers().get("X-Pagination-Page-Count");
                    // Example: a header of "4" gives totalPage 4. Without the header totalPage is
                    // 1, and load-more then asks for nothing further.
                    totalPage = page != null ? Integer.parseInt(page) : 1;
                    if (categorySelect.getData() != null && categorySelect.getData().getNewsList() != null && !categorySelect.getData().getNewsList().isEmpty()) {
                        // Only the early return below skips the closing steps, so a loaded next
                        // page leaves the refresh spinner and the empty-state text as they were.
                        if (currentPage > 1) {
                            // drop the loading placeholder before appending the next page
                            list.remove(list.size() - 1);
                            adapter.notifyItemRemoved(list.size());
                            int startList = list.size();
                            list.addAll(categorySelect.getData().getNewsList());
                            adapter.notifyItemRangeInserted(startList, categorySelect.getData().getNewsList().size());
                            adapter.setLoaded();
                            return;
                        } else {
                            // Without a refresh, page 1 is appended to what the list already
                            // holds.
                            if (swipeRefresh.isRefreshing()) list.clear();
                            list.addAll(categorySelect.getData().getNewsList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Snackbar.make(root, categorySelect.getError().getMessage(), Snackbar.LENGTH_LONG).show();
                }
            } else {
                commonFunctions.commonCheckResponse(response);/*ErrorBody conversion*/
            }
        } else {
            commonFunctions.commonCheckResponse(response);/*ErrorBody conversion*/
        }
        // A next page that came back as an error or without items (a page that arrives returns
        // above).
        if (currentPage > 1) pageNotLoaded();
        swipeRefresh.setRefreshing(false);
        // Reached after page 1 or any failed response, so the empty-state text matches the list.
        tvNoDataPreview.setVisibility(!list.isEmpty() ? View.GONE : View.VISIBLE);

    }

    /**
     * On success it broadcasts the item's new bookmark value, and then flips the flag in its own
     * list and redraws that row.
     */
    private void responseAddRemoveBookmarkAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo defaultPojo = new Gson().fromJson(response.body().toString(), DefaultPojo.class);
            if (defaultPojo.getStatus()) {
                Snackbar.make(root, defaultPojo.getMessage(), Snackbar.LENGTH_LONG).show();
                // The broadcast carries the new value itself, not a toggle. A receiver that
                // applies it after the flip below writes the same value, so the flag is not
                // flipped back.
                Intent intent = new Intent("broadcastAction").putExtra("parameter", list.get(selectedItemPosition).getId().toString()).putExtra("bundleData", String.valueOf(!list.get(selectedItemPosition).getBookmark())).putExtra("actionType", "actionBookmark");
                mContext.sendBroadcast(intent);

                list.get(selectedItemPosition).setBookmark(!list.get(selectedItemPosition).getBookmark());
                adapter.notifyItemChanged(selectedItemPosition);
            } else {
                Snackbar.make(root, defaultPojo.getError().getMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);/*ErrorBody conversion*/
        }

    }

}
