/*
 * Hosts an ExploreBookmarkFragment in the frameLayout of fragment_medium_container and passes
 * itself to that child as its callback. Its own response method does nothing with any call it
 * receives.
 */
package com.ixviro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixviro.R;
import com.ixviro.callBackInterface.CallBackResponse;

public class ArticlleDownloadsFragment extends Fragment implements CallBackResponse {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medium_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child goes in through the child fragment manager, so it is created and torn down
        // with this fragment's view. replace also drops any fragment already in that container.
        getChildFragmentManager().beginTransaction().replace(R.id.frameLayout,new ExploreBookmarkFragment(this)).commit();
    }

    @Override
    public void response(boolean isSuccess, Object response ,String keyFrom) {

    }

}
