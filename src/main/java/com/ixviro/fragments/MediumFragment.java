/*
 * Shows a paged, searchable grid of mediums and opens the items of one when it is tapped. Plain
 * page loads go through an internet check whose answer arrives in response, while searches of two
 * or more characters call the API directly; both replies come back to onResponse under mediumAPI.
 * currentPage and totalPage are shared by loading, searching and refreshing: each new query or
 * refresh resets them, the page count comes from a response header, and a null entry in list
 * stands for the loading cell while a further page is fetched. Taps reach either handler or
 * clickListeners, and both add a CategoryMediumItemsFragment to flMain.
 */
package com.ixviro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixviro.R;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.customAdapters.MediumListAdapter;
import com.ixviro.customAdapters.OnClickLiseners;
import com.ixviro.modalClasses.CommonModalCategoryMedium;
import com.ixviro.requestAPI.RequestMedium;
import com.ixviro.responseAPI.ResponseMedium;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.InternetServices;
import com.ixviro.utils.RecyclerItemClickListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class MediumFragment extends Fragment implements ApiResponse, CallBackResponse, SwipeRefreshLayout.OnRefreshListener, OnClickLiseners {

    /**
     * Backs the adapter; a trailing null marks the loading cell and must be removed before a page
     * is appended.
     */
    private final List<ResponseMedium> list = new ArrayList<>();
    private CommonFunctions commonFunctions;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recMedium;
    private TextView tvNoDataPreview;
    private MediumListAdapter mediumListAdapter;
    private Context mContext;
    /**
     * Page to ask for next; starts at 1, is raised before a further page is fetched and lowered
     * again when that fetch fails.
     */
    private int currentPage = 1;
    private ConstraintLayout root;
    private InternetServices internetServices;
    /**
     * One shared instance for search calls, so each new search passes through getCancelRequest on
     * it before being sent.
     */
    private final ApiServiceInterface<JsonObject> apiServiceInterfaceSearching = new ApiServiceInterface<>();
    /**
     * Receives tap events; the no-argument constructor points it back at this fragment's response,
     * where categoryClick opens the items screen.
     */
    private final CallBackResponse handler;
    private EditText etSearch;
    /**
     * Read from the X-Pagination-Page-Count header, falling back to 1 when the header is absent.
     */
    private int totalPage;
    private ProgressBar pb;
    private ImageView backPage;

    public MediumFragment() {
        handler = this::response;
    }

    public MediumFragment(CallBackResponse callBackResponse) {
        handler = callBackResponse;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (new Handler()).postDelayed(() -> {
            pb.setVisibility(View.VISIBLE);
            internetServices.isOnline(this, "actionInternetCheck", "mediumAPI");
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medium, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recMedium = view.findViewById(R.id.recMedium);
        tvNoDataPreview = view.findViewById(R.id.tvNoDataPreview);
        backPage = view.findViewById(R.id.backPage);
        pb = view.findViewById(R.id.pb);
        root = view.findViewById(R.id.root);
        etSearch = view.findViewById(R.id.etSearch);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);

        searchingBox();

        backPage.setOnClickListener(view1 -> {
            ((AppCompatActivity) mContext).onBackPressed();
        });

        int mNoOfColumns = commonFunctions.getGridColumnCount();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(mNoOfColumns, StaggeredGridLayoutManager.VERTICAL);
        recMedium.setLayoutManager(layoutManager);
        // The adapter holds this same list instance, so changing list and then calling a notify
        // method updates the grid.
        mediumListAdapter = new MediumListAdapter(recMedium, list, mContext, this);
        recMedium.setAdapter(mediumListAdapter);
        recMedium.setHasFixedSize(true);
        recyclerItemClickInit();
        loadMoreListener();
    }

    private void searchingBox() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every edit starts over at page 1. Empty text reloads the plain list unless a
                // swipe refresh is running, since onRefresh clears the box and starts its own
                // load; one character does nothing; two or more search, so typing ab sends a
                // single search at the b.
                int seqSize = charSequence.toString().length();
                currentPage = totalPage = 1;
                if (seqSize == 0) {
                    if (swipeRefresh.isRefreshing()) {
                        return;
                    }
                    pb.setVisibility(View.VISIBLE);
                    recMedium.setVisibility(View.GONE);
                    internetServices.isOnline(MediumFragment.this, "actionInternetCheck", "mediumAPI");
                } else if (seqSize >= 2) {
                    recMedium.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    searchingAPICall(charSequence.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void recyclerItemClickInit() {
        recMedium.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recMedium, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps while the grid is still scrolling are ignored. The tapped item's id and
                // name go out with the marker mediumClick under the tag categoryClick.
                if (recMedium.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.response(true, new CommonModalCategoryMedium(list.get(position).getId(),list.get(position).getName(),"mediumClick"), "categoryClick");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        })
        );
    }

    private void loadMoreListener() {
        mediumListAdapter.setOnLoadMoreListener(() -> {
            // More pages remain only while currentPage is below totalPage: on page 2 of 3 the
            // loading cell is appended and page 3 is asked for, as a search or a plain load
            // depending on the typed text.
            if (currentPage < totalPage && totalPage != 1) {
                list.add(null);
                mediumListAdapter.notifyItemInserted(list.size() - 1);
                currentPage++;

                String searchText = etSearch.getText().toString().trim();

                if (!searchText.isEmpty()) {
                    searchingAPICall(searchText);
                } else {
                    internetServices.isOnline(this, "actionInternetCheck", "mediumAPI");
                }
            } else {
                // With nothing left to load, the adapter is released from its loading state after
                // 500 ms.
                new Handler().postDelayed(() -> {
                    mediumListAdapter.setLoaded();
                }, 500);
            }
        });
    }

    private void searchingAPICall(String searchText) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(currentPage));
        map.put("name", searchText);
        // A call for the same page and name goes to getCancelRequest before a new one is sent; the
        // Searching argument tells responseMediumAPI to clear the list when an empty first page
        // comes back.
        apiServiceInterfaceSearching.getCancelRequest(ApiGlobalAccess.getApiInterface().getMedium(map));
        apiServiceInterfaceSearching.get(this, ApiGlobalAccess.getApiInterface().getMedium(map), "mediumAPI", "Searching");
    }

    @Override
    public void onResponse(Response response, String TAG, Object argument) {
        if (TAG.equals("mediumAPI")) {
            responseMediumAPI(response, argument);
        }
        // The spinner is hidden for every tag once the reply is handled.
        pb.setVisibility(View.GONE);
    }

    @Override
    public void onError(Throwable t, String TAG) {
        pb.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        // A failed further page takes its loading cell off and steps the page back.
        if (currentPage > 1) {
            pageNotLoaded();
        }
        if (t != null && t.getMessage() != null && !t.getMessage().isEmpty()) {
            if (getActivity() != null)
                Snackbar.make(getActivity().findViewById(android.R.id.content), t.getMessage()+" "+TAG, Snackbar.LENGTH_LONG).show();
        } else {
            if (getActivity() != null)
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.could_not_connect_to_server)+" "+TAG, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void response(boolean isSuccess, Object argument, String TAG) {
        if ("actionInternetCheck".equals(TAG)) {
            if (isSuccess) {
                // Plain page loads send only the page, without a name.
                ApiServiceInterface asi = new ApiServiceInterface();
                HashMap<String, String> map = new HashMap<>();
                map.put("page", String.valueOf(currentPage));
                asi.get(this, ApiGlobalAccess.getApiInterface().getMedium(map), "mediumAPI", null);
            } else {
                pb.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // The check of a next page leaves its loading row at the end of the grid. It is
                // taken off once the adapter has marked that page as loading.
                if (currentPage > 1) {
                    new Handler().post(this::pageNotLoaded);
                }
                commonFunctions.customSweetAlertListener(getString(R.string.internet), (argument.toString().equals("connectionNotAvailable")) ? getString(R.string.please_enable_your_internet) : getString(R.string.found_weak_internt), CommonFunctions.WARNING_TYPE);
            }
        } else if (isSuccess && "categoryClick".equals(TAG)) {
            // argument is the CommonModalCategoryMedium built in recyclerItemClickInit.
            requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.flMain, new CategoryMediumItemsFragment(argument), "first").addToBackStack("back").commit();
        }
    }

    private void responseMediumAPI(Response response, Object argument) {
        if (response.code() == 200 && response.body() != null) {
            RequestMedium model = new Gson().fromJson(response.body().toString(), RequestMedium.class);
            // The total is taken from every reply, so a search and the plain list each set their
            // own page count.
            String totalPages = response.headers().get("X-Pagination-Page-Count");
            totalPage = totalPages != null ? Integer.parseInt(totalPages) : 1;

            if (model.getStatus()) {
                if (!model.getData().isEmpty()) {
                    // Page 1 replaces the whole list and shows the grid again, which the search
                    // box hid while loading.
                    if (currentPage <= 1) {
                        list.clear();
                        recMedium.setVisibility(View.VISIBLE);
                        list.addAll(model.getData());
                        mediumListAdapter.notifyDataSetChanged();
                    } else {
                        // Later pages drop the loading cell and append after it; the early return
                        // skips the refresh and empty-view updates, which a non-empty page does
                        // not need.
                        paginationLoadingEnd();
                        int position = list.size();
                        list.addAll(model.getData());
                        mediumListAdapter.notifyItemRangeInserted(position, model.getData().size());
                        return;
                    }
                } else {
                    // An empty first page of a search clears the old results so the empty view
                    // shows; an empty plain first page keeps whatever was listed.
                    if (argument != null && argument.toString().equals("Searching") && currentPage <= 1) {
                        list.clear();
                    }
                    // An empty further page removes the loading cell but leaves currentPage
                    // raised.
                    if (currentPage > 1) {
                        paginationLoadingEnd();
                    }
                }
            } else {
                Snackbar.make(root, model.getError().getMessage(), Snackbar.LENGTH_LONG).show();
                if (currentPage > 1) {
                    pageNotLoaded();
                }
            }
        } else {
            if (currentPage > 1) {
                pageNotLoaded();
            }
            commonFunctions.commonCheckResponse(response);
        }
        swipeRefresh.setRefreshing(false);
        // The empty view shows whenever the list ends up empty.
        tvNoDataPreview.setVisibility(!list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Takes the loading cell off again when the next page does not come, and steps the page back,
     * so that the next scroll to the end asks for that page again.
     */
    private void pageNotLoaded() {
        paginationLoadingEnd();
        currentPage--;
    }

    private void paginationLoadingEnd() {
        // Requires the last entry to be the null loading cell. After removal list.size() equals
        // its old index: with 20 items plus the cell, index 20 is removed and position 20 is
        // notified.
        list.remove(list.size() - 1);
        mediumListAdapter.notifyItemRemoved(list.size());
        mediumListAdapter.setLoaded();
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        // Clearing the box fires onTextChanged, which returns early while the refresh spinner
        // runs, so only the check below loads page 1.
        etSearch.setText("");
        internetServices.isOnline(this, "actionInternetCheck", "mediumAPI");
    }

    @Override
    public void clickListeners(int eventCode, int position) {
        // The adapter reports a position into list; the tapped item itself is handed to
        // CategoryMediumItemsFragment, and eventCode is not read.
        requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.flMain, new CategoryMediumItemsFragment(list.get(position)), "first").addToBackStack("back").commit();
    }
}
