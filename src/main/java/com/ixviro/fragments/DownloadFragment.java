/*
 * Shows the downloads stored in the Realm database as a vertical list that can be refreshed by
 * swiping, and updates rows when broadcasts report an item as seen. The receiver is registered in
 * onAttach and removed in onDetach. The Realm instance, list, adapter and views that the receiver
 * uses are set up in onViewCreated. The list field is shared by the receiver, the row click
 * handlers, onResume and onRefresh. onRefresh replaces both the list and the adapter, so later
 * lookups use the new query. Tapping a row either opens the player in MainActivity or starts a
 * bookmark change.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.customAdapters.DownloadAdapter;
import com.ixviro.modalClasses.DownloadModel;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.GlobalClass;
import com.ixviro.utils.InternetServices;
import com.ixviro.utils.RecyclerItemClickListener;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recList;
    private DownloadAdapter adapter;
    private RelativeLayout root;
    /**
     * Holds an empty ArrayList only until onViewCreated replaces it with the Realm query result;
     * the receiver, the click handlers and the empty-state text all read this field.
     */
    private List<DownloadModel> list = new ArrayList<>();
    private CommonFunctions commonFunctions;
    private InternetServices internetServices;
    private int totalPage;
    private int currentPage = 1;
    private ProgressBar pb;
    /**
     * Position of the row whose bookmark icon was clicked last.
     */
    private int selectedItemPosition;
    private Context mContext;
    private CallBackResponse handler;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvNoDataPreview;
    /**
     * Changed only by onHiddenChanged, so it stays false until the fragment is first hidden or
     * shown; while it is false, broadcasts that carry both an id and a value are applied.
     */
    private boolean userVisible;
    private Realm realm;
    private BroadcastReceiver broadcastReceiver;

    public DownloadFragment() {}

    /**
     * Keeps the callback from the parent; the no-argument constructor leaves it null.
     */
    public DownloadFragment(CallBackResponse handler) {
        this.handler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler is bound to the thread running onCreate, so the stored credentials are
        // loaded on that thread half a second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /*Load the stored login credentials*/
                GlobalClass.getInstance().getLoginCredentials();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);

        // The context is kept so the receiver and the click handlers can use it after attach; the
        // helpers also need it, so they are built here and not at construction.
        this.mContext = mContext;
        commonFunctions = new CommonFunctions(this.mContext);
        internetServices = new InternetServices(this.mContext);

        /*Broadcast method, to received broadcast data*/
        broadcastMethod();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Balances the registration in onAttach; each attach registers a new receiver, so each
        // detach must remove it.
        mContext.unregisterReceiver(broadcastReceiver);
    }

    /*Generate broadcast to get necessary actions*/
    private void broadcastMethod() {
        IntentFilter intFilt = new IntentFilter("broadcastAction");
        //receives "broadcastAction" updates
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String parameter = intent.getStringExtra("parameter");
                String bundleData = intent.getStringExtra("bundleData");
                String actionType = intent.getStringExtra("actionType");
                // Accepts an update when it comes from the player (the callByPlayer extra, even
                // without an id), or when both the id and the value are present and userVisible is
                // false.
                if (((parameter != null) && (bundleData != null) && (!userVisible)) || intent.hasExtra("callByPlayer")) {
                    // A bookmark action only stops the swipe spinner and leaves the list
                    // unchanged.
                    if (actionType != null && actionType.equals("actionBookmark")) {
                        swipeRefresh.setRefreshing(false);
                    } else {
                        try {
                            // A missing id becomes 0, so only a row with id 0 could match; a
                            // non-numeric id throws NumberFormatException, which is caught below.
                            // For example, parameter "42" gives newsId 42.
                            int newsId = parameter != null ? Integer.parseInt(parameter) : 0;
                            // Linear scan for the first row with this id; if row 3 has id 42, only
                            // row 3 is written and redrawn, and the return stops the loop, so any
                            // later row with the same id is not changed.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getId() == newsId) {
                                    /*The stored download is changed inside a write transaction*/
                                    DownloadModel download = list.get(i);
                                    // Realm only allows managed objects to be changed inside a
                                    // transaction; insertOrUpdate then saves the row with its new
                                    // seen value.
                                    realm.executeTransaction(r -> {
                                        download.setNews_seen(bundleData);
                                        r.insertOrUpdate(download);
                                    });
                                    adapter.notifyItemChanged(i);
                                    return;
                                }
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        //registering a BroadcastReceiver with a filter.
        CommonFunctions.registerNotExportedReceiver(mContext, broadcastReceiver, intFilt);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.userVisible = !hidden;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bookmarked_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recList = view.findViewById(R.id.recFavList);
        pb = view.findViewById(R.id.pb);
        root = view.findViewById(R.id.root);
        tvNoDataPreview = view.findViewById(R.id.tvNoDataPreview);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        // Opened before the query and reused by the receiver's transactions.
        this.realm = Realm.getDefaultInstance();
        // findAll returns every stored DownloadModel; the result replaces the initial empty list.
        list = realm.where(DownloadModel.class).findAll();

        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(llm);

        swipeRefresh.setOnRefreshListener(this);

        adapter = new DownloadAdapter(recList, list, mContext);
        recList.setAdapter(adapter);

        recyclerItemClickInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume so the empty message matches the list's current size.
        tvNoDataPreview.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    //Click event for recycler view
    private void recyclerItemClickInit() {
        recList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {

                // Taps are ignored while the list is scrolling or settling.
                if (recList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    /*Bookmark click action*/
                    view.findViewById(R.id.ivBookmark).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedItemPosition = pos;
                            // The text follows the row's current state: a bookmarked row shows the
                            // removing text, and any other row shows the adding text.
                            commonFunctions.ShowProgressDialog(getString(list.get(pos).isBookmark() ? R.string.removing_bookmark : R.string.adding_bookmark));
                        }
                    });
                    /*Navigate to player fragment*/
                    view.findViewById(R.id.rlMain).setOnClickListener(new View.OnClickListener() {
                        // Requires the host activity to be MainActivity; the player receives the
                        // tapped item and the whole list.
                        public void onClick(View v) {
                            ((MainActivity)mContext).getDownloadMarkPlayer().showPlayerScreen(list.get(pos),list);
                        }
                    });
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {/*Intentionally left blank*/}
        }));
    }

    @Override
    public void onRefresh() {
        // Queries Realm again and builds a new adapter instead of notifying the old one, so the
        // adapter always holds the current list object.
        list = realm.where(DownloadModel.class).findAll();

        adapter = new DownloadAdapter(recList, list, mContext);
        recList.setAdapter(adapter);
        tvNoDataPreview.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);

        // Stops the spinner started by the swipe once the list has been rebuilt.
        swipeRefresh.setRefreshing(false);
    }
}
