/*
 * Shows a discovery screen of categories, publications and a most-watched list, plus a title
 * search that swaps that screen for a results list. After attach, a delayed internet check in
 * onCreate leads response() to fire three requests. Their replies reach onResponse, which routes
 * each one by its tag to a parser that appends to the list behind an adapter. A search sends a
 * page-1 request whose reply fills the shared results list and binds a new adapter. A bookmark tap
 * stores checkSearch and selectedItemPosition, runs an internet check and sends the toggle
 * request; on success the item is flipped locally and the change is broadcast, so those two fields
 * must stay unchanged until the reply arrives.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.customAdapters.CategoryAdapter;
import com.ixviro.customAdapters.HomeListAdapter;
import com.ixviro.customAdapters.MostWatchedAdapter;
import com.ixviro.customAdapters.OnClickLiseners;
import com.ixviro.customAdapters.PublicationAdapter;
import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.modalClasses.DownloadFileModel;
import com.ixviro.requestAPI.MostWatchedModal;
import com.ixviro.requestAPI.NewNewResponse;
import com.ixviro.requestAPI.PublicationModal;
import com.ixviro.requestAPI.RequestCategory;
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
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Serves as its own network callback for every request it starts: response() receives
 * internet-check outcomes, onResponse receives server replies tagged with the action name given at
 * request time, and onError receives failures. clickListeners and clickCat come from the
 * publication and category adapters, which get this fragment as their listener.
 */
