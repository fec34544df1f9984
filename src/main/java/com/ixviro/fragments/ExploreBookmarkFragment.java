/*
 * Hosts two tabs in a pager that cannot be swiped: bookmarked items first and downloads second.
 * Each tab is a child fragment built with the same callback this fragment received. The pager is
 * built in onViewCreated, once the views exist. It uses the child fragment manager, so the tab
 * fragments belong to this fragment. Selecting any tab hides the keyboard.
 */
package com.ixviro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixviro.R;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.customAdapters.ViewPagerAdapter;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.NonSwipeableViewpager;
import com.google.android.material.tabs.TabLayout;

public class ExploreBookmarkFragment extends Fragment {
    private NonSwipeableViewpager nonSwipeableViewpager;
    private TabLayout tabs;
    private CommonFunctions commonFunctions;
    private CallBackResponse handler;

    public ExploreBookmarkFragment() { }

    /**
     * The no-argument constructor leaves handler null, and the tab fragments are then built with
     * null as well.
     */
    public ExploreBookmarkFragment(CallBackResponse handler) {
        this.handler=handler;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built in onAttach because it needs a context; the tab listener uses it to hide the
        // keyboard.
        commonFunctions=new CommonFunctions(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.explore_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nonSwipeableViewpager = view.findViewById(R.id.vPager);
        tabs = view.findViewById(R.id.tabs);
        initializePager();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initializePager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragments(new BookmarkedFragment(handler), getString(R.string.bookmarked_));
        adapter.addFragments(new DownloadFragment(handler), getString(R.string.download));
        nonSwipeableViewpager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the adapter's pages, so tab order follows the
        // addFragments calls and index 0 is the bookmarked tab.
        tabs.setupWithViewPager(nonSwipeableViewpager);
        nonSwipeableViewpager.setCurrentItem(0);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                commonFunctions.hideKeyboard();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
