/*
 * Shows the signed-in user's bookmarked articles as a paged list with pull-to-refresh, load-more
 * and per-row bookmark removal. Every request first passes through internetServices.isOnline with
 * the key actionInternetCheck and a tag, bookmarkedAPI or bookmarkClickAPI. response turns a
 * successful check into the matching API call, and onResponse or onError route the reply by that
 * same tag. list, currentPage, totalPage and selectedItemPosition are shared across these
 * callbacks, and a null at the end of list marks a page being fetched. A receiver registered in
 * onAttach and removed in onDetach keeps rows in step with broadcastAction intents.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.customAdapters.NewBookmarkAdapter;
import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.responseAPI.BookmarkModel;
import com.ixviro.responseAPI.BookmarkModel.Datum;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.GlobalClass;
import com.ixviro.utils.InternetServices;
import com.ixviro.utils.RecyclerItemClickListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import retrofit2.Response;

public class BookmarkedFragment extends Fragment implements ApiResponse, CallBackResponse, SwipeRefreshLayout.OnRefreshListener {

    private TextView tvNoDataPreview;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout root;
    private ProgressBar pb;
    private RecyclerView recList;
    private NewBookmarkAdapter adapter;
    /**
     * Items shown by the adapter. While a next page is being fetched, its last element is null
     * (the loading row), so code that reads items must allow for null.
     */
    private List<Datum> list = new ArrayList<>();
    /**
     * currentPage is the 1-based page last asked for. totalPage is read from the
     * X-Pagination-Page-Count header of each successful list response, or set to 1 when that
     * header is absent.
     */
    private int currentPage = 1, totalPage;

    /**
     * Row whose bookmark icon was last tapped. It is read again after the connectivity check and
     * again when the server replies, so it must still point at the same row by then.
     */
    private int selectedItemPosition;
    /**
     * Changed only in onHiddenChanged, so it is false until the fragment is first reported as
     * shown. While it is false, the receiver applies per-item updates.
     */
    private boolean userVisible;

    private Context mContext;
    private CommonFunctions commonFunctions;
    private InternetServices internetServices;
    private BroadcastReceiver myReceiver;

    /**
     * The framework uses this no-argument constructor when it re-creates the fragment, and handler
     * is then null.
     */
    public BookmarkedFragment() {
    }

    private CallBackResponse handler;

    public BookmarkedFragment(CallBackResponse handler) {
        this.handler = handler;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Half a second after creation, a logged-in user's first page is requested. The progress
        // bar is shown and the connectivity check is started with the tag bookmarkedAPI, which
        // response then turns into the page request. pb must already be bound by onViewCreated
        // when this runs.
        new Handler().postDelayed(() -> {
            if (GlobalClass.getInstance().getLoginCredentials() != null) {
                pb.setVisibility(View.VISIBLE);
                internetServices.isOnline(this, "actionInternetCheck", "bookmarkedAPI");
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
        // A new receiver is registered on each attach and removed in onDetach.
        broadcastMethod();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the receiver registered in onAttach through broadcastMethod.
        mContext.unregisterReceiver(myReceiver);
    }

    private void broadcastMethod() {
        IntentFilter intentFilter = new IntentFilter("broadcastAction");
        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String parameter = intent.getStringExtra("parameter");
                String bundleData = intent.getStringExtra("bundleData");
                String broadType = intent.getStringExtra("actionType");
                // The broadcast is handled only when both extras are present and the fragment is
                // not marked visible, or whenever the intent carries callByPlayer.
                if (((parameter != null && bundleData != null && !userVisible) || intent.hasExtra("callByPlayer"))) {
                    // An actionBookmark broadcast reloads the list from the first page rather than
                    // patching one row.
                    if (broadType != null && broadType.equals("actionBookmark")) {
                        currentPage = 1;
                        swipeRefresh.setRefreshing(true);
                        internetServices.isOnline(BookmarkedFragment.this, "actionInternetCheck", "bookmarkedAPI");
                    } else if (parameter != null) {
                        int id;
                        try {
                            // A parameter that is not an integer ends handling of this broadcast
                            // without changing any row.
                            id = Integer.parseInt(parameter);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Only the first item with a matching id is updated; the null loading row is
                        // passed over.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) != null && list.get(i).getId().intValue() == id) {
                                list.get(i).setNewsSeen(bundleData);
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
            }
        };
        // The receiver only gets intents whose action is broadcastAction, matching the filter
        // built above.
        CommonFunctions.registerNotExportedReceiver(mContext, myReceiver, intentFilter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        userVisible = !hidden;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bookmarked_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        recList = v.findViewById(R.id.recFavList);
        pb = v.findViewById(R.id.pb);
        root = v.findViewById(R.id.root);
        tvNoDataPreview = v.findViewById(R.id.tvNoDataPreview);
        swipeRefresh = v.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        // With no login credentials, pull-to-refresh is turned off, matching onCreate, which then
        // skips the first load.
        if (GlobalClass.getInstance().getLoginCredentials() == null) {
            swipeRefresh.setEnabled(false);
        }
        LinearLayoutManager llm = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recList.setLayoutManager(llm);
        // The adapter is given this same list instance, so every change to list below has to be
        // followed by the matching notify call.
        adapter = new NewBookmarkAdapter(recList, list, mContext);
        recList.setAdapter(adapter);
        loadMoreListener();
        recyclerItemClickInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the no-data text whenever the list is empty on return to the screen.
        tvNoDataPreview.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void recyclerItemClickInit() {
        recList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Only a tap made while the list is not scrolling does anything. It sets click
                // listeners on that row's bookmark icon and main area, bound to the tapped
                // position.
                if (recList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    view.findViewById(R.id.ivBookmark).setOnClickListener(view1 -> {
                        selectedItemPosition = pos;
                        // The dialog text follows the row's current flag: "removing" for a
                        // bookmarked item and "adding" otherwise. The toggle request itself waits
                        // for the connectivity check.
                        commonFunctions.ShowProgressDialog(getString(list.get(pos).getBookmark() ? R.string.removing_bookmark : R.string.adding_bookmark));
                        internetServices.isOnline(BookmarkedFragment.this, "actionInternetCheck", "bookmarkClickAPI");
                    });
                    // Opens the bookmark player of the hosting MainActivity with the tapped item
                    // and the whole list, so the host must be a MainActivity.
                    view.findViewById(R.id.rlMain).setOnClickListener(view1 -> {
                        ((MainActivity)mContext).getBookMarkPlayer().showPlayerScreen(list.get(pos),list);
                    });
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    private void loadMoreListener() {
        adapter.setOnLoadMoreListener(() -> {
            // A null item at the end is the loading row; responseNewsAPI removes it once the next
            // page arrives, pageNotLoaded when it does not.
            if (currentPage < totalPage && totalPage != 1) {
                // For example, with totalPage 3, currentPage 1 and 10 rows, a null goes in at
                // index 10, currentPage becomes 2 and page 2 is requested.
                list.add(null);
                adapter.notifyItemInserted(list.size() - 1);
                currentPage++;
                internetServices.isOnline(this, "actionInternetCheck", "bookmarkedAPI");
            } else {
                // With no further page to fetch, no request is sent and adapter.setLoaded is
                // called after 500 ms.
                new Handler().postDelayed(() -> adapter.setLoaded(), 500);
            }
        });
    }

    /**
     * Takes the loading row off again when the next page does not come, and steps the page back,
     * so that the next scroll to the end asks for that page again.
     */
    private void pageNotLoaded() {
        // The row is removed before notifying, so list.size() afterwards is the removed index. For
        // example, 10 items plus the null give size 11, and after removal index 10 is reported.
        list.remove(list.size() - 1);
        adapter.notifyItemRemoved(list.size());
        adapter.setLoaded();
        currentPage--;
    }

    @Override
    public void onResponse(Response response, String apiName, Object param) {
        // Routes the reply by the tag passed to ApiServiceInterface.get. The progress bar and
        // dialog are hidden afterwards for either tag.
        switch (apiName) {
            case "bookmarkedAPI":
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
    public void onError(Throwable t, String apiName) {
        commonFunctions.HideProgressDialog();
        pb.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        // Only a failed next-page list request has a loading row to remove, since page 1 never
        // adds one.
        if (apiName.equals("bookmarkedAPI") && currentPage > 1) {
            pageNotLoaded();
        }
        // Uses the throwable's message when it has one, and the generic server error text
        // otherwise, each followed by the API tag.
        if (t != null && t.getMessage() != null && !t.getMessage().isEmpty()) {
            Snackbar.make(root, t.getMessage() + " " + apiName, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(root, getString(R.string.could_not_connect_to_server) + " " + apiName, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void response(boolean isSuccess, Object response, String keyFrom) {
        if ("actionInternetCheck".equals(keyFrom)) {
            if (isSuccess) {
                switch (response.toString()) {
                    case "bookmarkedAPI":
                        tvNoDataPreview.setVisibility(View.GONE);
                        // Sends the current page number as a string, so page 1 after a refresh or
                        // a later page after load-more.
                        new ApiServiceInterface().get(this, ApiGlobalAccess.getApiInterface().getBookmarkedNews(String.valueOf(currentPage)), "bookmarkedAPI", null);
                        break;
                    case "bookmarkClickAPI":
                        // Toggles the bookmark of the item at selectedItemPosition, sending its id
                        // as a string.
                        new ApiServiceInterface().get(this, ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(list.get(selectedItemPosition).getId())), "bookmarkClickAPI", null);
                        break;
                }
            } else {
                pb.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                commonFunctions.HideProgressDialog();
                // The check of a next page leaves its loading row at the end of the list. It is
                // taken off once the adapter has marked that page as loading.
                if (currentPage > 1 && list.get(list.size() - 1) == null) {
                    new Handler().post(this::pageNotLoaded);
                }
                commonFunctions.customSweetAlertListener(getString(R.string.internet), getString(response.toString().equals("connectionNotAvailable") ? R.string.please_enable_your_internet : R.string.found_weak_internt), CommonFunctions.WARNING_TYPE);
            }
        }
    }

    private void responseNewsAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            // The body is turned back into a string and parsed with Gson into BookmarkModel.
            BookmarkModel bean = new Gson().fromJson(response.body().toString(), BookmarkModel.class);
            if (bean.getStatus()) {
                Headers headers = response.headers();
                String total = headers.get("X-Pagination-Page-Count");
                totalPage = total != null ? Integer.parseInt(total) : 1;
                if (!bean.getData().isEmpty()) {
                    // For a next page, the loading row is replaced by the new items. For example,
                    // 10 rows plus the null become 10 rows, and 10 new items are inserted at
                    // positions 10 to 19. The return skips the page rollback and refresh reset
                    // below.
                    if (currentPage > 1) {
                        list.remove(list.size() - 1);
                        adapter.notifyItemRemoved(list.size());
                        int position = list.size();
                        list.addAll(bean.getData());
                        adapter.notifyItemRangeInserted(position, bean.getData().size());
                        adapter.setLoaded();
                        return;
                    } else {
                        // On page 1, old rows are cleared only during a pull-to-refresh. The first
                        // load after creation appends to an empty list.
                        if (swipeRefresh.isRefreshing()) {
                            list.clear();
                        }
                        list.addAll(bean.getData());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty first page clears the list only during a refresh, and otherwise
                    // leaves it as it was.
                    if (swipeRefresh.isRefreshing()) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                Snackbar.make(root, bean.getError().getMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
        // A next page that came back as an error or without items (a page that arrives returns
        // above).
        if (currentPage > 1) {
            pageNotLoaded();
        }
        tvNoDataPreview.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    private void responseAddRemoveBookmarkAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo bean = new Gson().fromJson(response.body().toString(), DefaultPojo.class);
            if (bean.getStatus()) {
                Snackbar.make(root, bean.getMessage(), Snackbar.LENGTH_LONG).show();
                // The broadcast is sent before the row is removed because it reads the id from
                // that row. It carries bundleData false and the actionBookmark action type.
                mContext.sendBroadcast(new Intent("broadcastAction").putExtra("parameter", list.get(selectedItemPosition).getId().toString()).putExtra("bundleData", "false").putExtra("actionType", "actionBookmark"));
                list.remove(selectedItemPosition);
                adapter.notifyItemRemoved(selectedItemPosition);
                tvNoDataPreview.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                Snackbar.make(root, bean.getError().getMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    @Override
    public void onRefresh() {
        // a refresh reloads the list from the first page
        currentPage = 1;
        // Goes through the same check as a normal load. Because swipeRefresh is refreshing,
        // responseNewsAPI clears the old rows before adding page 1.
        internetServices.isOnline(this, "actionInternetCheck", "bookmarkedAPI");
    }
}