public class DiscoverFragment extends Fragment implements ApiResponse, View.OnClickListener,
        CallBackResponse, SwipeRefreshLayout.OnRefreshListener, OnClickLiseners, OnClickLiseners.OnClickCat {

    /**
     * Stays null until the first search that returns items, then is replaced by a fresh adapter on
     * each such search, so every use of it outside responseNewsAPI has to allow for null.
     */
    HomeListAdapter homeListAdapter;
    private CommonFunctions commonFunctions;
    private InternetServices internetServices;
    private Context mContext;
    private BroadcastReceiver mReceiver;
    /**
     * One instance is kept for all searches, and getCancelRequest is called on it before each new
     * get, so a later search is issued through the same object as the one before it.
     */
    private final ApiServiceInterface<JsonObject> apiServiceInterfaceSearching = new ApiServiceInterface<>();
    /**
     * These three lists are final because the adapters created in onViewCreated hold these exact
     * instances; the response parsers only ever append to them, and replacing a list would leave
     * its adapter showing the old one.
     */
    private final List<ResponseCategory> listCategoriesOriginal = new ArrayList<>();
    private final List<PublicationModal.PublicationList> listPubOriginal = new ArrayList<>();
    private final List<MostWatchedModal.Datum> listWatchedOriginal = new ArrayList<>();
    MostWatchedAdapter mostWatchAdapter;
    PublicationAdapter pubAdapter;
    CategoryAdapter adapter;
    ImageView icon1, icon2;
    ConstraintLayout root;
    /**
     * Search results, shared by reference with HomeListAdapter and with the new player in the row
     * click handler; it is cleared and refilled in place rather than reassigned.
     */
    private final List<NewNewResponse.Data.NewsListItem> list = new ArrayList<>();
    /**
     * Row index recorded when a bookmark icon is tapped. It is read twice later, once when the
     * internet check returns and once when the bookmark reply arrives, and each time it indexes
     * list or listWatchedOriginal depending on checkSearch.
     */
    private int selectedItemPosition;
    private RecyclerView artRecyclerView;
    private EditText etSearch;
    private ProgressBar pb;
    private NestedScrollView discoveryView;
    private RecyclerView searchList;
    /**
     * True when the pending bookmark comes from the search results and false when it comes from
     * the most-watched list; it stays null until the first bookmark tap sets it.
     */
    private Boolean checkSearch;
    private TextView notFound;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
        broadcastMethod();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Listens for the "broadcastAction" action, which is the same action responseBookmarkingAPI
     * sends after a bookmark toggle succeeds.
     */
    private void broadcastMethod() {
        IntentFilter intentFilter;
        intentFilter = new IntentFilter("broadcastAction");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        CommonFunctions.registerNotExportedReceiver(mContext, mReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in onAttach; mContext still holds the attach-time context
        // at this point.
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pb is assigned only in onViewCreated, so this block depends on the view having been
        // created before the 500 ms delay runs out.
        new Handler().postDelayed(() -> {
            pb.setVisibility(View.VISIBLE);
            // Each check reports back through response() with the action "actionInternetCheck",
            // and the third argument comes back as the body that response() switches on.
            internetServices.isOnline(this, "actionInternetCheck", "categoriesAPI");
            internetServices.isOnline(this, "actionInternetCheck", "topPlayedNewsAPI");
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView proRecyclerView = view.findViewById(R.id.pro_recycler_view);
        RecyclerView catRecyclerView = view.findViewById(R.id.cat_recycler_view);
        artRecyclerView = view.findViewById(R.id.art_recycler_view);
        searchList = view.findViewById(R.id.searchList);
        discoveryView = view.findViewById(R.id.discovery_view);
        icon1 = view.findViewById(R.id.icon1);
        icon2 = view.findViewById(R.id.icon2);
        root = view.findViewById(R.id.root);
        etSearch = view.findViewById(R.id.etSearch);
        pb = view.findViewById(R.id.pb);
        notFound = view.findViewById(R.id.not_found);
        // Category chips are placed left to right and start at the leading edge; the flexbox
        // manager puts them into as many rows as the width requires.
        FlexboxLayoutManager catLayoutManager = new FlexboxLayoutManager(requireContext());
        catLayoutManager.setFlexDirection(FlexDirection.ROW);
        catLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        catRecyclerView.setLayoutManager(catLayoutManager);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        proRecyclerView.setLayoutManager(layoutManager);
        LinearLayoutManager artLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        artRecyclerView.setLayoutManager(artLayoutManager);
        // All three adapters are bound now to the still-empty final lists, so the later addAll and
        // notify calls in the response parsers make the data appear without rebinding.
        adapter = new CategoryAdapter(catRecyclerView, listCategoriesOriginal, mContext, this, "discover");
        catRecyclerView.setAdapter(adapter);
        pubAdapter = new PublicationAdapter(proRecyclerView, listPubOriginal, mContext, this);
        proRecyclerView.setAdapter(pubAdapter);
        mostWatchAdapter = new MostWatchedAdapter(artRecyclerView, listWatchedOriginal, mContext);
        artRecyclerView.setAdapter(mostWatchAdapter);
        // Called only after etSearch, searchList, discoveryView, pb and notFound are assigned
        // above, because the listeners it installs use all of them.
        searchingBox();
        // Each qualifying tap on a most-watched row sets the listeners of that row's buttons
        // again, capturing the tapped position so the lambdas read the right entry of
        // listWatchedOriginal.
        artRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, artRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row buttons get their listeners only when a tap lands while the list is at rest,
                // so a tap that ends a fling wires nothing.
                if (artRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    view.findViewById(R.id.ivBookmark).setOnClickListener(v -> {
                        // Marks the most-watched list as the source, so both response() and
                        // responseBookmarkingAPI index listWatchedOriginal with
                        // selectedItemPosition.
                        checkSearch = false;
                        selectedItemPosition = position;
                        // The dialog text follows the current state: an item already bookmarked
                        // shows the removing message, otherwise the adding message. The dialog is
                        // hidden again in onResponse or when the check fails.
                        commonFunctions.ShowProgressDialog(getString(listWatchedOriginal.get(position).getBookmark() ? R.string.removing_bookmark : R.string.adding_bookmark));
                        // No request is sent here; the bookmarkedAPI case in response() sends it
                        // once the connection check succeeds.
                        internetServices.isOnline(DiscoverFragment.this, "actionInternetCheck", "bookmarkedAPI");
                    });
                    view.findViewById(R.id.iv_download).setOnClickListener(v -> {
                        // Downloads need stored login credentials; without them a warning alert is
                        // shown and nothing is queued.
                        if (GlobalClass.getInstance().getLoginCredentials() != null) {
                            // Copies the row's fields into a DownloadFileModel and hands it to
                            // MainActivity.downloadAudio. The cast assumes the fragment is hosted
                            // by MainActivity, and the media and provider objects must be non-null
                            // for the getter chains.
                            DownloadFileModel downloadFileModel = new DownloadFileModel();
                            downloadFileModel.setId(listWatchedOriginal.get(position).getId());
                            downloadFileModel.setTitle(listWatchedOriginal.get(position).getTitle());
                            downloadFileModel.setAuthor(listWatchedOriginal.get(position).getAuthor());
                            downloadFileModel.setDescription(listWatchedOriginal.get(position).getDescription());
                            downloadFileModel.setFormatedTime(listWatchedOriginal.get(position).getMedia().getFormatTime());
                            downloadFileModel.setNewsThumb(listWatchedOriginal.get(position).getNewsThumb());
                            downloadFileModel.setExternalLink(listWatchedOriginal.get(position).getExternalLink());
                            downloadFileModel.setBookmark(listWatchedOriginal.get(position).getBookmark());
                            downloadFileModel.setWhiteThumnail(listWatchedOriginal.get(position).getProvider().getWhiteThumbnail());
                            downloadFileModel.setProviderName(listWatchedOriginal.get(position).getProvider().getName());
                            downloadFileModel.setAudio(listWatchedOriginal.get(position).getMedia().getAudio());
                            downloadFileModel.setHref(listWatchedOriginal.get(position).getMedia().getHref());
                            downloadFileModel.setCreated_at(listWatchedOriginal.get(position).getCreatedAt());
                            ((MainActivity) mContext).downloadAudio(downloadFileModel);
                        } else {
                            commonFunctions.customSweetAlertListener(getString(R.string.logged_in), getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                        }
                    });
                    // Opens the discovery player with the tapped item and the whole most-watched
                    // list.
                    view.findViewById(R.id.rlMain).setOnClickListener(v -> ((MainActivity) mContext).getDiscoveryPlayer().showPlayerScreen(listWatchedOriginal.get(position), listWatchedOriginal));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // The fixed tags let loadFragment find an instance added by an earlier tap and show it
        // again instead of adding another.
        icon1.setOnClickListener(v -> loadFragment(new MediumFragment(), "subCategoriesFragment"));
        icon2.setOnClickListener(v -> loadFragment(new CategoryFragment(), "pubCategoriesFragment"));
    }

    /**
     * The first call for a tag adds the fragment into flMain and onto the back stack. Later calls
     * hide every fragment that has a different non-null tag and show the one already there, and
     * the newly constructed fragment passed in is then left unused. For example, a second tap on
     * icon1 finds "subCategoriesFragment" and shows it, hiding any fragment tagged
     * "pubCategoriesFragment"; fragments without a tag are not hidden.
     */
    private void loadFragment(Fragment fragment, String tag) {
        Fragment currentFragment = requireActivity().getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // Set before the branch, so the fade animations apply both when adding and when showing.
        transaction.setCustomAnimations(R.anim.fade_in_center, R.anim.fade_out_center);

        if (currentFragment == null) {
            transaction.add(R.id.flMain, fragment, tag).addToBackStack(tag).commit();
        } else {
            for (Fragment f : requireActivity().getSupportFragmentManager().getFragments()) {
                String tagName = f.getTag();
                if (tagName != null && !tagName.equals(tag)) {
                    transaction.hide(f);
                }
            }
            transaction.show(currentFragment).commit();
        }
    }


    /**
     * Installs three listeners: the keyboard action starts a search, clearing the text restores
     * the discovery view, and taps on result rows wire up that row's buttons.
     */
    private void searchingBox() {
        //handling the interaction of search box
        etSearch.setOnEditorActionListener((tv, actionId, event) -> {
            // Besides Done, the search action also submits. The results view and
            // spinner are shown before the empty-text check, so an empty submit shows the search
            // area without starting a request.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                discoveryView.setVisibility(View.GONE);
                searchList.setVisibility(View.VISIBLE);
                notFound.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                // The emptiness check uses the untrimmed text, so input of only spaces passes it
                // and the trimmed empty string is sent as the title.
                if (!etSearch.getText().toString().isEmpty()) {
                    searchingAPICall(etSearch.getText().toString().trim());
                }
                // Returning true consumes the action; any other action returns false and is left
                // to the default handling.
                return true;
            }
            return false;
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs only when the box becomes empty. The results list is emptied while
                // searchList is hidden, and the next successful search refills it and binds a new
                // adapter.
                if (s.toString().length() == 0) {
                    discoveryView.setVisibility(View.VISIBLE);
                    if (list.size() > 0) {
                        list.clear();
                    }
                    searchList.setVisibility(View.GONE);
                    notFound.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
// listener is added for search result list
        searchList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, searchList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Search rows also carry a share button, and unlike the most-watched rows,
                // bookmarking here requires login.
                if (searchList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    view.findViewById(R.id.ivBookmark).setOnClickListener(v -> {
                        // Set before the login check, so even a tap that is refused marks the
                        // search list as the source.
                        checkSearch = true;
                        if (GlobalClass.getInstance().getLoginCredentials() != null) {
                            selectedItemPosition = position;
                            // The dialog text is chosen from the row's bookmark state, as in the
                            // most-watched handler.
                            commonFunctions.ShowProgressDialog(getString(list.get(position).getBookmark() ? R.string.removing_bookmark : R.string.adding_bookmark));
                            internetServices.isOnline(DiscoverFragment.this, "actionInternetCheck", "bookmarkedAPI");
                        } else {
                            commonFunctions.customSweetAlertListener(getString(R.string.logged_in), getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                        }
                    });
                    view.findViewById(R.id.iv_download).setOnClickListener(v -> {
                        if (GlobalClass.getInstance().getLoginCredentials() != null) {
                            DownloadFileModel downloadFileModel = new DownloadFileModel();
                            downloadFileModel.setId(list.get(position).getId());
                            downloadFileModel.setTitle(list.get(position).getTitle());
                            downloadFileModel.setAuthor(list.get(position).getAuthor());
                            downloadFileModel.setDescription(list.get(position).getDescription());
                            // Search items also carry a modified date, which the most-watched
                            // download model does not set.
                            downloadFileModel.setModified_date(list.get(position).getModified_date());
                            downloadFileModel.setFormatedTime(list.get(position).getMedia().getFormatTime());
                            downloadFileModel.setNewsThumb(list.get(position).getNewsThumb());
                            downloadFileModel.setExternalLink(list.get(position).getExternalLink());
                            downloadFileModel.setBookmark(list.get(position).getBookmark());
                            downloadFileModel.setWhiteThumnail(list.get(position).getProvider().getWhiteThumbnail());
                            downloadFileModel.setProviderName(list.get(position).getProvider().getName());
                            downloadFileModel.setAudio(list.get(position).getMedia().getAudio());
                            downloadFileModel.setHref(list.get(position).getMedia().getHref());
                            downloadFileModel.setCreated_at(list.get(position).getCreated_at());
                            ((MainActivity) mContext).downloadAudio(downloadFileModel);
                        } else {
                            commonFunctions.customSweetAlertListener(getString(R.string.logged_in), getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                        }
                    });

                    // Search items are NewsListItem objects, so they open the new player instead
                    // of the discovery player.
                    view.findViewById(R.id.rlMain).setOnClickListener(v -> ((MainActivity) mContext).getNewPlayer().showPlayerScreenNew(list.get(position), list));
                    view.findViewById(R.id.ivShare).setOnClickListener(v ->
                    {
                        onShareButtonClicked(list.get(position));
                    });
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Builds a Branch share: the canonical identifier is "content/" followed by the item id (id 42
     * gives "content/42"), and the article fields travel as control parameters on the link. The
     * provider and media objects must be non-null for the getters below.
     */
    private void onShareButtonClicked(NewNewResponse.Data.NewsListItem item) {
        BranchUniversalObject buo = new BranchUniversalObject().setCanonicalIdentifier("content/" + item.getId());
        LinkProperties lp = new LinkProperties().setChannel("Display").setFeature("sharing");

        lp.setCampaign("Article Sharing").setStage("user");
        lp.addControlParameter("article_description", item.getDescription());
        lp.addControlParameter("thumb_image", item.getProvider().getThumb());
        lp.addControlParameter("article_url", item.getMedia().getAudio());
        lp.addControlParameter("article_date", item.getCreated_at());
        lp.addControlParameter("article_provider", item.getProvider().getName());
        lp.addControlParameter("article_title", item.getTitle());
        lp.addControlParameter("article_author", item.getAuthor());
        lp.addControlParameter("cover_image", item.getNewsThumb());
        ShareSheetStyle ss = new ShareSheetStyle(mContext, "Check this out!", "This article is awesome")
                .setMoreOptionStyle(ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_more), "Show more");

        // Five preferred share targets are listed; the sheet also gets a "Show more" entry with
        // the platform's more icon for the remaining options.
        ss.addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK);
        ss.addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL);
        ss.addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE);
        ss.addPreferredSharingOption(SharingHelper.SHARE_WITH.HANGOUT);
        ss.addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP);
        ss.setAsFullWidthStyle(true).setSharingTitle("Share With");

        // Skipped once the fragment is no longer attached to an activity, because the sheet needs
        // an activity to show in.
        if (getActivity() != null) {
            // All four share callbacks are empty, so the outcome of the share is not observed
            // here.
            buo.showShareSheet(getActivity(), lp, ss, new Branch.BranchLinkShareListener() {
                @Override
                public void onShareLinkDialogLaunched() {

                }

                @Override
                public void onShareLinkDialogDismissed() {

                }

                @Override
                public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {

                }

                @Override
                public void onChannelSelected(String channelName) {
                }
            });
        }
    }

    /**
     * Always asks for page 1 with the given title. Replies come back tagged "newsAPI" and are
     * routed to responseNewsAPI.
     */
    private void searchingAPICall(String title) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(1));
        params.put("title", title);
        // getNews is called twice with the same params, so the call passed to getCancelRequest and
        // the one sent by get are separate call objects.
        apiServiceInterfaceSearching.getCancelRequest(ApiGlobalAccess.getApiInterface().getNews(params));
        apiServiceInterfaceSearching.get(this, ApiGlobalAccess.getApiInterface().getNews(params), "newsAPI", "Searching");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * bodyObject carries the action name that was passed to isOnline, which picks the request to
     * send once the connection check succeeds.
     */
    @Override
    public void response(boolean isSuccess, Object bodyObject, String apiAction) {
        assert apiAction != null;
        if (apiAction.equals("actionInternetCheck")) {
            if (isSuccess) {
                assert bodyObject != null;
                switch (bodyObject.toString()) {
                    case "bookmarkedAPI":
                        ApiServiceInterface asi = new ApiServiceInterface<JsonObject>();
                        // checkSearch picks the source list, and selectedItemPosition must still
                        // point at the row that was tapped.
                        if (checkSearch) {
                            asi.get(this, ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(list.get(selectedItemPosition).getId())), "bookmarkedAPI", null);
                        } else {
                            asi.get(this, ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(listWatchedOriginal.get(selectedItemPosition).getId())), "bookmarkedAPI", null);
                        }
                        break;
                    // One successful check fans out into three requests with distinct tags. Each
                    // reply reaches onResponse on its own and in no fixed order.
                    case "categoriesAPI":
                        pb.setVisibility(View.VISIBLE);
                        ApiServiceInterface asi1 = new ApiServiceInterface<JsonObject>();
                        asi1.get(this, ApiGlobalAccess.getApiInterface().getCategories(), "categoriesAPI", null);
                        asi1.get(this, ApiGlobalAccess.getApiInterface().getPublications(), "publicationAPI", null);
                        asi1.get(this, ApiGlobalAccess.getApiInterface().getMostWatched(), "watchAPI", null);
                        break;
                }
            } else {
                // On a failed check both progress indicators are hidden. The reason
                // "connectionNotAvailable" selects the enable-internet message, and any other
                // reason selects the weak-internet message.
                pb.setVisibility(View.GONE);
                commonFunctions.HideProgressDialog();
                assert bodyObject != null;
                commonFunctions.customSweetAlertListener(getString(R.string.internet), getString(bodyObject.toString().equals("connectionNotAvailable") ? R.string.please_enable_your_internet : R.string.found_weak_internt), CommonFunctions.WARNING_TYPE);
            }
        } else if (apiAction.equals("actionLogout")) {
            if (isSuccess) {
                commonFunctions.ShowProgressDialog(getString(R.string.logging_out));
                ApiServiceInterface<JsonObject> asi = new ApiServiceInterface<>();
                asi.get(this, ApiGlobalAccess.getApiInterface().getLogout(), "logoutAPI", null);
            }
        }
    }

    /**
     * Maps the tag to a code and then dispatches on that code. For example "watchAPI" gives 4,
     * which calls responseWatchedAPI. An unknown tag gives -1, matches no case, and only hides the
     * progress dialog.
     */
    @Override
    public void onResponse(Response response, String tag, Object bodyObject) {
        int code;
        switch (tag) {
            case "categoriesAPI":
                code = 0;
                break;
            case "newsAPI":
                code = 1;
                break;
            case "bookmarkedAPI":
                code = 2;
                break;
            case "publicationAPI":
                code = 3;
                break;
            case "watchAPI":
                code = 4;
                break;
            case "logoutAPI":
                code = 5;
                break;
            default:
                code = -1;
        }
        switch (code) {
            case 0:
                responseCategoryAPI(response);
                break;
            case 1:
                responseNewsAPI(response, bodyObject);
                // The keyboard is hidden after every search reply, whether or not it returned
                // results.
                commonFunctions.hideKeyboard();
                break;
            case 2:
                responseBookmarkingAPI(response);
                break;
            case 3:
                responsePubAPI(response);
                break;
            case 4:
                responseWatchedAPI(response);
                break;
            case 5:
                ((MainActivity) mContext).loggedOut();
                break;
        }
        // Runs after every reply, whatever its tag, and closes the dialog shown for a bookmark
        // toggle or for logout.
        commonFunctions.HideProgressDialog();
    }

    /**
     * Only a 200 reply with a body is parsed into DefaultPojo. When its status is true the message
     * is shown, the change is broadcast, and the row is flipped locally. A false status shows the
     * server's error message, and any other reply goes to commonCheckResponse.
     */
    private void responseBookmarkingAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            Gson gson = new Gson();
            DefaultPojo defaultPojo = gson.fromJson(response.body().toString(), DefaultPojo.class);
            if (defaultPojo.getStatus()) {
                if (checkSearch) {
                    Snackbar.make(root, defaultPojo.getMessage(), BaseTransientBottomBar.LENGTH_LONG).show();
                    //send a broadcast
                    Intent broadIntent = new Intent("broadcastAction");
                    broadIntent.putExtra("parameter", list.get(selectedItemPosition).getId().toString());
                    // bundleData is the new state, worked out before the local toggle below. A row
                    // with bookmark false sends "true" and is then set to true.
                    broadIntent.putExtra("bundleData", String.valueOf(!(list.get(selectedItemPosition).getBookmark())));
                    broadIntent.putExtra("actionType", "actionBookmark");
                    mContext.sendBroadcast(broadIntent);
                    // toggle the bookmark state locally
                    list.get(selectedItemPosition).setBookmark(!list.get(selectedItemPosition).getBookmark());
                    // Only the toggled row is rebound, using the index saved when the icon was
                    // tapped.
                    homeListAdapter.notifyItemChanged(selectedItemPosition);
                } else {
                    Snackbar.make(root, defaultPojo.getMessage(), BaseTransientBottomBar.LENGTH_LONG).show();
                    //send a broadcast
                    Intent broadIntent = new Intent("broadcastAction");
                    // As in the search branch, the id is sent as a String.
                    broadIntent.putExtra("parameter", listWatchedOriginal.get(selectedItemPosition).getId().toString());
                    // Negated before the toggle, as in the search branch, so the broadcast carries
                    // the new state.
                    broadIntent.putExtra("bundleData", String.valueOf(!(listWatchedOriginal.get(selectedItemPosition).getBookmark())));
                    broadIntent.putExtra("actionType", "actionBookmark");
                    mContext.sendBroadcast(broadIntent);
                    // toggle the bookmark state locally
                    listWatchedOriginal.get(selectedItemPosition).setBookmark(!listWatchedOriginal.get(selectedItemPosition).getBookmark());
                    // Only the toggled row is rebound, using the index saved when the icon was
                    // tapped.
                    mostWatchAdapter.notifyItemChanged(selectedItemPosition);
                }

            } else {
                // A false status carries its text in the error object instead of in the message.
                Snackbar.make(root, defaultPojo.getError().getMessage(), BaseTransientBottomBar.LENGTH_LONG).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    /**
     * Parses the categories reply and appends the items to listCategoriesOriginal, which
     * CategoryAdapter is bound to. The same items are also passed to setDataTagView.
     */
    private void responseCategoryAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            Gson gson = new Gson();
            RequestCategory requestCategory = gson.fromJson(response.body().toString(), RequestCategory.class);
            if (requestCategory.getStatus()) {
                if (!requestCategory.getData().isEmpty()) {
                    // Items are added after whatever the list already holds, so each further
                    // successful reply adds its items after the existing ones.
                    listCategoriesOriginal.addAll(requestCategory.getData());
                    adapter.notifyItemInserted(listCategoriesOriginal.size());
                    setDataTagView(requestCategory.getData());
                }

            } else {
                Snackbar.make(root, requestCategory.getError().getMessage(), BaseTransientBottomBar.LENGTH_LONG).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    /**
     * Parses the publications reply the same way and appends its items to listPubOriginal, which
     * PublicationAdapter is bound to.
     */
    private void responsePubAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            Gson gson = new Gson();
            PublicationModal publicationModal = gson.fromJson(response.body().toString(), PublicationModal.class);
            if (publicationModal.getStatus()) {
                if (!publicationModal.getData().isEmpty()) {
                    listPubOriginal.addAll(publicationModal.getData());
                    pubAdapter.notifyItemInserted(listPubOriginal.size());
                }

            } else {
                Snackbar.make(root, publicationModal.getError().getMessage(), BaseTransientBottomBar.LENGTH_LONG).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    /**
     * Parses the most-watched reply and appends it to listWatchedOriginal.
     */
    private void responseWatchedAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            Gson gson = new Gson();
            MostWatchedModal mostWatchedModal = gson.fromJson(response.body().toString(), MostWatchedModal.class);
            if (mostWatchedModal.getStatus()) {
                if (!mostWatchedModal.getData().isEmpty()) {
                    listWatchedOriginal.addAll(mostWatchedModal.getData());
                    mostWatchAdapter.notifyItemInserted(listWatchedOriginal.size());
                    // The spinner shown in onCreate is hidden here only when most-watched data
                    // arrives; otherwise it stays until onError or a failed connection check hides
                    // it.
                    pb.setVisibility(View.GONE);
                }
            } else {
                Snackbar.make(root, mostWatchedModal.getError().getMessage(), BaseTransientBottomBar.LENGTH_LONG).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Hides both progress indicators and shows a snackbar on the activity's content view, with the
     * action name appended. For example, a failure with message "timeout" on "categoriesAPI" shows
     * "timeout categoriesAPI". A null or empty message falls back to the could-not-connect text.
     */
    @Override
    public void onError(Throwable t, String apiAction) {
        commonFunctions.HideProgressDialog();
        pb.setVisibility(View.GONE);
        if (t != null && t.getMessage() != null && !t.getMessage().isEmpty()) {
            if (getActivity() != null) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), t.getMessage() + " " + apiAction, BaseTransientBottomBar.LENGTH_LONG).show();
            }
        } else {
            if (getActivity() != null) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.could_not_connect_to_server) + " " + apiAction, BaseTransientBottomBar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * itemPosition indexes listPubOriginal, and sectionPosition is not used. The detail fragment
     * is added over this one with the back-stack name "back", so pressing back returns here.
     */
    @Override
    public void clickListeners(int sectionPosition, int itemPosition) {
        requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.flMain, new CategoryMediumItemsFragment(listPubOriginal.get(itemPosition)), "first").addToBackStack("back").commit();
    }

    /**
     * The same as clickListeners, but the item is taken from listCategoriesOriginal.
     */
    @Override
    public void clickCat(int sectionPosition, int itemPosition) {
        requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.flMain, new CategoryMediumItemsFragment(listCategoriesOriginal.get(itemPosition)), "first").addToBackStack("back").commit();
    }

    /**
     * Hides the spinner first. Every reply without items clears the shared list, notifies the
     * current adapter if there is one, and shows notFound. A reply with items binds a new adapter
     * to the results.
     */
    private void responseNewsAPI(Response response, Object bodyObject) {
        pb.setVisibility(View.GONE);
        try {
            if (response.code() == 200) {
                if (response.body() != null) {
                    NewNewResponse newsResponse = new Gson().fromJson(response.body().toString(), NewNewResponse.class);
                    if (newsResponse.isStatus()) {
                        // A null news list and an empty one are both treated as no match.
                        if (newsResponse.getData().getNewsList() == null || newsResponse.getData().getNewsList().isEmpty()) {
                            if (list.size() > 0) {
                                list.clear();
                            }
                            if (homeListAdapter != null) {
                                homeListAdapter.notifyDataSetChanged();
                            }
                            // notFound appears only while the results area is visible, so a reply
                            // that arrives after the text was cleared leaves the discovery view as
                            // it is.
                            if (searchList.getVisibility() == View.VISIBLE) {
                                notFound.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // create adapter and set to list view
                            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                            searchList.setLayoutManager(layoutManager);
                            if (newsResponse.getData().getNewsList().size() > 0) {
                                // The results replace those of an earlier search in the shared
                                // list, and a new adapter is bound on every successful search.
                                list.clear();
                                list.addAll(newsResponse.getData().getNewsList());
                                homeListAdapter = new HomeListAdapter(searchList, list, requireContext());
                                searchList.setAdapter(homeListAdapter);
                            } else {
                                if (searchList.getVisibility() == View.VISIBLE) {
                                    notFound.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    } else {
                        // The reply was parsed but its status is false.
                        list.clear();
                        if (homeListAdapter != null) {
                            homeListAdapter.notifyDataSetChanged();
                        }
                        if (searchList.getVisibility() == View.VISIBLE) {
                            notFound.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The reply was a 200 but had no body.
                    list.clear();
                    if (homeListAdapter != null) {
                        homeListAdapter.notifyDataSetChanged();
                    }
                    if (searchList.getVisibility() == View.VISIBLE) {
                        notFound.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // The reply had a code other than 200.
                list.clear();
                if (homeListAdapter != null) {
                    homeListAdapter.notifyDataSetChanged();
                }
                if (searchList.getVisibility() == View.VISIBLE) {
                    notFound.setVisibility(View.VISIBLE);
                }
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            Snackbar.make(root, mContext.getResources().getString(R.string.something_went), BaseTransientBottomBar.LENGTH_SHORT).show();
        }
    }


    private void setDataTagView(List<ResponseCategory> listTagsOriginal) {

    }

    @Override
    public void clickBanner(int sectionPosition, int itemPosition) {

    }

}
