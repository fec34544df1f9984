/*
 * Shows the categories as wrapping chips above a list of top-played news, filters the chips by the
 * search box, and opens a category's items when a chip is tapped. Both network requests first go
 * through an internet check whose result comes back to response(), which then starts the request.
 * The reply arrives in onResponse and is routed by its action string to the matching handler. A
 * broadcast receiver, registered on attach and removed on detach, keeps the bookmark and seen
 * flags of the news rows in step with other screens.
 */
package com.ixviro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.customAdapters.BookmarkedListAdapter;
import com.ixviro.customAdapters.CategoryAdapter;
import com.ixviro.customAdapters.OnClickLiseners;
import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.modalClasses.CommonModalCategoryMedium;
import com.ixviro.requestAPI.CategorySelectFragment;
import com.ixviro.requestAPI.RequestCategory;
import com.ixviro.requestAPI.RequestNews;
import com.ixviro.responseAPI.ResponseCategory;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.GlobalClass;
import com.ixviro.utils.InternetServices;
import com.ixviro.utils.RecyclerItemClickListener;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class CategoryFragment extends Fragment implements ApiResponse, CallBackResponse, SwipeRefreshLayout.OnRefreshListener, OnClickLiseners.OnClickCat {

    private Context mContext;
    /**
     * Set only in onHiddenChanged, so it is false until a transaction hides or shows this
     * fragment; the receiver applies its updates only while this is false.
     */
    private boolean userVisible;
    private ProgressBar pb;
    private ConstraintLayout root;
    private ImageView backPass;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recTopPlayedList;
    private LinearLayout llTopNewsHeader;
    private EditText etSearch;
    private BookmarkedListAdapter adapter;
    private InternetServices internetServices;
    private CommonFunctions commonFunctions;
    /**
     * Index into listTopNews of the row whose bookmark icon was tapped; it carries that row across
     * the internet check, the bookmark request and its reply, so a second tap before the reply
     * replaces it.
     */
    private int selectedItemPosition;
    private RecyclerView tag_Categories;
    private CategoryAdapter catAdapter;
    /**
     * Shared by reference with catAdapter, so adding to it and notifying is enough to show new
     * chips.
     */
    private List<ResponseCategory> listCategoriesOriginal = new ArrayList<>();
    // The chips shown: all of them, or those that match the search box.
    private List<ResponseCategory> listCategoriesShown = listCategoriesOriginal;
    /**
     * Shared with the news adapter and handed whole to the player, so flag changes made here show
     * in both.
     */
    private List<CategorySelectFragment.Data.News> listTopNews = new ArrayList<>();
    private CallBackResponse handler;
    private BroadcastReceiver mBroadcastReceiver;

    public CategoryFragment() {
        // The no-argument form, which the system uses when it recreates the fragment, sends
        // category clicks to this fragment's own response(), which adds the items screen over the
        // activity's main frame.
        this.handler = this::response;
    }

    /**
     * Lets a parent take category clicks and place the items screen in its own container instead.
     */
    public CategoryFragment(CallBackResponse handler) {
        this.handler = handler;
    }

    private void broadcastMethod() {
        IntentFilter mIntentFilter;
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String dataReceived = intent.getStringExtra("parameter");
                String dataReceivedNewsIsSeen = intent.getStringExtra("bundleData");
                String dataActionType = intent.getStringExtra("actionType");
                // && binds tighter than ||, so a "callByPlayer" extra alone is enough to enter;
                // otherwise both extras must be present and the fragment must not be marked
                // visible.
                if (dataReceived != null && dataReceivedNewsIsSeen != null && !userVisible || intent.hasExtra("callByPlayer")) {
                    Log.i("TAG BROADCAST", dataReceived);
                    // "parameter" must hold a decimal news id; parseInt throws
                    // NumberFormatException on anything else.
                    int newsClickId = Integer.parseInt(dataReceived);
                    for (int i = 0; i < listTopNews.size(); i++) {
                        if (listTopNews.get(i).getId() == newsClickId) {
                            // For bookmark events the flag is set from the text, and
                            // Boolean.valueOf gives true only for "true" in any case; any other
                            // action type stores the text as the seen value.
                            if (dataActionType != null && dataActionType.equals("actionBookmark")) {
                                listTopNews.get(i).setBookmark(Boolean.valueOf(dataReceivedNewsIsSeen));
                            } else {
                                listTopNews.get(i).setNewsSeen(dataReceivedNewsIsSeen);
                            }
                            adapter.notifyItemChanged(i);
                            // Only the first row with a matching id is updated.
                            break;
                        }
                    }
                }
            }
        };
        mIntentFilter = new IntentFilter("broadcastAction");
        CommonFunctions.registerNotExportedReceiver(mContext, mBroadcastReceiver, mIntentFilter);


    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
        broadcastMethod();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in onAttach.
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        userVisible = !hidden;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pb is assigned only in onViewCreated; the first category load is posted 500 ms later on
        // the main thread rather than run directly here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pb.setVisibility(View.VISIBLE);
                internetServices.isOnline(CategoryFragment.this, "actionInternetCheck", "categoriesAPI");
            }
        }, 500);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tag_Categories = view.findViewById(R.id.tag_Categories);
        root = view.findViewById(R.id.root);
        pb = view.findViewById(R.id.pb);
        etSearch = view.findViewById(R.id.etSearch);
        backPass=view.findViewById(R.id.backPass);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recTopPlayedList = view.findViewById(R.id.recTopPlayedList);
        llTopNewsHeader = view.findViewById(R.id.llTopNewsHeader);

        // Chips are laid out left to right and wrap onto further rows, starting from the left
        // edge.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(requireContext());
        manager.setFlexDirection(FlexDirection.ROW);
        manager.setJustifyContent(JustifyContent.FLEX_START);

        tag_Categories.setLayoutManager(manager);

        // The "cat" adapter starts on the full list; searching swaps in other adapters and
        // clearing the box restores this one.
        catAdapter = new CategoryAdapter(tag_Categories, listCategoriesOriginal, mContext, this, "cat");
        tag_Categories.setAdapter(catAdapter);


        // Top played news list
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recTopPlayedList.setLayoutManager(layoutManager);
        adapter = new BookmarkedListAdapter(recTopPlayedList, listTopNews, mContext);
        recTopPlayedList.setAdapter(adapter);

        recyclerItemClickInit();

        backPass.setOnClickListener(v-> ((AppCompatActivity) mContext).onBackPressed());

        swipeRefresh.setOnRefreshListener(this);

        searchingBox();

    }

    private void recyclerItemClickInit() {
        recTopPlayedList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recTopPlayedList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int pos) {
                // Taps during a scroll or fling are ignored.
                if (recTopPlayedList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {

                    // The listeners are set on the touched row's views each time a tap is
                    // reported, capturing pos for that row.
                    view.findViewById(R.id.ivBookmark).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Bookmarking needs stored login credentials; without them only a
                            // warning is shown.
                            if (GlobalClass.getInstance().getLoginCredentials() != null) {
                                selectedItemPosition = pos;
                                // The dialog text follows the current flag: a bookmarked row says
                                // it is being removed, otherwise added.
                                commonFunctions.ShowProgressDialog(getString(listTopNews.get(pos).getBookmark() ? R.string.removing_bookmark : R.string.adding_bookmark));
                                internetServices.isOnline(CategoryFragment.this, "actionInternetCheck", "bookmarkClickAPI");
                            } else {
                                commonFunctions.customSweetAlertListener(getString(R.string.logged_in), getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                            }
                        }
                    });
                    view.findViewById(R.id.rlMain).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) mContext).getPlayer().showPlayerScreen(listTopNews.get(pos), listTopNews);

                        }
                    });
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }


    private void searchingBox() {

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int textLength = s.toString().length();
                // Nothing is filtered before the first category reply has filled the list.
                if (listCategoriesOriginal.isEmpty()) {
                    return;
                }
                if (textLength == 0) {
                    // An empty box restores the full list and the original adapter, keeping
                    // listCategoriesShown aligned with what is on screen.
                    listCategoriesShown = listCategoriesOriginal;
                    tag_Categories.setAdapter(catAdapter);
                    if (swipeRefresh.isRefreshing()) {
                        return;
                    }
                }
                else {
                    List<ResponseCategory> filteredArray = new ArrayList<ResponseCategory>();

                    for (ResponseCategory categories : listCategoriesOriginal) {
                        // Case-insensitive substring match against the trimmed query; for example
                        // "  Sp " becomes "sp" and matches "Sports".
                        if (categories.getName().toLowerCase().contains(s.toString().trim().toLowerCase())) {
                            filteredArray.add(categories);
                        }
                    }
                    // clickCat indexes this list, so it must be the one backing the adapter now on
                    // screen.
                    listCategoriesShown = filteredArray;
                    // A fresh adapter is built on each change of the text.
                    tag_Categories.setAdapter(new CategoryAdapter(tag_Categories, filteredArray, mContext, CategoryFragment.this, "cat"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void onResponse(Response response, String actionType, Object dataSend) {
        // Any other action string only hides the progress bar.
        switch (actionType) {
            case "categoriesAPI":
                responseCategoryAPI(response);
                break;
            case "bookmarkClickAPI":
                responseBookmarkedAPI(response);
                break;


        }
        pb.setVisibility(View.GONE);
    }

    /**
     * Clears all three loading indicators, then shows the error text, or a generic message when
     * there is none, followed by the action that failed.
     */
    @Override
    public void onError(Throwable t, String actionType) {
        commonFunctions.HideProgressDialog();
        pb.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        if (t != null && t.getMessage() != null && !t.getMessage().isEmpty()) {
            if (getActivity() != null) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), t.getMessage() + " " + actionType, Snackbar.LENGTH_LONG).show();
            }
        } else {
            if (getActivity() != null) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.could_not_connect_to_server) + " " + actionType, Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Serves two callers: the internet check, whose data names the request waiting to run, and
     * category clicks, whose data is the chosen category.
     */
    @Override
    public void response(boolean success, Object data, String actionType) {
        if ("actionInternetCheck".equals(actionType)) {
            if (success) {

                ApiServiceInterface asi = new ApiServiceInterface();

                switch (data.toString()) {

                    case "categoriesAPI":
                        asi.get(this, ApiGlobalAccess.getApiInterface().getCategories(), "categoriesAPI", null);
                        break;

                    case "bookmarkClickAPI":
                        // Reads selectedItemPosition as it is when the check returns.
                        new ApiServiceInterface().get(this, ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(listTopNews.get(selectedItemPosition).getId())), "bookmarkClickAPI", null);
                }

            } else {
                pb.setVisibility(View.GONE);
                commonFunctions.HideProgressDialog();
                swipeRefresh.setRefreshing(false);
                // "connectionNotAvailable" asks the user to turn internet on; any other failure
                // reports a weak connection.
                commonFunctions.customSweetAlertListener(getString(R.string.internet), getString(data.toString().equals("connectionNotAvailable") ? R.string.please_enable_your_internet : R.string.found_weak_internt), CommonFunctions.WARNING_TYPE);
            }
        } else {
            if (success) {
                if ("categoryClick".equals(actionType)) {
                    FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.fade_in_center, R.anim.fade_out_center);
                    // Adds the items screen over R.id.flMain with a back-stack entry, so back
                    // returns here; commitAllowingStateLoss lets it commit even after the activity
                    // has saved its state.
                    ft.add(R.id.flMain, new CategoryMediumItemsFragment(data), "first").addToBackStack("back").commitAllowingStateLoss();
                }
            }
        }

    }


    /**
     * Parses a RequestNews reply; with a true status and non-empty data it clears listTopNews and
     * refreshes the adapter, then shows the header only while the list still has rows.
     */
    private void responseTopPlayedNews(Response response) {
        if (response.code() == 200 && response.body() != null) {
            RequestNews requestNews = new Gson().fromJson(response.body().toString(), RequestNews.class);
            if (requestNews.getStatus()) {
                if (!requestNews.getData().isEmpty()) {
                    listTopNews.clear();
                    adapter.notifyDataSetChanged();
                }
            } else {
                Snackbar.make(root, requestNews.getError().getMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
        llTopNewsHeader.setVisibility(listTopNews.isEmpty() ? View.GONE : View.VISIBLE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * On success the new flag is broadcast before it is flipped here, since the sent value is
     * computed as the negation of the current one.
     */
    private void responseBookmarkedAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo requestBookmark = new Gson().fromJson(response.body().toString(), DefaultPojo.class);
            if (requestBookmark.getStatus()) {

                Snackbar.make(root, requestBookmark.getMessage(), Snackbar.LENGTH_LONG).show();

                // This fragment's own receiver may also get this broadcast; it sets the flag to
                // the value sent rather than toggling, so the row still ends in the new state.
                mContext.sendBroadcast(new Intent("broadcastAction").
                        putExtra("parameter", listTopNews.get(selectedItemPosition).getId().toString()).
                        putExtra("bundleData", String.valueOf(!listTopNews.get(selectedItemPosition).getBookmark())).
                        putExtra("actionType", "actionBookmark"));

                listTopNews.get(selectedItemPosition).setBookmark(!listTopNews.get(selectedItemPosition).getBookmark());
                adapter.notifyItemChanged(selectedItemPosition);

            } else {
                Snackbar.make(root, requestBookmark.getError().getMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
        // The dialog shown when the icon was tapped is hidden on every outcome.
        commonFunctions.HideProgressDialog();
        swipeRefresh.setRefreshing(false);
    }

    /**
     * A pull to refresh replaces the list while the first load appends to it; an empty data list
     * leaves the chips untouched, even during a refresh.
     */
    private void responseCategoryAPI(Response response) {
        if (response.code() == 200&&response.body()!=null) {
            RequestCategory requestCategory = new Gson().fromJson(response.body().toString(), RequestCategory.class);
            if (requestCategory.getStatus()) {
                if (!requestCategory.getData().isEmpty()) {
                    if (swipeRefresh.isRefreshing()) {
                        listCategoriesOriginal.clear();
                    }
                    listCategoriesOriginal.addAll(requestCategory.getData());
                    catAdapter.notifyDataSetChanged();
                }
            } else {
                Snackbar.make(root, requestCategory.getError().getMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        etSearch.setText("");
        internetServices.isOnline(this, "actionInternetCheck", "categoriesAPI");
    }

    @Override
    public void clickCat(int type, int pos) {
        commonFunctions.hideKeyboard();

        handler.response(true, new CommonModalCategoryMedium(listCategoriesShown.get(pos).getId(),listCategoriesShown.get(pos).getName(),"categoryClick"), "categoryClick");

    }

    @Override
    public void clickBanner(int type, int pos) {

    }
}
